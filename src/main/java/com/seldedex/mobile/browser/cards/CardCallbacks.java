package com.seldedex.mobile.browser.cards;

/**
 * What the browser tells the start page while its search card is expanded: the other cards pause
 * (hide), and they resume when it collapses.
 */
public interface CardCallbacks {

    void onTabPaused();

    void onTabResumed();
}
