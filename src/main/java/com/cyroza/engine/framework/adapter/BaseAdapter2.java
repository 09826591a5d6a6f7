/*
 * Base for flat list adapters that recycle rows. Subclasses supply three hooks: build a row, build
 * its holder, and bind data for a position into a recycled row. The public fields are shared
 * directly with callers.
 */
package com.cyroza.engine.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyroza.engine.AVLScanResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat list of entries. Rows come from createView, with their holder kept in the tag;
 * ignoredItems collects the entries already handed back by ApkManager.restore.
 */
public abstract class BaseAdapter2 extends BaseAdapter {

	public Context context;
	/**
	 * This is a raw List, so users cast its entries. setData swaps the reference rather than
	 * copying, so later changes to the caller's list show up here, and notifyDataSetChanged is
	 * left to the caller.
	 */
	public List items = new ArrayList();
	public List ignoredItems = new ArrayList();
	public AVLScanResultCallback scanListener;

	public BaseAdapter2(Context context) {
		this.context = context;
	}

	public void setScanCallback(AVLScanResultCallback scanListener) {
		this.scanListener = scanListener;
	}

	public void setData(List items) {
		this.items = items;
	}

	protected abstract View createView();

	protected abstract ItemHolder createViewHolder(View convertView);

	protected abstract View getView(int position, View convertView, ViewGroup parent, ItemHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is built and tagged only when none is recycled. A recycled row keeps the holder it
		// was given when it was first created.
		if (convertView == null) {
			convertView = createView();
			convertView.setTag(createViewHolder(convertView));
		}
		return getView(position, convertView, parent, (ItemHolder) convertView.getTag());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when entries before it are added or removed.
		return position;
	}
}
