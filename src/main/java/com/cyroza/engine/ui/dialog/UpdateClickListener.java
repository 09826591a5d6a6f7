/*
 * Handles the dialog's update button; the whole click is delegated to
 * UpdateDialog.showUpdateButtonState.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

/**
 * Update button: switches the buttons and starts the update.
 */
class UpdateClickListener implements View.OnClickListener {

	final UpdateDialog dialog;

	UpdateClickListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.showUpdateButtonState();
	}
}
