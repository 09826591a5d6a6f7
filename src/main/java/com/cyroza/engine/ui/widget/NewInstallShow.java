/*
 * Shows a centred dialog, sized from the screen, that lists scan results and acts on the user's
 * choice for each one. The constructor sizes the window, inflates the dialog layout and looks up
 * its container. setInfo then fills in a missing app icon, builds a ScanResultFragmentView for the
 * entry and registers this dialog as that view's ScanActionListener, so ignore and uninstall
 * actions come back here. Both actions end by dismissing the dialog.
 */
package com.cyroza.engine.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyroza.engine.framework.listener.ScanActionListener;
import com.cyroza.engine.security.ResolveOperation;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.security.util.ResUtil;
import com.cyroza.engine.util.IconLoader;
import com.cyroza.engine.util.NameUtil;
import com.cyroza.engine.util.ScreenUtil;

public class NewInstallShow extends Dialog implements ScanActionListener {
	Button moreButton;
	PackageManager packageManager;
	LinearLayout contextLayout;
	ScanResultFragmentView resultView;
	int riskyColor;
	int blackColor;
	Context context;

	@Override
	public void deleteApkClick(AppInfo info) {
	}

	public NewInstallShow(Context context) {
		super(context, ResUtil.getStyleId(context, "UpdateDialog"));
		int risky = ResUtil.getColorId(context, "avl_risky_color");
		int black = ResUtil.getColorId(context, "avl_black_color");
		riskyColor = context.getResources().getColor(risky);
		blackColor = context.getResources().getColor(black);
		// Order matters here: context must be stored before setProperty reads it, and init can
		// only find views after setContentView has inflated the layout.
		this.context=context;
		setProperty();
		setContentView(ResUtil.getLayoutId(this.context, "avl_newinstall_dialog"));
		packageManager=this.context.getPackageManager();
		init();
	}

	/**
	 * Needs init to have run first, because contextLayout is null until then.
	 */
	public void addview(View view) {
		contextLayout.addView(view);
	}

	public void init() {
		moreButton = findViewById(ResUtil.getViewId(context,"t_more"));
		contextLayout = findViewById(ResUtil.getViewId(context,"dialog_context_layout"));

	}
	@Override
	public void layoutClick(AppInfo info) {
		resolveIgnore(info);
	}
	
	/**
	 * Records the package with 0 in the second slot, next to the virus name and risk level. It
	 * persists the record with save, confirms with a short toast and closes the dialog.
	 */
	public void resolveIgnore(AppInfo info) {
		ResolveOperation
				resolveOperation = new ResolveOperation(context);
		resolveOperation.addRecord(info.getPackageName(), 0, info.getVirusName(),
				info.getRiskLevel());
		resolveOperation.save();
		Toast.makeText(context,
				context.getString(ResUtil.getStringId(context, "avl_ingore_info_toast")),
				Toast.LENGTH_SHORT).show();
		dismiss();
	}

	/**
	 * A null info adds nothing. When the entry has no icon, it is loaded from the installed
	 * package. If that package is not found, the exception is only printed, the icon stays null
	 * and the view is still added.
	 */
	public void setInfo(AppInfo info) {
		if (info != null) {
			if (info.getIcon() == null) {
				PackageInfo packageinfo;
				try {
					packageinfo = packageManager.getPackageInfo(info.getPackageName(), 0);
					info.setIcon(IconLoader
							.fromDrawable(packageinfo.applicationInfo.loadIcon(packageManager)));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			resultView = new ScanResultFragmentView(context);
			resultView.bindInfo(info, null);
			resultView.setScanResultListener(this);
			contextLayout.addView(resultView);
		}
	}

	public void setProperty() {
		int screenWidth = ScreenUtil.getScreenWidth(context);
		int screenHeight = ScreenUtil.getScreenHeight(context);
		// the dialog takes 4/5 of the shorter screen side
		int shorterSide = screenWidth;
		if (screenHeight < screenWidth) {
			shorterSide = screenHeight;
		}
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		// For a 1080 x 1920 screen the shorter side is 1080, giving a width of 864 px; multiplying
		// before dividing keeps integer division from losing more than the fraction.
		lp.width = shorterSide * 4 / 5;
		lp.height=android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.gravity = Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void uninstallClick(AppInfo info) {
		// Delegates the removal to NameUtil, then closes the dialog.
		NameUtil.uninstall(info, context);
		dismiss();
	}

}
