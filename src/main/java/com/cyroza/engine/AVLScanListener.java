/*
 * Events of a full scan: a start, the total count, one begin and one end per item, then finished,
 * stop or crash to close it.
 */
package com.cyroza.engine;

/**
 * Receives the progress of one scan pass on the main thread.
 */
public interface AVLScanListener {

	void ScanStart();

	void ScanCount(int count);

	void ScanSingleIng(String name, String packageName, String path);

	void ScanSingleEnd(int type, String path, String name, String info);

	void ScanFinished();

	void ScanStop();

	void onCrash();
}
