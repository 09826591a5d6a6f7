/*
 * A lazily created singleton. init copies the bundled engine and library from the assets into the
 * files dir once, then reload parses them into two versions and two lookup maps that scan and
 * getDescription read. reload runs again after an update installs new files, and it builds fresh
 * maps and swaps them in rather than editing the old ones, so readers on pool threads never see a
 * half-filled map.
 */
package com.cyroza.engine.security;

import android.content.Context;

import com.cyroza.engine.framework.executor.ThreadPool;
import com.cyroza.engine.framework.update.UpdateCheckRequest;
import com.cyroza.engine.framework.update.UpdateManagerProvider;
import com.cyroza.engine.security.util.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine manager: keeps the engine file and the virus library in the app's files dir, looks
 * files up in the library by md5, and owns the pool that scans, checks and updates run on.
 */
public class AVLA {
	private static AVLA instance;

	private final ThreadPool threadPool = new ThreadPool(5, 5000L, "avl");
	private Context context;
	private volatile String engineVersion;
	private volatile String sigLibVersion;
	// md5 -> virus name, and virus name -> description
	private volatile Map<String, String> signatures = new HashMap<String, String>();
	private volatile Map<String, String> descriptions = new HashMap<String, String>();

	public static synchronized AVLA getInstance() {
		if (instance == null)
			instance = new AVLA();
		return instance;
	}

	/**
	 * Copies the engine files from the assets when they are absent, then loads them.
	 */
	public void init(Context context) {
		this.context = context.getApplicationContext();
		try {
			// A copy happens only when the file is absent, so a file installed by an update
			// survives restarts; a copy error is logged and reload still runs.
			copyAsset("avl/engine", getEngineFile());
			copyAsset("avl/virus.lib", getLibFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
		reload();
	}

	private void copyAsset(String name, File target) throws IOException {
		if (target.exists())
			return;
		target.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(name);
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Reads the engine version and the virus library again, e.g. after an update replaced them.
	 */
	public void reload() {
		Map<String, String> sigs = new HashMap<String, String>();
		Map<String, String> descs = new HashMap<String, String>();
		String libVersion = null;
		try {
			// If the engine file can't be read, the library is skipped too: the maps become empty
			// and the library version null, while engineVersion keeps its old value.
			engineVersion = readFirstLine(getEngineFile());
			BufferedReader reader = new BufferedReader(new FileReader(getLibFile()));
			try {
				libVersion = reader.readLine();
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line after the version line holds an md5, a name and an optional
					// description, split on tabs; the limit of 3 keeps any further tabs inside the
					// description. Example: AbC\tV.X\td1\td2 maps abc to V.X and V.X to d1\td2,
					// while a line with no tab is skipped.
					String[] cols = line.split("\t", 3);
					if (cols.length < 2)
						continue;
					// Keys are trimmed and lowercased, so scan matches only a lowercase digest; a
					// later line with the same md5 or name overwrites the earlier one.
					sigs.put(cols[0].trim().toLowerCase(), cols[1]);
					descs.put(cols[1], cols.length > 2 ? cols[2] : null);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		signatures = sigs;
		descriptions = descs;
		sigLibVersion = libVersion == null ? null : libVersion.trim();
	}

	private static String readFirstLine(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line = reader.readLine();
			return line == null ? null : line.trim();
		} finally {
			reader.close();
		}
	}

	/**
	 * The virus name of the file at path, or null when it is clean or cannot be read.
	 */
	public String scan(String path) {
		try {
			// Any exception, an unreadable file included, gives null, the same answer as a file
			// not in the library.
			return signatures.get(FileHelper.md5(path));
		} catch (Exception e) {
			return null;
		}
	}

	public String getDescription(String virusName) {
		return virusName == null ? null : descriptions.get(virusName);
	}

	public Context getContext() {
		return context;
	}

	public String GetSigLibVersion() {
		return sigLibVersion;
	}

	public String GetEngineVersion() {
		return engineVersion;
	}

	public File getEngineFile() {
		// Built from context, so init must run before these.
		return new File(context.getFilesDir(), "avl/engine");
	}

	public File getLibFile() {
		return new File(context.getFilesDir(), "avl/virus.lib");
	}

	public ThreadPool getThreadPool() {
		return threadPool;
	}

	public int checkUpdate(UpdateCheckRequest request) {
		return UpdateManagerProvider.getInstance(context, this).check(request);
	}
}
