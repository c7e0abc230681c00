/*
 * Animation that brings the toolbar back. As progress p goes from 0 to 1, the toolbar moves from
 * -fromHeight to 0, the web view from 0 down to fromHeight, and the navigation bar, when present,
 * from toHeight up to 0.
 */
package com.seldedex.mobile.browser;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

final class ToolbarSlideInAnimation extends Animation {
    final BrowserActivity activity;
    final int fromHeight;
    final int toHeight;
    final WebView webView;

    ToolbarSlideInAnimation(BrowserActivity activity, int fromHeight, int toHeight, WebView webView) {
        this.activity = activity;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.webView = webView;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        float negativeTranslation = fromHeight * interpolatedTime;
        float positiveTranslation = toHeight * interpolatedTime;
        activity.toolbarLayout.setTranslationY(negativeTranslation - fromHeight);
        if (activity.navigationBar != null) {
            activity.navigationBar.setTranslationY(toHeight - positiveTranslation);
        }
        // Example: fromHeight 100 at p 0.3 puts the toolbar at -70 and the web view at 30.
        webView.setTranslationY(negativeTranslation);
    }
}
