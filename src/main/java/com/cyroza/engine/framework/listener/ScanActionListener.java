/*
 * Click hooks for one result entry: the row itself, deleting its APK file, and uninstalling its
 * app. BaseListAdapter subclasses implement them.
 */
package com.cyroza.engine.framework.listener;

import com.cyroza.engine.security.content.AppInfo;

/**
 * Receives the clicks of a scan result row or card, with the entry it shows.
 */
public interface ScanActionListener {

	void layoutClick(AppInfo info);

	void deleteApkClick(AppInfo info);

	void uninstallClick(AppInfo info);
}
