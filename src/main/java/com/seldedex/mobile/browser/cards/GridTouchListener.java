package com.seldedex.mobile.browser.cards;

import android.view.MotionEvent;
import android.view.View;

final class GridTouchListener implements View.OnTouchListener {
	final SpeedDialGridComponent owner;

	GridTouchListener(SpeedDialGridComponent owner) {
		this.owner = owner;
	}

	// swallow move events so the grid does not scroll
	public final boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes only that action; down and up still reach the grid, so item
		// clicks work.
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
}
