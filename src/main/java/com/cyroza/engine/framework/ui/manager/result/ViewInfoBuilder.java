/*
 * The activity is fixed at construction, while setType and setLoadingConfig are optional and
 * chainable, defaulting to 0 and null; build wraps the current values in a new ViewInfo.
 */
package com.cyroza.engine.framework.ui.manager.result;

import android.app.Activity;

/**
 * Builds a ViewInfo for an activity.
 */
public class ViewInfoBuilder {

	private final Activity activity;
	private int type;
	private LoadingViewConfig loadingConfig;

	public ViewInfoBuilder(Activity activity) {
		this.activity = activity;
	}

	public ViewInfoBuilder setType(int type) {
		this.type = type;
		return this;
	}

	public ViewInfoBuilder setLoadingConfig(LoadingViewConfig loadingConfig) {
		this.loadingConfig = loadingConfig;
		return this;
	}

	public ViewInfo build() {
		return new ViewInfo(activity, type, loadingConfig);
	}
}
