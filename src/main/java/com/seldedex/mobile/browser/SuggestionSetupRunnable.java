/*
 * When run, passes the activity's URL bar to its setupSearchSuggestions method, so that setup can
 * be handed to a thread or queue as a Runnable.
 */
package com.seldedex.mobile.browser;

/**
 * Sets up the URL bar's search suggestions.
 */
final class SuggestionSetupRunnable implements Runnable {
    final BrowserActivity activity;

    SuggestionSetupRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.setupSearchSuggestions(this.activity.urlBar);
    }
}
