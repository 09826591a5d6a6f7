/*
 * A plain pair read by ResolveOperation.saveRecords: when matched is true the existing row is
 * updated first, and when false the info is inserted.
 */
package com.cyroza.engine.security;

import com.cyroza.engine.security.content.AppInfo;

/**
 * One entry of a scan pass to store: matched when a saved row of that package or path exists.
 */
public class ScanRecord {
	public boolean matched;
	public AppInfo info;

	public ScanRecord(ScanHelper helper) {
	}
}
