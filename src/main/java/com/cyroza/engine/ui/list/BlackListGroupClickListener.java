/*
 * Returning true from onGroupClick tells ExpandableListView that the click is handled, so its
 * default expand or collapse never runs. Every group keeps the expansion state the fragment gave
 * it.
 */
package com.cyroza.engine.ui.list;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Consumes group clicks, so the groups stay expanded.
 */
class BlackListGroupClickListener implements ExpandableListView.OnGroupClickListener {

	final BlackListFragment owner;

	BlackListGroupClickListener(BlackListFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}
}
