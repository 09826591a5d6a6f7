/*
 * Base for scan-result fragments: onCreate takes the activity as context and creates the three
 * item lists, and createView inflates a layout, finds the progress bar, initialises the
 * ScanObserverHub, shows a ResultManager view built from named resources and then lets the
 * subclass bind its views. onResume calls the subclass's loadData once per instance, register and
 * unregister attach the fragment to the hub, and onDestroy releases it. setScanCallback must come
 * before createView for ApkManager to receive the callback.
 */
package com.cyroza.engine.framework.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.framework.ui.listener.ScanLifecycle;
import com.cyroza.engine.framework.ui.manager.observer.ScanObserverHub;
import com.cyroza.engine.framework.manager.app.action.ApkManager;
import com.cyroza.engine.framework.ui.manager.result.ConfigBuilder;
import com.cyroza.engine.framework.ui.manager.result.LoadingViewConfig;
import com.cyroza.engine.framework.manager.app.result.ResultManager;
import com.cyroza.engine.framework.ui.manager.result.ViewInfo;
import com.cyroza.engine.framework.ui.manager.result.ViewInfoBuilder;
import com.cyroza.engine.framework.util.ResourceHelper;
import com.cyroza.engine.security.report.Initializer;
import com.cyroza.engine.security.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends AbstractFragment implements ScanLifecycle
{

	protected boolean initialized = false;
	protected Context context;
	protected View rootView;
	protected List resultItems;
	protected List pendingItems;
	protected List errorItems;
	protected ProgressBar progressBar;
	protected AVLScanResultCallback scanCallback;

	public BaseFragment()
	{
		context = null;
		resultItems = null;
		pendingItems = null;
		errorItems = null;
		progressBar = null;
	}

	private void setupViews(View rootView)
	{
		// The id is looked up by resource name, so progressBar stays null when the layout has no
		// such view; showProgress and hideProgress check for that.
		progressBar = rootView.findViewById(ResUtil.getViewId(context,
				"loading"));
		ScanObserverHub.getInstance().init(context);
		if (scanCallback != null)
		{
			ApkManager.getInstance()
					.setCallback(getActivity(), scanCallback);
		}
	}

	private void showErrorView()
	{
		int iconId = ResourceHelper.getDrawableId(context, "avl_damage_icon");
		Drawable icon = ResourceHelper.getDrawable(context, "avl_damage_icon");
		String loadingText = ResourceHelper
				.getString(context, "avl_lable_loading");
		String title = ResourceHelper.getString(
				context, "avl_load_appname_Fail");
		// All four parts come from resources looked up by name in context, so context must already
		// be set by onCreate.
		LoadingViewConfig config = (new ConfigBuilder()).setIconRes(iconId)
				.setTitle(title).setIcon(icon).setLoadingText(loadingText)
				.build();
		ViewInfo viewInfo = (new ViewInfoBuilder(getActivity())).setType(3)
				.setLoadingConfig(config).build();
		ResultManager.getInstance().show(viewInfo);
	}

	protected View createView(LayoutInflater inflater, int resId,
			ViewGroup container)
	{
		View rootView;
		// The layout is not attached to the container: the fragment's host adds the returned view.
		rootView = inflater.inflate(resId, container, false);
		// Order matters: setupViews uses context and sets progressBar before initViews lets the
		// subclass use it.
		setupViews(rootView);
		showErrorView();
		initViews(rootView);
		return rootView;
	}

	protected abstract void initViews(View view);

	/**
	 * Existing lists are emptied in place, so references held elsewhere see the cleared contents;
	 * a null list is replaced with a new one.
	 */
	protected void clearLists()
	{
		if (resultItems != null)
			resultItems.clear();
		else
			resultItems = new ArrayList();
		if (pendingItems != null)
			pendingItems.clear();
		else
			pendingItems = new ArrayList();
		if (errorItems != null)
			errorItems.clear();
		else
			errorItems = new ArrayList();
	}

	public void setRootView(View rootView)
	{
		this.rootView = rootView;
	}

	public void setScanCallback(AVLScanResultCallback scanCallback)
	{
		this.scanCallback = scanCallback;
	}

	protected void register()
	{
		ScanObserverHub.getInstance().register(this);
	}

	protected void unregister()
	{
		ScanObserverHub.getInstance().unregister(this);
	}

	protected abstract void loadData();

	protected void showProgress()
	{
		// Visibility changes only when it differs, and hiding uses GONE so the bar takes no layout
		// space.
		if (progressBar != null && progressBar.getVisibility() != View.VISIBLE)
			progressBar.setVisibility(View.VISIBLE);
	}

	protected void hideProgress()
	{
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
			progressBar.setVisibility(View.GONE);
	}

	public void ensureLoaded()
	{
		// initialized is set only after loadData returns, so if loadData throws, the next onResume
		// calls it again.
		if (!initialized)
		{
			loadData();
			initialized = true;
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// The later helpers all resolve resources through this context.
		context = getActivity();
		Initializer.init(context, 3);
		resultItems = new ArrayList();
		pendingItems = new ArrayList();
		errorItems = new ArrayList();
		super.onCreate(savedInstanceState);
	}

	public void onResume()
	{
		ensureLoaded();
		super.onResume();
	}

	public void onDestroy()
	{
		ScanObserverHub.getInstance().release();
		super.onDestroy();
	}
}
