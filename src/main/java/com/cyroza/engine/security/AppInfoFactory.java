/*
 * Copies an installed package's name, label, APK path and first install time into a new AppInfo.
 */
package com.cyroza.engine.security;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyroza.engine.security.content.AppInfo;

/**
 * Builds the AppInfo of an installed package.
 */
public class AppInfoFactory {

	public static AppInfo create(PackageInfo pi, PackageManager pm) {
		ApplicationInfo app = pi.applicationInfo;
		AppInfo info = new AppInfo();
		info.setPackageName(pi.packageName);
		info.setAppName(app.loadLabel(pm).toString());
		info.setPath(app.sourceDir);
		info.setInstallTime(pi.firstInstallTime);
		// The app type is 1 when FLAG_SYSTEM is set, which includes updated system apps, and 0
		// otherwise.
		info.setAppType((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0);
		return info;
	}
}
