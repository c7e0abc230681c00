/*
 * Debounces scroll events of one ScrollView: every change of scrollY restarts a 300 ms wait posted
 * on the view, and only when that wait runs out is the tab told through onTabScrollSettled. reset
 * posts the same notice at once.
 */
package com.seldedex.mobile.browser.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Tells a start-page tab when its scroll view has come to rest, so its cards check again which of
 * them are on screen.
 */
public class ScrollTracker implements ViewTreeObserver.OnScrollChangedListener, Runnable {
    /** How long the scroll position must stay put before the tab is told. */
    private static final long SETTLE_DELAY_MS = 300;

    private final ScrollView scrollView;
    private final BrowserHost tab;
    private int lastScrollY;

    public ScrollTracker(ScrollView scrollView, BrowserHost tab) {
        this.scrollView = scrollView;
        this.tab = tab;
        // Baseline, so a first report with no vertical change is ignored.
        lastScrollY = scrollView.getScrollY();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The view itself reports each scroll as it happens.
            scrollView.setOnScrollChangeListener(new ViewScrollListener());
        } else {
            // The window reports scrolling when it draws.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    @Override
    public void onScrollChanged() {
        // The window reports scrolling anywhere in it; only this scroll view counts.
        if (scrollView.getScrollY() != lastScrollY) {
            lastScrollY = scrollView.getScrollY();
            // Removing the pending run restarts the wait: changes at 0 and 200 ms notify once, at
            // 500 ms.
            scrollView.removeCallbacks(this);
            scrollView.postDelayed(this, SETTLE_DELAY_MS);
        }
    }

    @Override
    public void run() {
        // Runs on the view's UI thread, posted through its handler.
        tab.onTabScrollSettled();
    }

    /**
     * Starts over, as for a tab that has just been selected: the tab is told at once.
     */
    public void reset() {
        lastScrollY = scrollView.getScrollY();
        // Drops any pending notice so the tab is told once, not twice.
        scrollView.removeCallbacks(this);
        scrollView.post(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private final class ViewScrollListener implements View.OnScrollChangeListener {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Funnels into the same check the tree observer uses.
            onScrollChanged();
        }
    }
}
