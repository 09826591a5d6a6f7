/*
 * Wraps a PopupWindow inflated from a layout that holds two text buttons, ignore and
 * misinformation. Callers set their text, visibility and click listeners, then show the popup
 * anchored to a view or at a position and dismiss it. The window is focusable and touchable
 * outside, so a touch outside it closes it.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroza.engine.security.util.ResUtil;

public class IgnorePopup
{
  private TextView ignoreButton;
  private TextView misinformationButton;
  private PopupWindow popupWindow;

  public IgnorePopup(Context context, int width, int height)
  {
    // The layout and view ids are looked up by name through ResUtil at runtime rather than through
    // generated constants.
    View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "avl_popup_window"), null);
    this.ignoreButton = view.findViewById(ResUtil.getViewId(context, "popup_ignore"));
    this.misinformationButton = view.findViewById(ResUtil.getViewId(context, "popup_misinformation"));
    this.popupWindow = new PopupWindow(view, width, height);
    this.popupWindow.setFocusable(true);
    this.popupWindow.setOutsideTouchable(true);
    // A background is set along with outside-touchable so that a touch outside the popup dismisses
    // it.
    this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
  }

  public void setIgnoreClickListener(View.OnClickListener listener)
  {
    this.ignoreButton.setOnClickListener(listener);
  }

  public void showAsDropDown(View anchor)
  {
    this.popupWindow.showAsDropDown(anchor);
  }

  public void showAtLocation(View parent, int gravity, int x, int y)
  {
    this.popupWindow.showAtLocation(parent, gravity, x, y);
  }

  public void setIgnoreText(String text)
  {
    this.ignoreButton.setText(text);
  }

  public void setMisinformationVisible(boolean visible)
  {
    // GONE removes the button from the layout rather than leaving an empty gap.
    this.misinformationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public boolean isShowing()
  {
    return this.popupWindow.isShowing();
  }

  public void dismiss()
  {
    // The guard makes calling dismiss on a hidden popup a no-op.
    if (this.popupWindow.isShowing())
      this.popupWindow.dismiss();
  }

  public void setMisinformationClickListener(View.OnClickListener listener)
  {
    this.misinformationButton.setOnClickListener(listener);
  }

  public void setMisinformationText(String text)
  {
    this.misinformationButton.setText(text);
  }
}
