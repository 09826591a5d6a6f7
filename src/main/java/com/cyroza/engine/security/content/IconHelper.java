/*
 * Builds the icon of a scan entry from the APK file at its path rather than from an installed
 * package. readArchive parses the archive through PackageManager, and createIcon loads the
 * archive's icon and turns it into a Bitmap through IconLoader.
 */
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
		ApplicationInfo app = readArchive(pm, info.getPath());
		return app == null ? null : IconLoader.fromDrawable(app.loadIcon(pm));
	}

	/**
	 * The application of the APK file at path, ready to load its icon and label; null when it is
	 * not a readable APK.
	 */
	public static ApplicationInfo readArchive(PackageManager pm, String path) {
		PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
		if (pi == null)
			return null;
		ApplicationInfo app = pi.applicationInfo;
		// For an archive that is not installed, getPackageArchiveInfo leaves the source paths
		// unset. Pointing both at the file lets loadIcon and loadLabel read the resources from it
		// instead of falling back to a default icon.
		app.sourceDir = path;
		app.publicSourceDir = path;
		return app;
	}
}
