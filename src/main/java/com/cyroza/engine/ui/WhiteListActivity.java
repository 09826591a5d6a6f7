/*
 * Shows the ignore list. onCreate makes sure exactly one WhiteListFragment fills the content area.
 * Each onResume reads the ignored entries through a ResolveOperation, splits them into installed
 * apps and files, and hands both lists to the fragment.
 */
package com.cyroza.engine.ui;

import android.app.Activity;
import android.os.Bundle;

import com.cyroza.engine.security.ResolveOperation;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.ui.list.WhiteListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The ignore-list screen: a WhiteListFragment showing the ignored apps, then the ignored files.
 */
public class WhiteListActivity extends Activity {

	private WhiteListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment itself, so it is looked up
		// first; adding another would stack a second fragment on top.
		fragment = (WhiteListFragment) getFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new WhiteListFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<AppInfo> apps = new ArrayList<AppInfo>();
		List<AppInfo> files = new ArrayList<AppInfo>();
		// The list is read again on every resume, so changes made on other screens show up when
		// the user comes back. The operation is closed as soon as the entries are copied.
		ResolveOperation op = new ResolveOperation(this);
		for (AppInfo info : op.getIgnoredApps())
			(info.isApkFile() ? files : apps).add(info);
		op.close();
		fragment.onScanResult(apps, files);
	}
}
