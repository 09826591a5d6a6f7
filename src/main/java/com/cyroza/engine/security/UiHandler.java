/*
 * A main-looper handler for the install-scan messages: code 4 reports the package and path when a
 * scan begins, and code 5 passes the risk level and the whole AppInfo in a Bundle.
 */
package com.cyroza.engine.security;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyroza.engine.AVLInstallScanListener;
import com.cyroza.engine.security.content.AppInfo;

/**
 * Turns ScanHelper's new-install messages into AVLInstallScanListener calls on the main thread.
 */
public class UiHandler extends Handler {
	/** The key of the AppInfo in installScanEnd's Bundle. */
	public static final String KEY_APP_INFO = "app_info";

	private final AVLInstallScanListener listener;

	public UiHandler(AVLInstallScanListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		AppInfo app = (AppInfo) msg.obj;
		if (msg.what == 4) {
			listener.installScanSart(app.getPackageName(), app.getPath());
		} else if (msg.what == 5) {
			Bundle data = new Bundle();
			// putSerializable takes the AppInfo, so AppInfo must stay Serializable; any code other
			// than 4 and 5 is ignored.
			data.putSerializable(KEY_APP_INFO, app);
			listener.installScanEnd(app.getRiskLevel(), data);
		}
	}
}
