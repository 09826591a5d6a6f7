/*
 * Static entry points to the engine: initialisation, full scans, single-package install scans,
 * updates and version queries. Init must run first, since every other call goes through the AVLA
 * singleton. Each full scan is wrapped in a ScanPass, recorded as the current pass for StopScan
 * and queued on AVLA's pool; scanLock makes passes run one after another. A pass reports through
 * ScanHelper to a ScanHandler, which delivers the listener calls.
 */
package com.cyroza.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.cyroza.engine.framework.ui.manager.observer.ScanObserverHub;
import com.cyroza.engine.framework.update.UpdateManagerProvider;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.ScanHandler;
import com.cyroza.engine.security.ScanHelper;
import com.cyroza.engine.security.UiHandler;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.ui.widget.AppScanResultView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's facade for a host app. Scans run on AVLA's pool, one at a time; their progress
 * comes back to the listener on the main thread.
 */
public class AVLEngine {
	/**
	 * A pass holds this lock for its whole run, so a pass queued behind it waits until it ends.
	 */
	private static final Object scanLock = new Object();
	/**
	 * The pass started most recently, whether it is queued, running or done. Only StopScan reads
	 * it.
	 */
	private static ScanPass currentScan;

	public static void Init(Context context) {
		AVLA.getInstance().init(context);
	}

	public static void DeepScan(Context context, AVLScanListener listener) {
		ScanHelper helper = new ScanHelper(context, new ScanHandler(listener));
		// No ignore flag is set, unlike FastScan, so system packages are not excluded here.
		helper.setScanModel(1);
		startScan(new ScanPass(helper, "deep", null));
	}

	public static void FastScan(Context context, AVLScanListener listener) {
		ScanHelper helper = new ScanHelper(context, new ScanHandler(listener));
		// The FLAG_SYSTEM ignore flag and the scan model are the only things that make this pass
		// differ from DeepScan.
		helper.setIgnoreFlag(ApplicationInfo.FLAG_SYSTEM);
		helper.setScanModel(0);
		startScan(new ScanPass(helper, "fast", null));
	}

	/**
	 * Scans every file under the roots.
	 */
	public static void SDCardScan(Context context, AVLScanListener listener, List<String> roots) {
		// No scan model or ignore flag is set. The roots are used as given and walked inside the
		// pass, not here.
		startScan(new ScanPass(new ScanHelper(context, new ScanHandler(listener)), "sd", roots));
	}

	private static synchronized void startScan(ScanPass pass) {
		// This replaces the earlier reference, so from now on StopScan reaches only this pass.
		currentScan = pass;
		AVLA.getInstance().getThreadPool().execute(pass);
	}

	/**
	 * Stops the scan last started; it ends with ScanStop.
	 */
	public static synchronized void StopScan(Context context) {
		// The flag is checked before each item, so the pass finishes the item in progress and then
		// reports ScanStop. If no scan was ever started, this does nothing.
		if (currentScan != null)
			currentScan.stopped = true;
	}

	/**
	 * Scans one installed package; -1 when it is unknown, else 0 and the result comes to the
	 * listener.
	 */
	public static int InstallScan(Context context, String packageName, AVLInstallScanListener listener) {
		final ScanHelper helper = new ScanHelper(context);
		// The package is looked up before anything is queued, so an unknown package is reported
		// synchronously as -1.
		final PackageInfo pi = helper.getPackageInfo(packageName);
		if (pi == null)
			return -1;
		helper.setUIHandler(new UiHandler(listener));
		AVLA.getInstance().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String path = helper.getPackagePath(pi);
				// When installStart returns null, neither a scan nor an end callback follows.
				AppInfo app = helper.installStart(pi, path, "app", "install");
				if (app != null)
					helper.installEnd(app, AVLA.getInstance().scan(path));
			}
		});
		return 0;
	}

	/**
	 * The result card of the AppInfo that installScanEnd handed over in data.
	 */
	public static View getInstallScanView(Context context, Bundle data, AVLScanResultCallback callback) {
		return new AppScanResultView(context, (AppInfo) data.getSerializable(UiHandler.KEY_APP_INFO), callback);
	}

	public static int Update(AVLUpdateCallback callback) {
		AVLA avla = AVLA.getInstance();
		return UpdateManagerProvider.getInstance(avla.getContext(), avla).startUpdate(callback);
	}

	public static void StopUpdate() {
		AVLA avla = AVLA.getInstance();
		UpdateManagerProvider.getInstance(avla.getContext(), avla).cancel();
	}

	public static String GetEngineVersion() {
		return AVLA.getInstance().GetEngineVersion();
	}

	public static String GetVirusDatabaseVersion() {
		return AVLA.getInstance().GetSigLibVersion();
	}

	/**
	 * Depth-first walk that adds the path of every non-directory entry. listFiles returns null for
	 * a plain file or an unreadable directory, so such an entry adds nothing, and a root that is
	 * itself a file yields nothing.
	 */
	private static void listFiles(File dir, List<String> files) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory())
				listFiles(child, files);
			else
				files.add(child.getPath());
		}
	}

	/**
	 * One scan pass over the installed packages, or over the files under roots when roots is set.
	 */
	private static class ScanPass implements Runnable {
		final ScanHelper helper;
		final String scanType;
		final List<String> roots;
		/**
		 * volatile because StopScan writes it on another thread while the loop in run reads it.
		 */
		volatile boolean stopped;

		ScanPass(ScanHelper helper, String scanType, List<String> roots) {
			this.helper = helper;
			this.scanType = scanType;
			this.roots = roots;
		}

		@Override
		public void run() {
			synchronized (scanLock) {
				try {
					helper.scanStart();
					List<PackageInfo> packages = helper.getInstalledPackages();
					List<String> files = new ArrayList<String>();
					if (roots != null) {
						for (String root : roots)
							listFiles(new File(root), files);
					}
					// For a root scan the count comes from the file list, otherwise from the
					// package list. For example, two roots holding 3 and 4 files give 7, and
					// ScanCount receives 7 before the first item.
					int count = roots != null ? files.size() : packages.size();
					helper.scanCount(count);
					for (int i = 0; i < count && !stopped; i++) {
						// pi is null exactly when roots are set, and that null is what selects the
						// file path and the sdcard type below.
						PackageInfo pi = roots != null ? null : packages.get(i);
						String path = pi != null ? pi.applicationInfo.sourceDir : files.get(i);
						// When scanSingleing returns null, that item gets no scan and no end
						// report.
						AppInfo app = helper.scanSingleing(pi, path, pi != null ? "app" : "sdcard", scanType);
						if (app != null)
							helper.scanSingleEnd(app, AVLA.getInstance().scan(path));
					}
					// Exactly one of stop or finish closes a pass that did not throw.
					if (stopped)
						helper.scanStop();
					else
						helper.scanFinished();
					// Observers refresh after either ending, but not after a crash.
					ScanObserverHub.getInstance().refresh();
				} catch (Exception e) {
					e.printStackTrace();
					helper.onCrash();
				}
			}
		}
	}
}
