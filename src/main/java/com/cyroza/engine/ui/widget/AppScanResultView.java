/*
 * Shows the scan result for one app and handles what the user does with it. The constructor fills
 * in a missing icon from the installed package, swaps in an icon from IconHelper when the risk
 * level is 2, and reports a malware/risky pair to the callback. It then starts resolving a missing
 * description and binds the info. Ignoring stores an ignore record and notifies the callback.
 * Uninstalling is offered to the callback first and falls back to NameUtil.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.util.IconLoader;
import com.cyroza.engine.util.NameUtil;
import com.cyroza.engine.framework.listener.ScanActionListener;
import com.cyroza.engine.security.report.Initializer;
import com.cyroza.engine.security.util.ResUtil;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.security.content.IconResolver;
import com.cyroza.engine.security.content.ResolveCallback;
import com.cyroza.engine.security.content.IconHelper;
import com.cyroza.engine.security.ResolveOperation;

public class AppScanResultView extends ScanResultFragmentView
        implements ScanActionListener, ResolveCallback {

    IconResolver appInfoLoader;
  private AVLScanResultCallback resultCallback = null;

  public AppScanResultView(Context context, AppInfo appinfo, AVLScanResultCallback callback)
  {
    super(context);
    // The callback must be set before the risk check below reads resultCallback, or ScanResult
    // would never fire from the constructor.
    setAVLScanResultCallback(callback);
    setScanResultListener(this);
    if (appinfo != null) {
      if (appinfo.getIcon() == null)
        try
        {
          PackageManager packageManager = context.getPackageManager();
          // If the package is not installed this throws NameNotFoundException, which is caught, so
          // the icon stays null.
          PackageInfo packageInfo = packageManager.getPackageInfo(appinfo.getPackageName(), 0);

          Drawable iconDrawable = packageInfo.applicationInfo.loadIcon(packageManager);
          appinfo.setIcon(IconLoader.fromDrawable(iconDrawable));
        }

        catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }

      // This runs after the package lookup, so for risk level 2 it replaces any icon loaded above.
      if (appinfo.getRiskLevel() == 2)
      {
        appinfo.setIcon(IconHelper.createIcon(appinfo));
      }

      if (resultCallback != null)
      {
        // Mapping: risk level 1 gives (1, 0), level 2 gives (0, 1), and any other level gives (0,
        // 0).
        int malware = 1;
        int risky = 0;

        if (appinfo.getRiskLevel() != 1) {
          if (appinfo.getRiskLevel() == 2) {
            malware = 0;
            risky = 1;
          } else {
            malware = 0;
          }
        }
        resultCallback.ScanResult(malware, risky);
      }
      this.appInfoLoader = new IconResolver(context);
      this.appInfoLoader.setCallback(this);
      // Only a missing description is resolved; the result arrives later through onResult, after
      // bindInfo has run.
      if (appinfo.getDescription() == null) {
        this.appInfoLoader.resolve(appinfo, this, appinfo.getVirusName());
      }
      bindInfo(appinfo, null);
    }
  }

  /**
   * Installed apps are recorded by package name with type 1, and file-only entries by path with
   * type 0. Both are reported, and the records are saved before the toast appears.
   */
  private void addIgnoreRecord(AppInfo appinfo)
  {
    Context context = getContext();
    ResolveOperation ignoreInfo = new ResolveOperation(context);
    String packageName = appinfo.getPackageName();
    if (packageName != null) {
      ignoreInfo.addRecord(packageName, 1, appinfo.getVirusName(), appinfo.getRiskLevel());
      Initializer.report(this.context, 1);
    }
    else {
      ignoreInfo.addRecord(appinfo.getPath(), 0, appinfo.getVirusName(), appinfo.getRiskLevel());
      Initializer.report(this.context, 1, appinfo.getPath());
    }
    ignoreInfo.save();
    Toast.makeText(context, context.getString(ResUtil.getStringId(context, "avl_ingore_info_toast")), Toast.LENGTH_SHORT).show();
  }

  public void applyDescription(AppInfo appinfo, View view, String desc)
  {
    // A null or empty result, or the marker "none", leaves the existing description and view
    // unchanged.
    if ((desc == null) || (desc.equals("")))
      return;
    if (!desc.equals("none"))
    {
      appinfo.setDescription(desc);
    ((ScanResultFragmentView)view).setDescription(appinfo);
  }
  }

  @Override
  public void onResult(Object appinfo, View view, String desc)
  {
    // The cast relies on the object passed to resolve being the AppInfo, as the constructor does.
    applyDescription((AppInfo)appinfo, view, desc);
  }

  @Override
  public void deleteApkClick(AppInfo appInfo)
  {
  }

  @Override
  public void layoutClick(AppInfo appInfo)
  {
    addIgnoreRecord(appInfo);
    if (resultCallback != null)
    {
      resultCallback.doIgnore();
    }
  }

  public void setAVLScanResultCallback(AVLScanResultCallback callback)
  {
    resultCallback = callback;
  }

  @Override
  public void uninstallClick(AppInfo appInfo)
  {
    // If doUninstall returns true, the callback has handled the removal. With no callback, or a
    // false result, NameUtil uninstalls instead.
    if ((resultCallback == null) || (!resultCallback.doUninstall(appInfo.getPackageName(), appInfo.getPath(), appInfo.getVirusName())))
      NameUtil.uninstall(appInfo, getContext());
  }
}
