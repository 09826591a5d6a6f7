/*
 * Collects an icon, an item view and a name view through chained setters and hands them to the
 * RiskData constructor; any part left unset stays null, and each build call makes a new RiskData.
 */
package com.cyroza.engine.framework.manager.app.result;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Builds a RiskData.
 */
public class RiskDataBuilder {

	private ImageView icon;
	private View itemView;
	private TextView nameView;

	public RiskDataBuilder setIcon(ImageView icon) {
		this.icon = icon;
		return this;
	}

	public RiskDataBuilder setItemView(View itemView) {
		this.itemView = itemView;
		return this;
	}

	public RiskDataBuilder setNameView(TextView nameView) {
		this.nameView = nameView;
		return this;
	}

	public RiskData build() {
		return new RiskData(icon, itemView, nameView);
	}
}
