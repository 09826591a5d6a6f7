/*
 * A main-looper handler that casts each message's obj to AppInfo and calls the listener method
 * that matches its what code.
 */
package com.cyroza.engine.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.security.content.AppInfo;

/**
 * Turns ScanHelper's messages into AVLScanListener calls on the main thread.
 */
public class ScanHandler extends Handler {
	private final AVLScanListener listener;

	public ScanHandler(AVLScanListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// The cast runs for every message, but the object is read only for codes 7 and 3, so the
		// other messages may carry a null obj.
		AppInfo app = (AppInfo) msg.obj;
		switch (msg.what) {
		case 0:
			listener.ScanStart();
			break;
		case 1:
			listener.ScanCount(msg.arg1);
			break;
		case 7:
			listener.ScanSingleIng(app.getAppName(), app.getPackageName(), app.getPath());
			break;
		case 3:
			listener.ScanSingleEnd(app.getRiskLevel(), app.getPath(), app.getAppName(), app.getVirusName());
			break;
		case 4:
			listener.ScanStop();
			break;
		case 5:
			listener.ScanFinished();
			break;
		case 6:
			listener.onCrash();
			break;
		// Code 2 and any other unlisted code are dropped silently.
		default:
			break;
		}
	}
}
