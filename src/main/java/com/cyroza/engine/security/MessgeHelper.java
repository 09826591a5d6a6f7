/*
 * Static helpers that obtain a message from the UpdateCallback and send it to that handler, so it
 * handles them on the main looper in the order sent.
 */
package com.cyroza.engine.security;

/**
 * Posts update start, progress and end to an UpdateCallback from any thread.
 */
public class MessgeHelper
{
	public static void UpdateStart(UpdateCallback handler) {
		handler.obtainMessage(UpdateCallback.START).sendToTarget();
	}

	public static void UpdateProgress(UpdateCallback handler, int progress) {
		handler.obtainMessage(UpdateCallback.PROGRESS, progress, 0).sendToTarget();
	}

	public static void UpdateEnd(UpdateCallback handler, int result) {
		// The result travels in arg1, which UpdateCallback passes to UpdateEnd.
		handler.obtainMessage(UpdateCallback.END, result, 0).sendToTarget();
	}
}
