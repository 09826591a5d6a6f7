/*
 * Groups the three views of one row. The constructor is package-private, so only code in this
 * package creates it, and the fields are final.
 */
package com.cyroza.engine.framework.manager.app.result;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one result row that ResultManager fills: icon, row and name.
 */
public class RiskData {

	public final ImageView icon;
	public final View itemView;
	public final TextView nameView;

	RiskData(ImageView icon, View itemView, TextView nameView) {
		this.icon = icon;
		this.itemView = itemView;
		this.nameView = nameView;
	}
}
