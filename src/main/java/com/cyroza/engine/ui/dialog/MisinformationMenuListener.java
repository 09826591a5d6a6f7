/*
 * Handles the popup's misinformation entry: opens MisinformationDialog in report mode (action 34)
 * with the detail dialog's item and scan listener, then closes the popup and detail dialog.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

class MisinformationMenuListener implements View.OnClickListener{
	
	final DetailDialog dialog;
	
	MisinformationMenuListener(DetailDialog dialog) {
		
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		
		MisinformationDialog md = new MisinformationDialog(dialog.context);
		md.setScanListener(dialog.scanListener);  // 设置结果监听器
		md.setInfo(dialog.info,34);
		md.show();
		
		dialog.popupMenu.dismiss();
		
		dialog.dismiss();
		
	}

}
