/*
 * Holder base for BaseListAdapter rows; it keeps the owning adapter so subclasses can reach it.
 */
package com.cyroza.engine.framework.adapter;

/**
 * Holder of one row of a BaseListAdapter.
 */
public class BaseViewHolder {

	protected final BaseListAdapter adapter;

	public BaseViewHolder(BaseListAdapter adapter) {
		this.adapter = adapter;
	}
}
