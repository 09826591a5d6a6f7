/*
 * Handles the dialog's cancel or close button. It first stops any engine update that is running,
 * then dismisses the UpdateDialog it was built with.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

import com.cyroza.engine.AVLEngine;

/**
 * Cancel or close button: stops a running update and closes the dialog.
 */
class CancelClickListener implements View.OnClickListener {

	final UpdateDialog dialog;

	CancelClickListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AVLEngine.StopUpdate();
		dialog.dismiss();
	}
}
