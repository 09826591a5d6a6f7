/*
 * Brackets an update check and hands over its AVLCheckUpdate result at the end.
 */
package com.cyroza.engine;

public interface AVLUpdateCheckCallBack {

	void UpdateCheckStart();

	void UpdateCheckEnd(AVLCheckUpdate checkupdate);
}
