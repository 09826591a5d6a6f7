/*
 * Shows the scan details of one AppInfo in a dialog: icon, name, threat name, family, risk-colored
 * text, suggestion and up to three tagged description lines. setInfo stores the item and fills
 * each section in turn, writing into the views that initViews looked up. When the item has no
 * description yet, the IconResolver is asked for one and answers through onResult, which caches
 * the tag on the item and renders it the same way. The package-private buttons, popup and info
 * fields are read by the listener classes that handle clicks.
 */
package com.cyroza.engine.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.engine.util.IconLoader;
import com.cyroza.engine.util.NameUtil;
import com.cyroza.engine.framework.dialog.BaseDialog;
import com.cyroza.engine.security.util.ResUtil;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.security.content.IconResolver;
import com.cyroza.engine.security.content.ResolveCallback;
import com.cyroza.engine.ui.widget.IgnorePopup;

/*
 * 
 * 警告框
 */
public class DetailDialog extends BaseDialog implements ResolveCallback{

	private ImageView iconView;
	private TextView nameView;
	private TextView virusNameView;
	private TextView virusView;
	private TextView familyView;
	private TextView describe1View;
	private TextView describe2View;
	private TextView describe3View;
	private TextView suggestView;
	private TextView legitimateView;
	private TextView suggestTitleView;
	private TextView filePathView;
	private TextView descriptionTitleView;
	private LinearLayout filePathLayout;
	
	private View descriptionLineView;
	
	/**
	 * Package-private so DetailButtonListener can compare the clicked view against them.
	 */
	Button closeButton;
	Button uninstallButton;
	Button moreButton;
	
	private IconResolver resolver;
	
	/**
	 * Loaded once in initViews: riskColor paints level-2 text, blackColor level-1 text,
	 * systemColor the system-app label.
	 */
	private  int  riskColor;
	private  int blackColor;

	private int systemColor;
	
	/**
	 * Menu opened from the more button; its two entries open MisinformationDialog in actions 17
	 * and 34.
	 */
	IgnorePopup popupMenu;
	
	AppInfo info;
	
	View.OnClickListener clickListener = new DetailButtonListener(this);
	
	public DetailDialog(Context context) {
		this(context,ResUtil.getStyleId(context, "UpdateDialog"));
	}
	
	public DetailDialog(Context context, int theme) {
		super(context, theme);
		
		setContentLayout(getLayoutId("avl_detail_dialog"));
	}

	/**
	 * Drops the first prefixLength characters and trims, e.g. 4 on "pay: sends SMS " gives "sends
	 * SMS". Callers pass only strings that start with a prefix of that length, so substring stays
	 * in range.
	 */
	private String stripPrefix(int prefixLength,String source){
		
		return source.substring(prefixLength,source.length()).trim();
	}
	/**
	 * Picks the icon by risk level, e.g. level 1 with prefix "avl_resolve_pay_icon_" loads
	 * "avl_resolve_pay_icon_red" and level 2 loads "avl_resolve_pay_icon_yellow".
	 */
	private void setRiskIcon(TextView view,AppInfo info,String prefix){
		
		Drawable drawable = null;
		int level = info.getRiskLevel();
		if(level == 1){
			
			drawable = context.getResources().getDrawable(getDrawableId(prefix + "red"));
		}else if(level == 2){
			
			drawable = context.getResources().getDrawable(getDrawableId(prefix + "yellow"));
		}
		
		// setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
		// used. Other levels show no icon.
		if(drawable != null){
			drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight() );
		}

