/*
 * Shared fixtures for the engine tests: they write the sample texts as ASCII bytes, register fake
 * installed packages with Robolectric's package manager, and pump the main looper while engine
 * threads work. install calls write, so each fake APK is just a sample text under the cache
 * directory, and a scan reads that file through sourceDir.
 */
package com.cyroza.engine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test data: files and installed packages that carry the engine's sample texts (see README).
 */
public class Samples {

	public static final String LEVEL1 = "AVL test sample level 1 - harmless";
	public static final String LEVEL2 = "AVL test sample level 2 - harmless";
	public static final String CLEAN = "an ordinary file";

	public static File write(File file, String text) throws IOException {
		// The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream
		// constructor throws instead.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("US-ASCII"));
		}
		return file;
	}

	/**
	 * Installs a package whose APK file holds the text; flags are ApplicationInfo flags.
	 */
	public static PackageInfo install(Context context, String packageName, String text, int flags)
			throws IOException {
		File apk = write(new File(context.getCacheDir(), packageName + ".apk"), text);
		PackageInfo pi = new PackageInfo();
		pi.packageName = packageName;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = packageName;
		pi.applicationInfo.sourceDir = apk.getPath();
		pi.applicationInfo.flags = flags;
		// The label is the part after the last dot, so com.test.bad becomes bad. A name with no
		// dot keeps its whole text, because lastIndexOf returns -1 and substring(0) is the full
		// string.
		pi.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
		shadowOf(context.getPackageManager()).installPackage(pi);
		return pi;
	}

	/**
	 * Runs the main looper until the condition holds (the engine works on its own threads).
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A twenty-second deadline; fail throws an error, which ends the loop.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		// One more idle after the condition holds runs messages that were posted together with the
		// change that made it true.
		ShadowLooper.idleMainLooper();
	}
}
