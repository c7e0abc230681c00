/*
 * Collapses a speed-dial grid back to its visible row count through resizeGrid, then swaps the
 * less button for the more button.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

final class LessClickListener implements View.OnClickListener {
	final SpeedDialGridComponent owner;

	LessClickListener(SpeedDialGridComponent cardComponent) {
		this.owner = cardComponent;
	}

	public final void onClick(View view) {
		owner.resizeGrid();
		owner.moreButton.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
	}
}
