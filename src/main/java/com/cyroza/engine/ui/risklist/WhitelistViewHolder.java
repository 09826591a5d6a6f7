/*
 * Keeps one row's views for WhitelistAdapter so each view is looked up once per row. The fields
 * start null and are package-private, so the adapter in this package can fill and reuse them.
 */
package com.cyroza.engine.ui.risklist;

import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.engine.framework.adapter.ItemHolder;
import com.cyroza.engine.ui.widget.ResolveButton;

/**
 * Row holder for WhitelistAdapter.
 */
class WhitelistViewHolder extends ItemHolder {

	TextView nameText;
	TextView contentText;
	ResolveButton resolveButton;
	ImageView iconView;

	WhitelistViewHolder(WhitelistAdapter owner) {
		super(owner);
	}
}
