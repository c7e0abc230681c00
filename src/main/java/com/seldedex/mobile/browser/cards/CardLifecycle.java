/*
 * Lifecycle callbacks a card receives from its host: resume, pause and destroy.
 */
package com.seldedex.mobile.browser.cards;

interface CardLifecycle {
    void onResume();

    void onDestroy();

    void onPause();
}
