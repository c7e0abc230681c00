/*
 * Animation that slides the two omnibox side views outward. At progress p, the left view moves
 * left by leftOffset*p and the right view moves right by rightOffset*p. The given layout params'
 * margins are set to the negated distances, then a layout of the search card is requested so the
 * new margins take effect.
 */
package com.seldedex.mobile.browser;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

final class SlideAnimation extends Animation {
    final BrowserActivity activity;
    float leftTranslation = 0f;
    float rightTranslation = 0f;
    final float leftOffset;
    final float rightOffset;
    final RelativeLayout.LayoutParams params;
    SlideAnimation(BrowserActivity activity, float leftOffset, float rightOffset,
            RelativeLayout.LayoutParams params) {
        this.activity = activity;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
        this.params = params;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        leftTranslation = leftOffset * interpolatedTime;
        rightTranslation = rightOffset * interpolatedTime;
        ((BrowserActivity)activity).omniboxLeft.setTranslationX(-leftTranslation);
        activity.omniboxRight.setTranslationX(rightTranslation);
        // Example: leftOffset 40 at p 0.5 gives a translation of -20 and a leftMargin of -20; the
        // cast truncates toward zero.
        params.leftMargin = (int)-leftTranslation;
        params.rightMargin = (int)-rightTranslation;
        ((BrowserActivity)activity).searchCard.requestLayout();
    }
}
