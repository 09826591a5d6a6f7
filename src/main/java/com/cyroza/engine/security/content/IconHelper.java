package com.cyroza.engine.security.content;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.util.IconLoader;

/**
 * Reads the icon of the APK file of an entry.
 */
public class IconHelper {

	/**
	 * The icon of the APK file at the entry's path, or null when it is not a readable APK.
	 */
	public static Bitmap createIcon(AppInfo info) {
		PackageManager pm = AVLA.getInstance().getContext().getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(info.getPath(), 0);
		if (pi == null)
			return null;
		ApplicationInfo app = pi.applicationInfo;
		app.sourceDir = info.getPath();
		app.publicSourceDir = info.getPath();
		return IconLoader.fromDrawable(app.loadIcon(pm));
	}
}
