/*
 * Host hooks for the result screens. ApkManager takes a true from doUninstall to mean the host has
 * done the removal itself.
 */
package com.cyroza.engine;

/**
 * The host's view of a result list: the counts, and the uninstall and ignore actions.
 */
public interface AVLScanResultCallback {

	void ScanResult(int malware, int risky);

	boolean doUninstall(String pkgName, String filePath, String virusName);

	void doIgnore();
}
