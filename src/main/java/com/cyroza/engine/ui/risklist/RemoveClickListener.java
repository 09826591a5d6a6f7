/*
 * Takes one item off the whitelist: applies a ResolveOperation targeted at the file path for APK
 * files or the package name otherwise, removes the item from the adapter, refreshes the list and
 * reports the new count to the scan listener for both arguments.
 */
package com.cyroza.engine.ui.risklist;

import android.view.View;

import com.cyroza.engine.security.ResolveOperation;
import com.cyroza.engine.security.content.AppInfo;

class RemoveClickListener implements View.OnClickListener{

	final WhitelistAdapter owner;
	final AppInfo info;
	
	RemoveClickListener(WhitelistAdapter owner,AppInfo info) {
		this.owner = owner;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		
		ResolveOperation op = new ResolveOperation(owner.context);
		
		if(info.isApkFile()){
			op.setTarget(info.getPath());
		}else {
			op.setTarget(info.getPackageName());
		}
		
		op.setAppInfo(info);
		op.apply();
		
		owner.items.remove(info);
		
		owner.notifyDataSetChanged();
		
		if(owner.scanListener != null){
			owner.scanListener.ScanResult(owner.items.size(), owner.items.size());
		}
	}

}
