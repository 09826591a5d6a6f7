/*
 * A single callback carrying the result code of a finished update.
 */
package com.cyroza.engine;

public interface AVLUpdateCompleteCallback {

	void UpdateComplete(int result);
}
