/*
 * Renders one row of the scan result list: either an app entry with its verdict and an uninstall
 * or disable button, or a section header that counts malicious or risky entries. The constructor
 * inflates the layout, which runs bindViews, and setAvlData then fills the row from an AppInfo.
 * Clicks on the row or the button go to the ScanActionListener with the bound AppInfo.
 */
package com.cyroza.engine.framework.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.engine.util.NameUtil;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.ui.widget.ResolveButton;

public class ScanResultItemView extends BaseView {

	private ResolveButton actionButton;
	private RelativeLayout contentLayout;
	private ImageView titleIcon;
	/**
	 * setAvlData does not fill icon or nameText; callers set them directly.
	 */
	public ImageView icon;
	public TextView nameText;
	private TextView contentText, familyText, titleText;

	private RelativeLayout titleLayout;
	/**
	 * Passed to the listener on click; it stays null until setAvlData gets a non-null item.
	 */
	private AppInfo appInfo;
	
	public ScanResultItemView(Context context) {
		super(context);
		inflateLayout("avl_scan_restlu_item", null);
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing while no listener is set.
		if (v == contentLayout){
			if(scanListener != null)
				scanListener.layoutClick(appInfo);
		} else if (v == actionButton){
			if(scanListener != null)
				scanListener.uninstallClick(appInfo);
		}
	}

	@Override
	public void bindViews(View v) {

		actionButton = v.findViewById(getViewId("restlu_btn"));
		icon = v.findViewById(getViewId("restlu_icon"));
		titleIcon = v.findViewById(getViewId("t_icon"));
		titleText = v.findViewById(getViewId("t_text"));
		nameText = v.findViewById(getViewId("scan_content_name"));
		contentText = v.findViewById(getViewId("scan_content"));
		familyText = v.findViewById(getViewId("scan_family"));
		contentLayout = v.findViewById(getViewId("layout_c"));
		titleLayout = v.findViewById(getViewId("layout_title"));
		
		// Only the button is wired here; the content row gets its listener in setAvlData, so row
		// clicks count only after data is bound.
		actionButton.setOnClickListener(this);
	}
	
	/**
	 * APK files show their path and hide the family badge; installed apps show the family name
	 * with its label and the risk name.
	 */
	private void updateContent(AppInfo info){
		if(info.isApkFile()){
			setViewVisibility(familyText, View.GONE);
			contentText.setText(info.getPath());
		} else{
			setViewVisibility(familyText, View.VISIBLE);
			familyText.setText(" " + NameUtil.getFamilyName(info.getVirusName()) + getString("avl_family"));
			contentText.setText(NameUtil.getRiskName(info.getVirusName(),context));
		}
	}
	
	/**
	 * Level 1 uses the black styling and level 2 the risky styling; any other level leaves colors
	 * and badge as they were.
	 */
	private void updateRiskStyle(AppInfo info){
		int risky = info.getRiskLevel();
		if(risky == 1){
			contentText.setTextColor(blackColor);
			familyText.setTextColor(blackColor);
			setViewBackground(familyText, "avl_danger_bg");
		} else if(risky == 2){
			contentText.setTextColor(riskyColor);
			familyText.setTextColor(riskyColor);
			setViewBackground(familyText, "avl_risky_bg");
		}
	}
	
	/**
	 * App type 1 swaps in the disable action and the system label, overriding what updateContent
	 * and updateRiskStyle set, so it must run last.
	 */
	private void updateSystemStyle(AppInfo info){
		int isSystem = info.getAppType();
		if(isSystem == 1){
			actionButton.setText(getString("avl_forbidden"));
			actionButton.setImageBg(getDrawableId("avl_blockup_icon"));
			setViewVisibility(familyText, View.GONE);
			contentText.setTextColor(systemAppColor);
			contentText.setText(getString("avl_system"));
		}
	}
	
	public void setAvlData(Object scanData) {
		// The argument is cast, so a non-AppInfo object throws ClassCastException.
		setAvlData((AppInfo)scanData);
	}
	
	public void setAvlData(AppInfo info) {
		if (info != null) {
			appInfo = info;
			setOnClickListener(contentLayout);
			// The button is reset on every bind because updateSystemStyle changes it only for
			// system apps.
			actionButton.setText(getString("avl_uninstall"));
			actionButton.setImageBg(getDrawableId("avl_uninstall_icon"));

			updateContent(info);
			
			updateRiskStyle(info);
			
			updateSystemStyle(info);
		}
	}

	/**
	 * For a count of 3 the title reads the avl_black string followed by "(3)", and the entry row
	 * is hidden.
	 */
	public void setMaliciousTitleStyle(int count) {
		setViewVisibility(titleLayout, View.VISIBLE);
		setViewVisibility(contentLayout, View.GONE);
		titleText.setText(getString("avl_black") + "(" + count
				+ ")");
		setViewBackground(titleIcon, "avl_black_list_icon");
		setBackgroundColor(resultTitleBlackColor);
		titleText.setTextColor(blackColor);
	}

	public void setRiskTitleStyle(int count) {
		setViewVisibility(titleLayout, View.VISIBLE);
		setViewVisibility(contentLayout, View.GONE);
		titleText.setText(getString("avl_risky") + "("
				+ count + ")");
		setViewBackground(titleIcon, "avl_risky_list_icon");
		setBackgroundColor(resultTitleRiskyColor);
		titleText.setTextColor(riskyColor);
	}

	

}
