/*
 * Runs the confirmation dialog's action when confirm is tapped: 17 ignores the item, 34 submits a
 * misinformation report in the background, 51 deletes the file. Cancel dismisses, and tapping the
 * checkbox sets whether confirm is clickable.
 */
package com.cyroza.engine.ui.dialog;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.cyroza.engine.network.NetworkUtil;
import com.cyroza.engine.framework.manager.app.action.ApkManager;


class MisinformationClickListener implements View.OnClickListener{

	final MisinformationDialog dialog;
	
	MisinformationClickListener(MisinformationDialog dialog) {
		
		this.dialog  = dialog;
	}

	@Override
	public void onClick(View v) {
		
        if(v == dialog.confirmButton){
        	
        	switch (dialog.action) {
			case 17:
				
				 ApkManager.getInstance().ignore(dialog.info, dialog.scanListener);
				 dialog.dismiss();
				 
				break;
				
			case 34:
				
				  // Report mode needs the checkbox ticked; otherwise a toast appears and the
				  // dialog stays open.
				  if(!dialog.riskCheckBox.isChecked()){
					  
					  Toast.makeText(dialog.context, dialog.getString("avl_no_select"), Toast.LENGTH_LONG).show();
					  break;
				  }
				  
				  int networkType =   NetworkUtil.getNetworkType(dialog.getContext());
			
				  SubmitTask task = new SubmitTask(dialog); 
				  
			   	 // A network type of -1 stops the report and keeps the dialog open so it can be
			   	 // sent again.
			   	 if(NetworkUtil.getNetworkType(dialog.getContext()) != -1){
						
					// executeOnExecutor exists from Honeycomb on; older versions use execute.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					
							// The network type becomes the task's single parameter, read as
							// params[0] in SubmitTask.
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,networkType);
					}else{
							task.execute(networkType);
					}
				}else{
							Toast.makeText(dialog.context, dialog.getString("avl_no_network"), Toast.LENGTH_SHORT).show();
					}
			   	 
				 break;
				
           case 51:
				
        	     ApkManager.getInstance().deleteFile(dialog.info, dialog.scanListener);
				 dialog.dismiss();
				break;		 

			default:
				break;
			}
			
        }else if(v == dialog.cancelButton){
        	
        	dialog.dismiss();
        }else if(v == dialog.riskCheckBox){
        	
        	if(dialog.riskCheckBox.isChecked()){
        		
        		 dialog.confirmButton.setClickable(true);
        	}else{
        		 dialog.confirmButton.setClickable(false);
        	}
        }
	}

}
