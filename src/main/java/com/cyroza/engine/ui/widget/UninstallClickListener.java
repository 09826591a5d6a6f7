/*
 * Routes a click on the remove action to the owner's listener: deleteApkClick for a standalone APK
 * file, uninstallClick otherwise. The app info is read from the owner at click time, and the click
 * is ignored while no listener is set.
 */
package com.cyroza.engine.ui.widget;

import android.view.View;

class UninstallClickListener
  implements View.OnClickListener
{
  final ScanResultFragmentView owner;

  UninstallClickListener(ScanResultFragmentView scanResultFragmentView)
  {
    owner = scanResultFragmentView;
  }

  @Override
  public void onClick(View view)
  {
    if (owner.scanResultListener != null)
    {
      // a standalone APK file is deleted, an installed app is uninstalled
      if (owner.appInfo.isApkFile())
      {
        owner.scanResultListener.deleteApkClick(owner.appInfo);
      }
      else
      {
        owner.scanResultListener.uninstallClick(owner.appInfo);
      }
    }
  }
}
