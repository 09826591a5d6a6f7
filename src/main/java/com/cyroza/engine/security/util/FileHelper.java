package com.cyroza.engine.security.util;

import java.io.File;

/**
 * File helpers of the engine.
 */
public class FileHelper {

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	/**
	 * The last path segment of url, without its query.
	 */
	public static String toFileName(String url) {
		int query = url.indexOf('?');
		if (query >= 0)
			url = url.substring(0, query);
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