		// A null drawable clears any icon left from an earlier item, since the dialog is reused.
		view.setCompoundDrawables(drawable, null, null, null);
	}
	/**
	 * Splits on "&&&" and routes each part by prefix: "pay:" to line one, "prv:" to line two,
	 * "behavior:" to line three. A bare prefix hides its line, and a part with any other prefix
	 * hides the description title and divider. Example: "pay:x&&&behavior:" shows "x" on line one
	 * and hides line three.
	 */
	private void showTags(AppInfo info,String tag) {
		
		String[]tags = tag.split("&&&");
		
		for(int i = 0;i < tags.length;i++){
			
			if(tags[i].startsWith("pay:")){
				
				if(tags[i].equals("pay:")){
					describe1View.setVisibility(View.GONE);
				}else{
					describe1View.setVisibility(View.VISIBLE);
					describe1View.setText(stripPrefix(4,tags[i]));
					setRiskIcon(describe1View,info,"avl_resolve_pay_icon_");
				}
			}else if(tags[i].startsWith("prv:")){
				
				if(tags[i].equals("prv:")){
					describe2View.setVisibility(View.GONE);
				}else{
					describe2View.setVisibility(View.VISIBLE);
					describe2View.setText(stripPrefix(4,tags[i]));
					setRiskIcon(describe2View,info,"avl_resolve_privacy_icon_");
				}
			}else if(tags[i].startsWith("behavior:")){
				
				if(tags[i].equals("behavior:")){
					
					describe3View.setVisibility(View.GONE);
				}else{
					describe3View.setVisibility(View.VISIBLE);
					describe3View.setText(stripPrefix(9,tags[i]));
					setRiskIcon(describe3View,info,"avl_resolve_others_icon_");
				}
			}else {
				
				this.setDetailVisible(false);
			}
		}
	}
	
	/**
	 * Without a stored description the answer arrives later via onResult and handleResult, which
	 * stores it on the item so the next setInfo for it renders directly.
	 */
	private void showDescription(AppInfo info){
		
		if(info.getDescription() == null){
			
			resolver.resolve(info, null,info.getVirusName());
			
		}else{
			setDetailVisible(true);
			showTags(info,info.getDescription());
		}
	}
	
	/**
	 * APK files show their path and a delete label; installed apps hide the path row and show an
	 * uninstall label.
	 */
	private void showUninstallRow(AppInfo info){
		
		if(info.isApkFile()){
			filePathLayout.setVisibility(View.VISIBLE);
			filePathView.setText(info.getPath());
			uninstallButton.setText(getString("avl_delete_file"));
		}else{
			filePathLayout.setVisibility(View.GONE);
			uninstallButton.setText(getString("avl_uninstall"));
		}
	}
	
	/**
	 * App type 1 replaces the threat text with the system label in systemColor and hides the
	 * family; other types show risk and family names derived from the virus name.
	 */
	private void showFamily(AppInfo info){
		
		if(info.getAppType() == 1){
			familyView.setVisibility(View.GONE);
			virusView.setTextColor(systemColor);
			virusView.setText(getString("avl_system"));
			
		}else{
			
			familyView.setVisibility(View.VISIBLE);
			virusView.setText(NameUtil.getRiskName(info.getVirusName(),context));
			familyView.setText(NameUtil.getFamilyName(info.getVirusName()) + getString("avl_family"));
		}
	}
	
	/**
	 * Level 1 paints the texts black and shows the suggestion title; level 2 uses the risk color
	 * and lets showSuggestion choose. Other levels leave colors and suggestion untouched.
	 */
	private void showLevelColors(AppInfo info){
		
		int level = info.getRiskLevel();
		
		if(level == 1){
			
			familyView.setTextColor(blackColor);
			virusView.setTextColor(blackColor);
			virusNameView.setTextColor(blackColor);
			filePathView.setTextColor(blackColor);
			
			legitimateView.setVisibility(View.GONE);
			suggestTitleView.setVisibility(View.VISIBLE);
			
			if(!info.isApkFile()){
				suggestView.setText(getString("avl_or_suggestions"));
			}else{
				suggestView.setText(getString("avl_file_sugges"));
			}
			
		}else if(level == 2){

			familyView.setTextColor(riskColor);
			virusView.setTextColor(riskColor);
			virusNameView.setTextColor(riskColor);
			filePathView.setTextColor(riskColor);
			showSuggestion(info);
			
		}
	}
	
	/**
	 * Legitimate type 1 shows the legitimate notice and hides the suggestion title; other types do
	 * the reverse. The text also depends on whether the item is an APK file.
	 */
	private void showSuggestion(AppInfo info){
		
		if(info.getLegitimateType() == 1){
			
			legitimateView.setVisibility(View.VISIBLE);
			suggestTitleView.setVisibility(View.GONE);
			
			if(!info.isApkFile()){
				suggestView.setText(getString("avl_suggestions"));
			}else{
				suggestView.setText(getString("avl_is_apk"));
			}
			
		}else {
			
			legitimateView.setVisibility(View.GONE);
			suggestTitleView.setVisibility(View.VISIBLE);
			
			if(!info.isApkFile()){
				suggestView.setText(getString("avl_or_suggestions"));
			}else{
				suggestView.setText(getString("avl_file_sugges"));
			}

		} 
	}
	
	private boolean isValidTag(String tag){
		
		return tag != null && !tag.equals("") && !tag.equals("none");
	}
	
	/**
	 * Registers this dialog as the resolver callback, loads colors, finds views by resource name
	 * and wires the popup and buttons.
	 */
	@Override
	protected void initViews(View view) {
		
		resolver = new IconResolver(context);
		resolver.setCallback(this);
		
		riskColor = getColor("avl_risky_color");
		blackColor = getColor("avl_black_color");
		systemColor = getColor("avl_system_app_color");
		
		iconView = findViewById(getViewId("t_icon"));
		nameView = findViewById(getViewId("t_name"));
		
		virusNameView = findViewById(getViewId("virus_name"));
		virusView = findViewById(getViewId("t_virus"));
		familyView = findViewById(getViewId("t_family"));
		describe1View = findViewById(getViewId("virus_describe1"));
		describe2View = findViewById(getViewId("virus_describe2"));
		describe3View = findViewById(getViewId("virus_describe3"));
		suggestView = findViewById(getViewId("suggest"));
		legitimateView = findViewById(getViewId("legitimate"));
		suggestTitleView = findViewById(getViewId("suggest_t"));
		filePathView = findViewById(getViewId("file_path"));
		descriptionTitleView = findViewById(getViewId("miaoshu_title"));
		descriptionLineView = findViewById(getViewId("miaoshu_line"));
		filePathLayout = findViewById(getViewId("file_path_layout"));
		
		closeButton = findViewById(getViewId("close"));
		uninstallButton = findViewById(getViewId("uninstall"));
		moreButton = findViewById(getViewId("t_more"));
		
		popupMenu = new IgnorePopup(this.context,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		popupMenu.setIgnoreClickListener(new IgnoreMenuListener(this));
		popupMenu.setMisinformationClickListener(new MisinformationMenuListener(this));
		closeButton.setOnClickListener(clickListener);
		uninstallButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
	}

	/**
	 * A null item is ignored and the previous content stays. showFamily runs after
	 * showLevelColors, so for app type 1 its systemColor wins over the level color on the threat
	 * text.
	 */
	public void setInfo(AppInfo info){
		
		if(info != null){
			
			this.info = info;
			 
			iconView.setBackgroundDrawable(IconLoader.toDrawable(context, info.getIcon()));
			nameView.setText(info.getAppName());
			
			virusNameView.setText(info.getVirusName());
			
			showUninstallRow(info);
			showLevelColors(info);
			showFamily(info);
			showDescription(info);
		}
	}
	
	/**
	 * A valid tag is cached on the item via setDescription and shown; null, "" or "none" hides the
	 * description header.
	 */
	public void handleResult(AppInfo info,View view,String tag){
		
	     if(isValidTag(tag)){
	    	 info.setDescription(tag);
	    	 setDetailVisible(true);  // 描述项可用
	    	 showTags(info,tag);
	     }else{
	    	 setDetailVisible(false);
	     }
	}
	
	/**
	 * The source is the item passed to resolver.resolve in showDescription, so the cast holds.
	 */
	@Override
	public void onResult(Object source, View view, String tag) {
	
		handleResult((AppInfo)source,view,tag);
	}
	
	/**
	 * Only the title and divider change here; the three description lines are shown or hidden in
	 * showTags.
	 */
	public void setDetailVisible(boolean visible){
		
		if(visible){
			descriptionTitleView.setVisibility(View.VISIBLE);
			descriptionLineView.setVisibility(View.VISIBLE);
		}else{
			descriptionTitleView.setVisibility(View.GONE);
			descriptionLineView.setVisibility(View.GONE);
		}
	}
}
