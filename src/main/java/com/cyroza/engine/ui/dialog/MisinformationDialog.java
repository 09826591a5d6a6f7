/*
 * A confirmation dialog reused for three actions chosen by the code given to setInfo: 17 ignore,
 * 34 misinformation report, 51 file delete. setInfo sets the title, content, confirm label and
 * whether the feedback area with the risk checkbox shows. MisinformationClickListener then runs
 * the chosen action on confirm, reading the package-private info, action and checkbox, and
 * getReportedName supplies SubmitTask with the checkbox label.
 */
package com.cyroza.engine.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.engine.framework.dialog.BaseDialog;
import com.cyroza.engine.security.util.ResUtil;
import com.cyroza.engine.security.content.AppInfo;

public class MisinformationDialog  extends BaseDialog {

	private TextView titleView;
	private TextView contentView;
	CheckBox riskCheckBox;
	Button  cancelButton;
	Button confirmButton;
	private RelativeLayout feedbackLayout;
	
	View.OnClickListener listener = new MisinformationClickListener(this);
	
	AppInfo info;
	/**
	 * Expected to be 17, 34 or 51; any other value leaves the layout as it is and makes confirm do
	 * nothing.
	 */
	int action;
	
	public MisinformationDialog(Context context) {
		this(context,0);
		
	}

	
	public MisinformationDialog(Context context, int resId) {
		super(context,  ResUtil.getStyleId(context, "UpdateDialog"));
		
		setContentLayout(getLayoutId("avl_misinformation_dialog"));
		initWindow();
       
	}
	
	/**
	 * Report mode hides the plain content text and shows the feedback area, whose checkbox label
	 * names the detected risk.
	 */
	private void showMisinformation(AppInfo info){
		
		titleView.setText(getString("avl_misinformation"));
		contentView.setVisibility(View.GONE);
		confirmButton.setText(getString("avl_misinformation"));
		feedbackLayout.setVisibility(View.VISIBLE);
		showRiskType(info);
	}
	
	/**
	 * Labels the checkbox by level and file kind, e.g. level 2 on an APK file gives
	 * "avl_app_risky_file"; other levels keep the old label.
	 */
	private void showRiskType(AppInfo info){
		
		int level = info.getRiskLevel();
		if(level == 1){
			
			if(info.isApkFile()){
				riskCheckBox.setText(getString("avl_app_black_file"));
			}else {
				riskCheckBox.setText(getString("avl_app_black"));
			}
			
		}else if(level == 2){
			if(info.isApkFile()){
				riskCheckBox.setText(getString("avl_app_risky_file"));
			}else {
				riskCheckBox.setText(getString("avl_app_risky"));
			}
		}
	}
	
	/**
	 * Ignore mode shows a fixed message and hides the feedback area, so the checkbox plays no
	 * part.
	 */
	private void showIgnore(){
		
		titleView.setText(getString("avl_ignore_text"));
		contentView.setVisibility(View.VISIBLE);
		contentView.setText(getString("avl_ignore_content"));
		confirmButton.setText(getString("avl_ignore"));
		feedbackLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Delete mode also hides the feedback area and asks for confirmation with a fixed message.
	 */
	private void showDelete(){
		
		titleView.setText(getString("avl_delete_file"));
		contentView.setVisibility(View.VISIBLE);
		contentView.setText(getString("avl_is_delete_file"));
		confirmButton.setText(getString("avl_delete_file"));
		feedbackLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void initViews(View view) {
		
		titleView = findViewById(getViewId("misinformation_name"));
		contentView = findViewById(getViewId("misinformation_virusname"));

		riskCheckBox = findViewById(getViewId("is_risky"));
		cancelButton = findViewById(getViewId("misinformation_cancel"));
		confirmButton = findViewById(getViewId("misinformation_confirm"));
		feedbackLayout = findViewById(getViewId("feedback_layout"));
		
		riskCheckBox.setOnClickListener(listener);
		confirmButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		
	}
	
	public void setInfo(AppInfo info,int action){
		
		this.action = action;
		
		if(info != null){
			
			this.info = info;
			
			switch (action) {
			case 17:
				
				showIgnore();
				
				break;
			case 34:
				
				showMisinformation(info);
				
				break;
           case 51:
				
        	    showDelete();
				break;	
			default:
				break;
			}
		}
	}

	/**
	 * Gives the checkbox label when checked and null otherwise; SubmitTask sends this value with
	 * the report.
	 */
	public String getReportedName(){
		
		return this.riskCheckBox.isChecked()?this.riskCheckBox.getText().toString():null;
	}
}
