/*
 * Base for FrameLayout views that find layouts, views, strings, colors and drawables by resource
 * name through ResUtil against the stored context. A subclass calls inflateLayout with a layout
 * name, which inflates it, loads the shared colors and then hands the result to the subclass's
 * bindViews. Views registered with setOnClickListener(View) send their clicks to the subclass's
 * onClick, which can report them to the ScanActionListener set by setScanResultListener.
 */
package com.cyroza.engine.framework.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyroza.engine.framework.listener.ScanActionListener;
import com.cyroza.engine.security.util.ResUtil;

public abstract class BaseView extends FrameLayout implements View.OnClickListener {

	protected Context context;
	protected ScanActionListener scanListener;
	
	protected int riskyColor;
	protected int blackColor;
	protected int systemAppColor;
	protected int resultTitleRiskyColor;
	protected int resultTitleBlackColor;
	
	public BaseView(Context context) {
		super(context);
		this.context = context;
	}

	protected abstract void bindViews(View view);
	
	
	protected void setViewVisibility(View view,int visibility){
		if(view != null)
			view.setVisibility(visibility);
	}
	
	protected void setViewBackground(View view,String name){
		if(view != null)
			view.setBackgroundResource(ResUtil.getDrawableId(context, name));
	}
	
	/**
	 * Fills the five shared color fields; it runs during each inflateLayout call.
	 */
	private void initColors(){
		riskyColor = getColor("avl_risky_color");
		blackColor = getColor("avl_black_color");
		systemAppColor = getColor("avl_system_app_color");
		resultTitleRiskyColor = getColor("avl_result_title_risky_color");
		resultTitleBlackColor = getColor("avl_result_title_black_color");
	}
	
	protected int getColor(String name){
		return context.getResources().getColor(ResUtil.getColorId(context,name));
	}
	
	protected void inflateLayout(String layoutName,ViewGroup parent){
		
		// LayoutInflater attaches to a non-null root and returns that root, so layout is this view
		// or the given parent, and bindViews searches from there.
		View layout = LayoutInflater.from(context).inflate(getLayoutId(layoutName), 
				parent == null ? this : parent);
		
		// Colors are loaded before bindViews so subclasses can already use them while binding.
		initColors();
		bindViews(layout);
	}
	
	protected int getLayoutId(String name){
		return ResUtil.getLayoutId(context, name);
	}

	protected int getViewId(String name) {
		return ResUtil.getViewId(context,name);
	}
	
	protected String getString(String name){
		return context.getResources().getString(ResUtil.getStringId(context, name));
	}
	
	protected int getDrawableId(String name){
		return ResUtil.getDrawableId(context, name);
	}
	
	/**
	 * Overloads the View method by parameter type, registering this view as the given view's click
	 * listener; a null view is skipped.
	 */
	protected void setOnClickListener(View view){
		if(view != null)
			view.setOnClickListener(this);
	}
	
	public void setScanResultListener(ScanActionListener listener){
		scanListener  = listener;
	}
	
}
