/*
 * Posts report form text to the report path of the server address held in the host app's
 * avl_server_url string resource. send runs post on a new thread and logs any failure. post makes
 * the blocking request. form builds the body text that ErrorReportBuilder, UpdateReportBuilder and
 * Initializer produce.
 */
package com.cyroza.engine.security.report;

import android.content.Context;
import android.net.Uri;

import com.cyroza.engine.framework.net.http.HttpClientImpl;
import com.cyroza.engine.framework.util.Logger;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.util.ResUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Sends reports (form text) to the report address of the update server.
 */
public class ReportSender
{
	/**
	 * Posts the report on a thread of its own; failures are only logged.
	 */
	public static void send(final String report) {
		// Each report gets its own thread. Reports are not queued or retried, and the order in
		// which they arrive is not kept.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					post(report);
				} catch (final Exception e) {
					Logger.log("ReportSender", "report not sent: " + e);
				}
			}
		}).start();
	}

	/**
	 * Posts the report to &lt;server&gt;/report and returns the HTTP status code.
	 */
	public static int post(String report) throws IOException {
		final Context context = AVLA.getInstance().getContext();
		// The base address is a string resource found by name in the host app. A missing resource
		// gives id 0, and getString(0) throws Resources.NotFoundException.
		final HttpPost request = new HttpPost(context.getString(ResUtil.getStringId(context, "avl_server_url")) + "/report");
		request.setEntity(new StringEntity(report, ContentType.APPLICATION_FORM_URLENCODED));
		final HttpResponse response = new HttpClientImpl().execute(request);
		// Consuming the entity releases the connection for reuse; only the status code is
		// returned.
		EntityUtils.consume(response.getEntity());
		return response.getStatusLine().getStatusCode();
	}

	/**
	 * Form text of key, value pairs: k1=v1&k2=v2..., values URL-encoded, null as empty.
	 */
	public static String form(String... pairs) {
		final StringBuilder text = new StringBuilder();
		// Keys sit at even indexes and values at odd ones. An odd number of arguments makes the
		// last pairs[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			if (i > 0) {
				text.append('&');
			}
			// Keys are appended as given and only values are encoded, e.g. form("a", "x y", "b",
			// null) gives a=x%20y&b=.
			text.append(pairs[i]).append('=').append(pairs[i + 1] == null ? "" : Uri.encode(pairs[i + 1]));
		}
		return text.toString();
	}
}
