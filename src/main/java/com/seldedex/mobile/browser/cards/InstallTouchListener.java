/*
 * Records a click on the interstitial's ad logger when a touch on the install button ends.
 */
package com.seldedex.mobile.browser.cards;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the install button
 */
final class InstallTouchListener implements View.OnTouchListener {

	final InterstitialView interstitialView;

	InstallTouchListener(InterstitialView interstitialView) {
		super();
		this.interstitialView = interstitialView;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			interstitialView.adLogger.recordClick();
		}
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs.
		return false;
	}
}
