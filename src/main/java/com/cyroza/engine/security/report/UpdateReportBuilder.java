/*
 * Builds the update report's form text through ReportSender.form; errorCode gives the result text
 * of a failed step.
 */
package com.cyroza.engine.security.report;

/**
 * Composes the update report: its result ("0" or an error code) and the update's ids and signs.
 */
public class UpdateReportBuilder
{
	/**
	 * The error code of a step: code-index, e.g. "1603-1" for a URL error of the engine info.
	 */
	public static String errorCode(String index, String code) {
		// The arguments come index first, but the text puts the code first: errorCode("1", "1603")
		// gives 1603-1.
		return code + "-" + index;
	}

	public static String build(String result, String appId, String appKey, String engineSign, String libSign,
			String libVersion, String managerKey) {
		return ReportSender.form("type", "update", "result", result, "appid", appId, "appkey", appKey, "engine_sign", engineSign,
				"lib_sign", libSign, "lib_version", libVersion, "key", managerKey);
	}
}
