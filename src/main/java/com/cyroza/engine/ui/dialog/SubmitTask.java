/*
 * Sends one misinformation report off the UI thread: the item's path, the checked risk name, the
 * virus name and the network type go to ReportClient. A result of 0 counts as success and closes
 * the dialog; any other result shows a failure toast and restores the confirm label so the user
 * can retry.
 */
package com.cyroza.engine.ui.dialog;

import android.os.AsyncTask;
import android.widget.Toast;

import com.cyroza.engine.network.ReportClient;

 class SubmitTask extends AsyncTask<Integer,Void,Integer>{

		final MisinformationDialog dialog;
		
		SubmitTask(MisinformationDialog dialog) {

			this.dialog = dialog;
		}

		protected  Integer submitReport(Integer... params){
		  
			Integer networkType = params[0];
			
			ReportClient client = new ReportClient();
			return client.report(dialog.info.getPath(), dialog.getReportedName(),dialog.info.getVirusName(), null,networkType);
		}

		protected  void onSubmitResult(Integer result){
			
			if(result == 0){
				
				Toast.makeText(dialog.context, dialog.getString("avl_submit_ok"), Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}else{
				
				Toast.makeText(dialog.context, dialog.getString("avl_submit_no"), Toast.LENGTH_LONG).show();
				dialog.confirmButton.setText(dialog.getString("avl_misinformation"));
			}
			
			super.onPostExecute(result);
		}

		  @Override
		protected final Integer doInBackground(Integer... params) {
		   
			  return submitReport(params);
			
		}

		 @Override
		protected final void onPostExecute(Integer result) {
			  
			  onSubmitResult(result);
			  
 		}

		 @Override
		protected void onPreExecute() {
			   
			   // The confirm label shows the submitting text while the report is in flight.
			   dialog.confirmButton.setText(dialog.getString("avl_submission"));
			super.onPreExecute();
		}
 }
