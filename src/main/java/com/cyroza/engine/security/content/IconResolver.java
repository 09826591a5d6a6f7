/*
 * Defers the description lookup of a virus name to the main thread. resolve posts a task to a
 * Handler on the main looper, and that task both queries AVLA and calls the ResolveCallback, so
 * the lookup also runs on the main thread. The source and view are passed through unchanged, so
 * the callback can tell which item the answer belongs to.
 */
package com.cyroza.engine.security.content;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.cyroza.engine.security.AVLA;

/**
 * Looks up the library's description of a virus name and answers its callback later, on the main
 * thread, with it or with "none".
 */
public class IconResolver {

	private final Handler handler;
	private ResolveCallback callback;

	public IconResolver(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setCallback(ResolveCallback callback) {
		this.callback = callback;
	}

	public void resolve(final Object source, final View view, final String virusName) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String description = AVLA.getInstance().getDescription(virusName);
				// The callback field is read when the task runs, so setCallback must have been
				// called by then. A null description is sent as the text none.
				callback.onResult(source, view, description != null ? description : "none");
			}
		});
	}
}
