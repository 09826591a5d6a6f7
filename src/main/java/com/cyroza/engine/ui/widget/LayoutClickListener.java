/*
 * Forwards a click on the result layout to the owner view's listener as layoutClick, passing the
 * owner's app info, and does nothing while no listener is set.
 */
package com.cyroza.engine.ui.widget;

import android.view.View;

class LayoutClickListener
  implements View.OnClickListener
{
  final ScanResultFragmentView owner;

  LayoutClickListener(ScanResultFragmentView scanResultFragmentView)
  {
    this.owner = scanResultFragmentView;
  }

  @Override
  public void onClick(View view)
  {
    if (owner.scanResultListener != null)
      this.owner.scanResultListener.layoutClick(this.owner.appInfo);
  }
}
