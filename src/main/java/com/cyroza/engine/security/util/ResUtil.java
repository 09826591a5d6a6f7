/*
 * Finds resource ids by name and type at run time, instead of through compiled R fields. Each
 * typed getter passes its resource type to the single getId lookup.
 */
package com.cyroza.engine.security.util;

import android.content.Context;

/**
 * Looks up resource ids by name in the host app's package.
 */
public class ResUtil {

	private static int getId(Context context, String name, String type) {
		// getIdentifier searches only the context's own package, so the named resource must exist
		// in the host app. It returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return getId(context, name, "color");
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}
}
