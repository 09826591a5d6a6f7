/*
 * A callback that ScanObserverHub calls on the main thread with the split results.
 */
package com.cyroza.engine.framework.ui.listener;

import java.util.List;

/**
 * An observer of the scan results: malicious (level 1) and risky (level 2) entries.
 */
public interface ScanLifecycle {

	void onScanResult(List malicious, List risky);
}
