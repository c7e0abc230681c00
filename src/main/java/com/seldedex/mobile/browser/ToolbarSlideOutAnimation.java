/*
 * Animation that hides the toolbar. As progress p goes from 0 to 1, the toolbar moves from 0 up to
 * -fromHeight, the web view from fromHeight up to 0, and the navigation bar, when present, from 0
 * down to toHeight.
 */
package com.seldedex.mobile.browser;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

final class ToolbarSlideOutAnimation extends Animation {
    final BrowserActivity activity;
    final int fromHeight;
    final int toHeight;
    final WebView webView;
    ToolbarSlideOutAnimation(BrowserActivity activity, int fromHeight, int toHeight, WebView webView) {
        this.activity = activity;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.webView = webView;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: fromHeight 100 at p 0.3 gives 70, so the toolbar sits at -30 and the web view
        // at 70.
        float negativeTranslation = (1f - interpolatedTime) * fromHeight;
        float positiveTranslation = toHeight * interpolatedTime;
        activity.toolbarLayout.setTranslationY(negativeTranslation - fromHeight);
        if (activity.navigationBar != null) {
            activity.navigationBar.setTranslationY(positiveTranslation);
        }
        webView.setTranslationY(negativeTranslation);
    }
}
