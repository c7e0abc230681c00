/*
 * Expands a speed-dial grid so that every row shows, then swaps the more button for the less
 * button; LessClickListener undoes this.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;
import android.view.ViewGroup;

final class MoreClickListener implements View.OnClickListener {
	final SpeedDialGridComponent owner;

	MoreClickListener(SpeedDialGridComponent cardComponent) {
		this.owner = cardComponent;
	}

	public final void onClick(View view) {
		ViewGroup.LayoutParams layoutParams = owner.gridView.getLayoutParams();
		// Full height is rowHeight times totalRows, both computed in updateGridLayout; for
		// example, 3 rows of 96 px give 288.
		layoutParams.height = (owner.rowHeight * owner.totalRows);
		owner.gridView.setLayoutParams(layoutParams);
		owner.lessButton.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
	}
}
