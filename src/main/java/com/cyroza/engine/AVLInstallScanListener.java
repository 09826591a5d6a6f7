/*
 * Callback pair for InstallScan: a start carrying the package and its file, then an end carrying a
 * result code and a Bundle that getInstallScanView can read.
 */
package com.cyroza.engine;

import android.os.Bundle;

/**
 * Receives the scan of a newly installed package on the main thread.
 */
public interface AVLInstallScanListener {

	void installScanSart(String pkgName, String filePath);

	void installScanEnd(int result, Bundle data);
}
