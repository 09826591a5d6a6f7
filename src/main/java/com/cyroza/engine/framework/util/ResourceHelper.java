/*
 * Looks up strings and drawables by resource name, resolving each id through ResUtil. checkContext
 * runs first on every call and turns a null context into a NullPointerException with its own
 * message.
 */
package com.cyroza.engine.framework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyroza.engine.security.util.ResUtil;

public class ResourceHelper {

  
  
  public static String getString(Context context, String name){
    checkContext(context);
    return context.getResources().getString(ResUtil.getStringId(context, name));
  }
  
  private static void checkContext(Context context){
    if(context == null){
      throw new NullPointerException("AVLR's context is Null!");
    }
  }

  /**
   * Returns only the resolved id; no resource is loaded here.
   */
  public static int getDrawableId(Context context, String name) {
    checkContext(context);
	return ResUtil.getDrawableId(context, name);
  }

  
  public static Drawable getDrawable(Context context,String name){
    checkContext(context);
    return context.getResources().getDrawable(ResUtil.getDrawableId(context, name));
  }



}
