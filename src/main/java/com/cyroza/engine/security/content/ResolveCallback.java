/*
 * Called on the main thread with the source and view given to resolve, plus the found description
 * or none.
 */
package com.cyroza.engine.security.content;

import android.view.View;

/**
 * Answers IconResolver.resolve with the description found for a virus name.
 */
public interface ResolveCallback {

	void onResult(Object source, View view, String tag);
}
