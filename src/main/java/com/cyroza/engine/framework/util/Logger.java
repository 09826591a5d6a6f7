/*
 * Writes verbose log lines, each prefixed by its tag, under one shared log tag, but only while
 * enabled is true.
 */
package com.cyroza.engine.framework.util;

import android.util.Log;

public class Logger {

	public static boolean enabled = true;
	
	public static void log(String tag,String text){
		if(enabled){
			Log.v("AVLApp", tag + ": " + text);
		}
	}
	
	
}
