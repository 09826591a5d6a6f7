/*
 * Dispatches clicks on the detail dialog's close, uninstall and more buttons by identity
 * comparison with the dialog's fields; initViews gives all three this one listener.
 */
package com.cyroza.engine.ui.dialog;

import android.view.Gravity;
import android.view.View;

import com.cyroza.engine.framework.manager.app.action.ApkManager;

class DetailButtonListener implements View.OnClickListener{


	final DetailDialog dialog;
	
	DetailButtonListener(DetailDialog dialog) {
		
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		
		if (v == dialog.closeButton) {
			
			dialog.dismiss();
      } else if (v == dialog.uninstallButton) {
    	  
    	  // Installed apps are uninstalled directly; an APK file instead opens a confirmation in
    	  // delete mode (action 51), and the detail dialog closes either way.
    	  if(!dialog.info.isApkFile()){
    		  
    		    ApkManager.getInstance().uninstall(dialog.info);
    		  
    	  }else{
    		  
    		  MisinformationDialog md = new MisinformationDialog(dialog.context);
    		  md.setScanListener(dialog.scanListener);  // 设置结果监听器
    		  md.setInfo(dialog.info,51);
    		  md.show();
    	  }
    	 
  		  dialog.dismiss();
    	  
      }else if (v == dialog.moreButton) {
    	  
    	  if(!dialog.popupMenu.isShowing()){
    		  
    		  dialog.popupMenu.showAtLocation(v, Gravity.RIGHT|Gravity.TOP, 0,70);
    	  }else {
			
    		  dialog.popupMenu.dismiss();
		  }
	  }
	}

}
