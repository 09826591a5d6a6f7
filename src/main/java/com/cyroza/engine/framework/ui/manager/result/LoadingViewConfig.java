/*
 * Holds a row's placeholder values and cannot be changed; the constructor is package-private, so
 * outside this package it is made through ConfigBuilder.
 */
package com.cyroza.engine.framework.ui.manager.result;

import android.graphics.drawable.Drawable;

/**
 * What a result row shows while its app can't be read: placeholder icon, title and loading text.
 */
public class LoadingViewConfig {

	public final int iconRes;
	public final String title;
	public final Drawable icon;
	public final String loadingText;

	LoadingViewConfig(int iconRes, String title, Drawable icon, String loadingText) {
		this.iconRes = iconRes;
		this.title = title;
		this.icon = icon;
		this.loadingText = loadingText;
	}
}
