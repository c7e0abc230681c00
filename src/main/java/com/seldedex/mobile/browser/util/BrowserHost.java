package com.seldedex.mobile.browser.util;

import android.widget.ScrollView;

/**
 * The start-page tab that holds the speed-dial cards, as the cards see it.
 */
public interface BrowserHost {
    /** The scroll view the cards sit in; their visibility is checked against it. */
    ScrollView getScrollView();

    /** Whether the tab is the selected start-page tab, so its cards are on screen. */
    boolean isTabSelected();

    /** Hides the cards while the tab is paused. */
    void onTabPaused();

    /** Shows the cards again and tells them the tab is back. */
    void onTabResumed();

    /** The scroll view came to rest: each card checks again whether it is on screen. */
    void onTabScrollSettled();
}
