/*
 * Reacts to app installs. On a package-added broadcast it hands the new package name to
 * AVLEngine.InstallScan. When that scan ends with a nonzero result, it shows a NewInstallShow
 * dialog holding the view the engine returns. The dialog is kept in a field so the shared
 * mAvlScanResultCallback can dismiss it when the user chooses uninstall or ignore.
 */
package com.alvedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLInstallScanListener;
import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.ui.widget.NewInstallShow;

public class NewInstallAppReceiver extends BroadcastReceiver {
	String TAG="NewInstallAppReceiver";
	NewInstallShow mNewInstallDialog;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null
					&& action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				Toast.makeText(context, TAG, Toast.LENGTH_LONG).show();
				// data string is "package:<name>"
				String packName = intent.getDataString().substring(8);
				int scanCode = AVLEngine.InstallScan(context, packName,
						new AVLInstallScanListener() {

							@Override
							public void installScanSart(String pkgName,
									String filePath) {
							}

							@Override
							public void installScanEnd(int result,
									Bundle data) {
								// A result of 0 shows nothing, and a null view from the engine
								// likewise skips the dialog.
								if (result != 0) {
									View view = AVLEngine.getInstallScanView(
											context, data,
											mAvlScanResultCallback);
									if (view != null) {
										mNewInstallDialog = new NewInstallShow(
												context);
										mNewInstallDialog.addview(view);
										mNewInstallDialog.getWindow().setType(
												WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
										mNewInstallDialog
												.getWindow()
												.setType(
														WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
										mNewInstallDialog.show();
									}
								}
							}
						});
				System.out.println("onReceive:" + scanCode);
			}
		}

	}

	AVLScanResultCallback mAvlScanResultCallback = new AVLScanResultCallback() {

		@Override
		public void ScanResult(int malware, int risky) {
		}

		@Override
		public boolean doUninstall(String pkgName, String filePath,
				String virusName) {
			// The null check covers a callback that arrives before any dialog was created.
			if (mNewInstallDialog != null) {
				mNewInstallDialog.dismiss();
			}
			return false;
		}

		@Override
		public void doIgnore() {
			if (mNewInstallDialog != null) {
				mNewInstallDialog.dismiss();
			}
		}
	};
}
