/*
 * Gathers a placeholder icon resource, a title, a drawable and a loading text through chained
 * setters; build passes them to LoadingViewConfig's package-private constructor, and unset fields
 * stay 0 or null.
 */
package com.cyroza.engine.framework.ui.manager.result;

import android.graphics.drawable.Drawable;

/**
 * Builds a LoadingViewConfig.
 */
public class ConfigBuilder {

	private int iconRes;
	private String title;
	private Drawable icon;
	private String loadingText;

	public ConfigBuilder setIconRes(int iconRes) {
		this.iconRes = iconRes;
		return this;
	}

	public ConfigBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public ConfigBuilder setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	public ConfigBuilder setLoadingText(String loadingText) {
		this.loadingText = loadingText;
		return this;
	}

	public LoadingViewConfig build() {
		return new LoadingViewConfig(iconRes, title, icon, loadingText);
	}
}
