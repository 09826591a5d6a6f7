/*
 * Singleton that binds result rows. show must be called first, because bind and loadIcon fall back
 * to the stored LoadingViewConfig, which is null until then. read fills in only the absent icon
 * and name on the AppInfo, so once both are set, later binds skip the package lookup.
 */
package com.cyroza.engine.framework.manager.app.result;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.cyroza.engine.framework.ui.manager.result.LoadingViewConfig;
import com.cyroza.engine.framework.ui.manager.result.ViewInfo;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.security.content.IconHelper;
import com.cyroza.engine.util.IconLoader;

/**
 * Fills result rows with the icon and label of their app, read from the installed package or the
 * APK file when the AppInfo lacks them and kept in it; the loading config's icon and title stand
 * in when none can be read.
 */
public class ResultManager {

	private static ResultManager instance;

	private LoadingViewConfig config;

	public static synchronized ResultManager getInstance() {
		if (instance == null)
			instance = new ResultManager();
		return instance;
	}

	public void show(ViewInfo viewInfo) {
		config = viewInfo.loadingConfig;
	}

	public void bind(AppInfo info, RiskData data) {
		loadIcon(info, data.icon);
		// loadIcon runs first because it may read the label; the loading title is used only if no
		// label was found.
		data.nameView.setText(info.getAppName() != null ? info.getAppName() : config.title);
	}

	public void loadIcon(AppInfo info, ImageView view) {
		Context context = view.getContext();
		// Runs when either the icon or the name is absent, and read keeps whichever one is already
		// set.
		if (info.getIcon() == null || info.getAppName() == null)
			read(info, context.getPackageManager());
		if (info.getIcon() != null)
			view.setImageDrawable(IconLoader.toDrawable(context, info.getIcon()));
		else
			view.setImageResource(config.iconRes);
	}

	private static void read(AppInfo info, PackageManager pm) {
		ApplicationInfo app = null;
		if (info.isApkFile()) {
			// An APK file is parsed from its path, while an installed app is fetched from the
			// package manager by name.
			app = IconHelper.readArchive(pm, info.getPath());
		} else {
			try {
				app = pm.getApplicationInfo(info.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				// A package that is not installed leaves the AppInfo untouched, so a later bind
				// tries the lookup again.
				return;
			}
		}
		if (app == null)
			return;
		if (info.getIcon() == null)
			info.setIcon(IconLoader.fromDrawable(app.loadIcon(pm)));
		if (info.getAppName() == null)
			info.setAppName(app.loadLabel(pm).toString());
	}
}
