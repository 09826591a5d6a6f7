/*
 * Forwards the checks of a scan pass to the AVLA singleton. checkState reports whether a virus
 * library version is present, and match scans one file path and returns the virus name found, if
 * any.
 */
package com.cyroza.engine.sig.match;

import android.content.Context;

import com.cyroza.engine.security.AVLA;

import java.util.List;

/**
 * Matches the files of one scan pass against the virus library that AVLA has loaded.
 */
public class SignatureMatcher {
	public static boolean enabled = true;

	public SignatureMatcher(Context context, List paths) {
	}

	/**
	 * -1 while no virus library is loaded, else 0.
	 */
	public int checkState(Context context) {
		return AVLA.getInstance().GetSigLibVersion() == null ? -1 : 0;
	}

	/**
	 * The virus name of the file at path, or null.
	 */
	public String match(String path) {
		return AVLA.getInstance().scan(path);
	}
}
