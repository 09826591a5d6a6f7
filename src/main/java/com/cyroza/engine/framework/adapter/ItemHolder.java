/*
 * Holder base for BaseAdapter2 rows; it keeps the owning adapter so subclasses can reach it.
 */
package com.cyroza.engine.framework.adapter;

/**
 * Holder of one row of a BaseAdapter2.
 */
public class ItemHolder {

	protected final BaseAdapter2 adapter;

	public ItemHolder(BaseAdapter2 adapter) {
		this.adapter = adapter;
	}
}
