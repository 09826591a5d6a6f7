/*
 * A lazily created singleton. Its context starts as AVLA's, so AVLEngine.Init must have run before
 * first use; setCallback later replaces it with the application context. uninstall uses the
 * callback stored by setCallback, while ignore, deleteFile and resolveAll take one per call. Each
 * ignore, delete or restore opens its own ResolveOperation and closes it afterwards.
 */
package com.cyroza.engine.framework.manager.app.action;

import android.content.Context;

import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.framework.ui.manager.observer.ScanObserverHub;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.ResolveOperation;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.security.util.FileHelper;
import com.cyroza.engine.util.NameUtil;

import java.util.List;

/**
 * Acts on scan results: uninstalls apps, deletes files, ignores entries and takes them off the
 * ignore list again. The host's callback may take over an uninstall or delete (doUninstall
 * answers true). Every change to the results refreshes the ScanObserverHub observers.
 */
public class ApkManager {

	private static ApkManager instance;

	/**
	 * Read once, when the singleton is built and before any setCallback call.
	 */
	private Context context = AVLA.getInstance().getContext();
	private AVLScanResultCallback callback;

	public static synchronized ApkManager getInstance() {
		if (instance == null)
			instance = new ApkManager();
		return instance;
	}

	public void setCallback(Context context, AVLScanResultCallback callback) {
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	private static boolean handledBy(AVLScanResultCallback cb, AppInfo info) {
		// Returns false when there is no callback, so the built-in action runs instead.
		return cb != null && cb.doUninstall(info.getPackageName(), info.getPath(), info.getVirusName());
	}

	public void uninstall(AppInfo info) {
		if (!handledBy(callback, info))
			NameUtil.uninstall(info, context);
	}

	/**
	 * Puts the entry on the ignore list, keyed by its package name, or by its path for a file.
	 */
	public void ignore(AppInfo info, AVLScanResultCallback cb) {
		ResolveOperation op = new ResolveOperation(context);
		if (info.getPackageName() != null)
			op.addRecord(info.getPackageName(), 1, info.getVirusName(), info.getRiskLevel());
		else
			op.addRecord(info.getPath(), 0, info.getVirusName(), info.getRiskLevel());
		// save comes before close, so the record is written before the operation is released.
		op.save();
		op.close();
		// The host hears of the ignore before the observers refresh.
		if (cb != null)
			cb.doIgnore();
		ScanObserverHub.getInstance().refresh();
	}

	/**
	 * Deletes the file and drops its threat.
	 */
	public void deleteFile(AppInfo info, AVLScanResultCallback cb) {
		// Whether the host or FileHelper removed the file, its threat record is dropped
		// afterwards.
		if (!handledBy(cb, info))
			FileHelper.delete(info.getPath());
		ResolveOperation op = new ResolveOperation(context);
		op.removeThreat(info.getPath());
		op.close();
		ScanObserverHub.getInstance().refresh();
	}

	public void resolveAll(List<AppInfo> infos, AVLScanResultCallback cb) {
		for (AppInfo info : infos) {
			// APK files are deleted with the cb passed in here, while installed apps are
			// uninstalled with the stored callback.
			if (info.isApkFile())
				deleteFile(info, cb);
			else
				uninstall(info);
		}
	}

	/**
	 * Takes each entry of items that is not yet in restored off the ignore list and adds it there.
	 */
	public void restore(List items, List restored) {
		ResolveOperation op = new ResolveOperation(context);
		for (Object item : items) {
			AppInfo info = (AppInfo) item;
			// contains relies on AppInfo's equals. Entries already in restored are skipped, so a
			// second call with the same lists changes nothing.
			if (restored.contains(info))
				continue;
			// One ResolveOperation is reused and retargeted for each entry: the path for an APK
			// file, otherwise the package name.
			op.setTarget(info.isApkFile() ? info.getPath() : info.getPackageName());
			op.setAppInfo(info);
			op.apply();
			// When BaseAdapter2's ignoredItems is passed in as restored, it grows by each entry
			// handled.
			restored.add(info);
		}
		op.close();
		// Observers refresh once after the whole batch, even when every entry was skipped.
		ScanObserverHub.getInstance().refresh();
	}
}
