/*
 * Click listener that finishes the owning PolicyViewActivity whenever a view it is attached to is
 * clicked.
 */
package com.tortatec.game;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final PolicyViewActivity owner;

	CloseClickListener(PolicyViewActivity PolicyViewActivityParam) {
		owner = PolicyViewActivityParam;
	}

	@Override
	public void onClick(
			View v) {
		owner.finish();
	}

}
