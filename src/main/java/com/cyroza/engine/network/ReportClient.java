/*
 * Builds a form with ReportSender.form from alternating key and value strings and posts it with
 * ReportSender.post, mapping the status code to 0 or -1.
 */
package com.cyroza.engine.network;

import com.cyroza.engine.framework.util.Logger;
import com.cyroza.engine.security.report.ReportSender;

import java.io.IOException;

/**
 * Posts a misinformation report (a result the user says is wrong) to the server.
 */
public class ReportClient
{
	/**
	 * @return 0 when the server took the report (HTTP 200), else -1
	 */
	public int report(String path, String reportedName, String virusName, String extra, int networkType) {
		try {
			// Any status but 200 gives -1. An IOException is logged and also gives -1, so callers
			// never see an exception from here; the network type is sent as a decimal string.
			return ReportSender.post(ReportSender.form("type", "misinformation", "path", path, "name", reportedName, "virus",
					virusName, "extra", extra, "network", String.valueOf(networkType))) == 200 ? 0 : -1;
		} catch (final IOException e) {
			Logger.log("ReportClient", "report not sent: " + e);
			return -1;
		}
	}
}
