/*
 * Small file operations for the engine: deleting a file, taking the file name out of a download
 * address, and hashing a file's contents to lower-case hex MD5.
 */
package com.cyroza.engine.security.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers of the engine.
 */
public class FileHelper {

	public static boolean delete(String path) {
		// Returns false, without throwing, when the file is missing or cannot be deleted.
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

	/**
	 * The md5 of the file at path, in lower-case hex.
	 */
	public static String md5(String path) throws IOException {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this case is not expected.
			throw new IllegalStateException(e);
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				md5.update(buffer, 0, n);
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest())
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
