/*
 * Carries the callback that UpdateManager.check calls on the main thread for both start and end,
 * so it must be set before check runs.
 */
package com.cyroza.engine.framework.update;

import com.cyroza.engine.AVLUpdateCheckCallBack;

/**
 * 更新检查请求: the callback that receives the check's answer.
 */
public class UpdateCheckRequest
{
	private AVLUpdateCheckCallBack callback;

	public void setCallback(AVLUpdateCheckCallBack callback) {
		this.callback = callback;
	}

	public AVLUpdateCheckCallBack getCallback() {
		return callback;
	}
}
