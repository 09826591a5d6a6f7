/*
 * An eagerly created singleton: start clears the list and raises the active flag, add appends, and
 * finish lowers the flag and clears the list.
 */
package com.cyroza.engine.security;

import com.cyroza.engine.security.content.AppInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects the new-install results that arrive while a scan pass runs, so the pass keeps them.
 */
public class ThreatSession {
	private static final ThreatSession instance = new ThreatSession();

	/**
	 * Copy-on-write, so one thread can add while another iterates; getThreats returns this live
	 * list itself.
	 */
	private final CopyOnWriteArrayList<AppInfo> threats = new CopyOnWriteArrayList<AppInfo>();
	private volatile boolean active;

	public static ThreatSession getInstance() {
		return instance;
	}

	public void start() {
		threats.clear();
		active = true;
	}

	public void add(AppInfo info) {
		threats.add(info);
	}

	public CopyOnWriteArrayList<AppInfo> getThreats() {
		return threats;
	}

	public boolean isActive() {
		return active;
	}

	public void finish() {
		active = false;
		threats.clear();
	}
}
