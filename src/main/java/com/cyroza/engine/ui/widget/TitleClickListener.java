/*
 * Toggles the owner's detail layout between visible and gone on each click of the view it listens
 * on.
 */
package com.cyroza.engine.ui.widget;

import android.view.View;

/**
 * Shows or hides the card's detail layout.
 */
class TitleClickListener implements View.OnClickListener {

	final ScanResultFragmentView owner;

	TitleClickListener(ScanResultFragmentView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		// Any state but VISIBLE, including INVISIBLE, becomes VISIBLE; only VISIBLE becomes GONE.
		owner.detailLayout.setVisibility(
				owner.detailLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
