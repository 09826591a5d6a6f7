/*
 * Base for the two-level result list. setData turns a map of malicious and risky AppInfo lists
 * into consecutive groups, and the framework's group and child callbacks read them from
 * childItems. Group and child rows share one view type and one holder type, so a recycled row may
 * come from either level and subclasses must bind every field they show. Click handling comes from
 * ScanActionListener, which subclasses implement.
 */
package com.cyroza.engine.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.framework.listener.ScanActionListener;
import com.cyroza.engine.security.content.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expandable list of malicious and risky entries: only the non-empty lists become groups,
 * numbered from 0. Rows come from createItemView, with their holder kept in the tag.
 */
public abstract class BaseListAdapter extends BaseExpandableListAdapter implements ScanActionListener {

	protected Context context;
	/**
	 * Maps group index to list. Keys are always 0..size-1, because each put uses the current size
	 * as its key.
	 */
	protected Map<Integer, List<AppInfo>> childItems = new HashMap<Integer, List<AppInfo>>();
	protected List<AppInfo> maliciousItems = new ArrayList<AppInfo>();
	protected List<AppInfo> riskItems = new ArrayList<AppInfo>();
	protected AVLScanResultCallback scanListener;

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	public void setScanCallback(AVLScanResultCallback scanListener) {
		this.scanListener = scanListener;
	}

	/**
	 * Key 0 holds the malicious list and key 1 the risky one.
	 */
	public void setData(Map data) {
		// Both entries must be non-null lists, since isEmpty is called on each. The lists are kept
		// by reference, not copied.
		maliciousItems = (List<AppInfo>) data.get(0);
		riskItems = (List<AppInfo>) data.get(1);
		childItems.clear();
		if (!maliciousItems.isEmpty())
			childItems.put(childItems.size(), maliciousItems);
		if (!riskItems.isEmpty())
			childItems.put(childItems.size(), riskItems);
	}

	protected abstract View createItemView(ViewGroup parent);

	protected abstract BaseViewHolder createViewHolder(View convertView);

	protected abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent,
			BaseViewHolder holder);

	protected abstract View getChildView(int groupPosition, int childPosition, View convertView,
			ViewGroup parent, BaseViewHolder holder);

	/**
	 * Shared by groups and children, so one view and one holder type serve both levels.
	 */
	private View prepare(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createItemView(parent);
			convertView.setTag(createViewHolder(convertView));
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		convertView = prepare(convertView, parent);
		return getGroupView(groupPosition, convertView, parent, (BaseViewHolder) convertView.getTag());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		convertView = prepare(convertView, parent);
		return getChildView(groupPosition, childPosition, convertView, parent,
				(BaseViewHolder) convertView.getTag());
	}

	@Override
	public int getGroupCount() {
		return childItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// groupPosition must be below getGroupCount(); any other key maps to null.
		return childItems.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return childItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, which fits hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
