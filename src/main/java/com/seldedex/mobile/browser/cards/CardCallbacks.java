package com.seldedex.mobile.browser.cards;

/**
 * Start and stop notifications a card can receive.
 */
public interface CardCallbacks {

    void onStart();

    void onStop();
}
