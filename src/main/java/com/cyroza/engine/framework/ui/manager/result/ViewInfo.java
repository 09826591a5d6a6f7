/*
 * Cannot be changed, and is made only inside its package through ViewInfoBuilder; type is a plain
 * int that this code does not interpret.
 */
package com.cyroza.engine.framework.ui.manager.result;

import android.app.Activity;

/**
 * The screen showing results, its type and its loading config.
 */
public class ViewInfo {

	public final Activity activity;
	public final int type;
	public final LoadingViewConfig loadingConfig;

	ViewInfo(Activity activity, int type, LoadingViewConfig loadingConfig) {
		this.activity = activity;
		this.type = type;
		this.loadingConfig = loadingConfig;
	}
}
