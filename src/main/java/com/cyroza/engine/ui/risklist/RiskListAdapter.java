/*
 * Feeds a two-level list of scan results: groups are the malicious and risky sets, children are
 * AppInfo items, each drawn by a ScanResultItemView that reports clicks back here. Tapping an item
 * opens one shared DetailDialog; uninstall either removes an app or asks to delete an APK file;
 * reportAll hands every listed item to ApkManager. Each child view is also bound to ResultManager
 * together with its icon, name view and row.
 */
package com.cyroza.engine.ui.risklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyroza.engine.framework.adapter.BaseListAdapter;
import com.cyroza.engine.framework.adapter.BaseViewHolder;
import com.cyroza.engine.framework.manager.app.action.ApkManager;
import com.cyroza.engine.framework.manager.app.result.ResultManager;
import com.cyroza.engine.framework.manager.app.result.RiskData;
import com.cyroza.engine.framework.manager.app.result.RiskDataBuilder;
import com.cyroza.engine.framework.view.ScanResultItemView;
import com.cyroza.engine.security.util.ResUtil;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.ui.dialog.DetailDialog;
import com.cyroza.engine.ui.dialog.MisinformationDialog;

import java.util.ArrayList;
import java.util.List;

public class RiskListAdapter extends BaseListAdapter{

	/**
	 * Created once and reused for every tapped item; setInfo refreshes its content each time.
	 */
	private DetailDialog detailDialog;
	
	public int riskColor;
	public int blackColor;
	public int blackTitleColor;
	public int riskTitleColor;
	
	public RiskListAdapter(Context context) {
		super(context);
		
		detailDialog = new DetailDialog(context);
		riskColor = context.getResources().getColor(ResUtil.getColorId(context,"avl_risky_color"));
		blackColor = context.getResources().getColor(ResUtil.getColorId(context,"avl_black_color"));
		riskTitleColor = context.getResources().getColor(ResUtil.getColorId(context,"avl_result_title_risky_color"));
		blackTitleColor = context.getResources().getColor(ResUtil.getColorId(context,"avl_result_title_black_color"));
	}

	
	

	@Override
	protected View getChildView(int groupPosition, int childPosition,
			View convertView, ViewGroup parent, BaseViewHolder holder) {
		
		RiskViewHolder vh = (RiskViewHolder)holder;
		vh.itemView = (ScanResultItemView)convertView;
		vh.itemView.setScanResultListener(this);

		if(this.childItems != null){
			List<AppInfo> items = this.childItems.get(groupPosition);
			// With no list for the group, or an empty one, the recycled view is returned without
			// new data.
			if(items != null && !items.isEmpty()){
				AppInfo info = items.get(childPosition);
				vh.itemView.setAvlData(info);

				RiskData data = new RiskDataBuilder().setIcon(vh.itemView.icon)
						.setItemView(vh.itemView)
						.setNameView(vh.itemView.nameText)
						.build();
				ResultManager.getInstance().bind(info, data);
			}	
		}
		
		return convertView;
	}


	@Override
	protected View getGroupView(int groupPosition, View convertView,
			ViewGroup parent, BaseViewHolder holder) {
		RiskViewHolder vh = (RiskViewHolder)holder;
		vh.itemView = (ScanResultItemView)convertView;
		
		// Group 0 holds malicious items when any exist, else the risky ones; group 1 is risky.
		// E.g. 0 malicious and 3 risky gives group 0 a risky title with count 3.
		if(groupPosition == 0 && !maliciousItems.isEmpty()){
			vh.itemView.setMaliciousTitleStyle(this.maliciousItems.size());
		}else if(groupPosition == 0 && maliciousItems.isEmpty() && !riskItems.isEmpty()){
			vh.itemView.setRiskTitleStyle(this.riskItems.size());
		}else if(groupPosition == 1){
			vh.itemView.setRiskTitleStyle(this.riskItems.size());
		}
		
		return convertView;
	}

	@Override
	protected View createItemView(ViewGroup parent) {
		
		return new ScanResultItemView(this.context);
	}


	@Override
	protected BaseViewHolder createViewHolder(View convertView) {
		return new RiskViewHolder(this);
	}


	/**
	 * The shared dialog shows the tapped item and is given the adapter's current scan listener
	 * before it opens.
	 */
	@Override
	public void layoutClick(AppInfo info) {
		
	    detailDialog.setInfo(info);
	    detailDialog.setScanListener(this.scanListener);
	    
		detailDialog.show();
	}

	@Override
	public void deleteApkClick(AppInfo info) {
		
	}

	/**
	 * Same choice as the detail dialog's uninstall button: apps are uninstalled directly, APK
	 * files go through a delete confirmation (action 51).
	 */
	@Override
	public void uninstallClick(AppInfo info) {
	
		
		if(!info.isApkFile()){
			ApkManager.getInstance().uninstall(info);
		}else{
			
			MisinformationDialog   mid = new MisinformationDialog(context);
			mid.setScanListener(scanListener);
			mid.setInfo(info,51);
			mid.show();
		}
		
		
	}


	/**
	 * Malicious items come first, then risky ones, matching the group order used in getGroupView.
	 */
	public void reportAll(){
		
		List<AppInfo> infos = new ArrayList<AppInfo>();
		infos.addAll(maliciousItems);
		infos.addAll(riskItems);

		ApkManager.getInstance().resolveAll(infos, this.scanListener);
	}
}
