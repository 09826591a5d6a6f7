/*
 * A lazily created singleton that keeps observers in a copy-on-write list. register, refresh and
 * deliver read the threats from ResolveOperation on the calling thread, split them by risk level
 * and post one call per observer to the main looper. init must run first, because deliver opens
 * the store with the saved context.
 */
package com.cyroza.engine.framework.ui.manager.observer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyroza.engine.framework.ui.listener.ScanLifecycle;
import com.cyroza.engine.security.ResolveOperation;
import com.cyroza.engine.security.content.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the stored scan results (the threats less the ignored ones) to its observers on the main
 * thread: when one registers, after every scan and after every change to the results.
 */
public class ScanObserverHub {

	private static ScanObserverHub instance;

	/**
	 * Copy-on-write, so register and unregister may run on any thread while the posted runnable
	 * iterates; the loop sees the list as it was when it began.
	 */
	private final List<ScanLifecycle> observers = new CopyOnWriteArrayList<ScanLifecycle>();
	private Context context;

	public static synchronized ScanObserverHub getInstance() {
		if (instance == null)
			instance = new ScanObserverHub();
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Adds the observer once and gives it the stored results at once.
	 */
	public void register(ScanLifecycle observer) {
		// Duplicates are skipped, but an observer that is already registered still gets another
		// delivery.
		if (!observers.contains(observer))
			observers.add(observer);
		deliver(Collections.singletonList(observer));
	}

	public void unregister(ScanLifecycle observer) {
		observers.remove(observer);
	}

	public void release() {
		observers.clear();
	}

	/**
	 * Reads the results on the calling thread; does nothing while no one observes.
	 */
	public void refresh() {
		if (!observers.isEmpty())
			deliver(observers);
	}

	private void deliver(final List<ScanLifecycle> targets) {
		final List<AppInfo> malicious = new ArrayList<AppInfo>();
		final List<AppInfo> risky = new ArrayList<AppInfo>();
		ResolveOperation op = new ResolveOperation(context);
		for (AppInfo info : op.getThreats()) {
			// Levels other than 1 and 2 are dropped. Both lists are built fresh for each delivery,
			// and every target gets the same two instances.
			if (info.getRiskLevel() == 1)
				malicious.add(info);
			else if (info.getRiskLevel() == 2)
				risky.add(info);
		}
		op.close();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (ScanLifecycle observer : targets)
					observer.onScanResult(malicious, risky);
			}
		});
	}
}
