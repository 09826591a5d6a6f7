/*
 * START, PROGRESS and END are the what codes MessgeHelper sends, and progress and the end result
 * arrive in arg1; unknown codes fall through the switch unhandled.
 */
package com.cyroza.engine.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyroza.engine.AVLUpdateCallback;

/**
 * Main-looper handler that hands the update task's messages (see MessgeHelper) to an
 * AVLUpdateCallback.
 */
public class UpdateCallback extends Handler
{
	static final int START = 0;
	static final int PROGRESS = 1;
	static final int END = 2;

	private final AVLUpdateCallback callback;

	public UpdateCallback(AVLUpdateCallback callback) {
		// Bound to the main looper, so the callback runs on the UI thread whichever thread sent
		// the message.
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case START:
			callback.UpdateStart();
			break;
		case PROGRESS:
			callback.UpdateProgress(msg.arg1);
			break;
		case END:
			callback.UpdateEnd(msg.arg1);
			break;
		}
	}
}
