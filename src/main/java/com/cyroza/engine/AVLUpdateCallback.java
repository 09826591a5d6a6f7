/*
 * Events of an update started through AVLEngine.Update: a start, progress values, then an end
 * code.
 */
package com.cyroza.engine;

public interface AVLUpdateCallback {

	void UpdateStart();

	void UpdateProgress(int progress);

	void UpdateEnd(int result);
}
