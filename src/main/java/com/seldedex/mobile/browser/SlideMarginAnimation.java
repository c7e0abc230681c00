/*
 * Animation that brings the omnibox side views back in. Over the run, the left view moves from
 * -leftStart to 0, the right view from rightStart to 0, and the given margins shrink from leftEnd
 * and rightEnd to 0. Each frame ends with a layout request on the search card.
 */
package com.seldedex.mobile.browser;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

final class SlideMarginAnimation extends Animation {
    final BrowserActivity activity;
    final float leftStart;
    final float rightStart;
    final RelativeLayout.LayoutParams params;
    final float leftEnd;
    final float rightEnd;
    SlideMarginAnimation(BrowserActivity activity, float leftStart, float rightStart,
            RelativeLayout.LayoutParams params, float leftEnd, float rightEnd) {
        this.activity = activity;
        this.leftStart = leftStart;
        this.rightStart = rightStart;
        this.params = params;
        this.leftEnd = leftEnd;
        this.rightEnd = rightEnd;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        ((BrowserActivity)activity).omniboxLeft.setTranslationX(leftStart * interpolatedTime -
                leftStart);
        activity.omniboxRight.setTranslationX(rightStart - rightStart * interpolatedTime);
        // Example: leftEnd -40 at p 0.25 gives (int)(-40 + 10) = -30; the cast truncates toward
        // zero, so fractional margins move toward 0.
        params.leftMargin = (int)(leftEnd - leftEnd * interpolatedTime);
        params.rightMargin = (int)(rightEnd - rightEnd * interpolatedTime);
        ((BrowserActivity)activity).searchCard.requestLayout();
    }
}
