/*
 * Handles the popup's ignore entry: opens MisinformationDialog in ignore mode (action 17) with the
 * detail dialog's item and scan listener, then closes the popup and detail dialog.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

class IgnoreMenuListener implements View.OnClickListener{

	final DetailDialog dialog;
	IgnoreMenuListener(DetailDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		
		MisinformationDialog md = new MisinformationDialog(dialog.context);
		md.setScanListener(dialog.scanListener);  // 设置结果监听器
		md.setInfo(dialog.info,17);
		md.show();
		
		dialog.popupMenu.dismiss();
		
		dialog.dismiss();
		
	}

}
