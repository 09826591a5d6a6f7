/*
 * Gathers the fields of an error report and turns them into form text through ReportSender.form,
 * ready for ReportSender to post.
 */
package com.cyroza.engine.security.report;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Composes the error report of a failed request or download.
 */
public class ErrorReportBuilder
{
	/**
	 * The key of an address: its last path segment (e.g. "engine"), "" for none.
	 */
	public static String urlKey(String url) {
		return url == null ? "" : Uri.parse(url).getLastPathSegment();
	}

	/**
	 * The whole stream as text, "" for no stream.
	 */
	public static String readStream(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			final byte[] buffer = new byte[1024];
			int n;
			// Copies the stream in 1024-byte blocks until read returns -1. The stream is not
			// closed here, so the caller must close it.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
		// The bytes are decoded as UTF-8. With a null stream nothing was written, so the result is
		// the empty string.
		return out.toString("UTF-8");
	}

	/**
	 * The field names and their order are fixed here. Any null argument is sent as an empty value
	 * by form.
	 */
	public static String build(String key, String url, String code, String count, String response, String detail,
			String sign, String index) {
		return ReportSender.form("type", "error", "key", key, "url", url, "code", code, "count", count, "response", response,
				"detail", detail, "sign", sign, "index", index);
	}
}
