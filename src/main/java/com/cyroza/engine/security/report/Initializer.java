/*
 * Sends two usage events, both built with ReportSender.form and posted in the background by
 * ReportSender.send. The calls therefore return at once, and a failed send never reaches the
 * caller.
 */
package com.cyroza.engine.security.report;

import android.content.Context;

/**
 * Sends the usage reports: a screen's start (init) and the user's actions on results (report).
 */
public class Initializer
{
	public static void init(Context context, int code) {
		ReportSender.send(ReportSender.form("type", "usage", "event", "init", "appid", context.getPackageName(), "code",
				String.valueOf(code)));
	}

	public static void report(Context context, int action) {
		report(context, action, null);
	}

	/**
	 * A null path is sent as an empty path field; the two-argument report relies on that.
	 */
	public static void report(Context context, int action, String path) {
		ReportSender.send(ReportSender.form("type", "usage", "event", "action", "appid", context.getPackageName(), "code",
				String.valueOf(action), "path", path));
	}
}
