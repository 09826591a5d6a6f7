/*
 * Helpers around scan results: splitting a virus name into its type and family, asking the system
 * to uninstall an entry's package, checking whether a package is installed, and formatting a time
 * for display.
 */
package com.cyroza.engine.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cyroza.engine.security.content.AppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Name and package helpers. A virus name reads "Type/Platform.Family.variant".
 */
public class NameUtil {

	/**
	 * The type of the virus name, the part before "/".
	 */
	public static String getRiskName(String virusName, Context context) {
		int slash = virusName.indexOf('/');
		// A name without a slash comes back whole, e.g. Trojan gives Trojan.
		return slash < 0 ? virusName : virusName.substring(0, slash);
	}

	/**
	 * The family of the virus name, e.g. "Sample" for "AvTest/Android.Sample.a".
	 */
	public static String getFamilyName(String virusName) {
		// Drops everything up to the first slash, then splits on dots. AvTest/Android.Sample.a
		// gives [Android, Sample, a], so the result is Sample.
		String[] parts = virusName.substring(virusName.indexOf('/') + 1).split("\\.");
		// A name with a single dot-free part, e.g. Type/Sample, gives that part itself.
		return parts.length > 1 ? parts[1] : parts[0];
	}

	/**
	 * Asks the system to uninstall the entry's package.
	 */
	public static void uninstall(AppInfo info, Context context) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + info.getPackageName()));
		// Starting an activity from a context that is not an activity throws without
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * False for a null name (a file entry) or a package that is not installed.
	 */
	public static boolean isInstalled(String packageName, PackageManager pm) {
		if (packageName == null)
			return false;
		try {
			// Only the exception tells a missing package apart from an installed one; flags 0 ask
			// for no extra details.
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String formatTime(long time) {
		// Formats to the minute in the default time zone, with no seconds. A new formatter is made
		// on each call.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
