/*
 * Runnable wrapper so the activity's reportContentCardSettings can be handed to another thread; it
 * holds the activity until it runs.
 */
package com.seldedex.mobile.browser.settings;

/**
 * Reports the tab's enabled cards in their new order, off the main thread.
 */
final class SaveCardsTask implements Runnable {
    final ManageCardsActivity activity;

    SaveCardsTask(ManageCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.reportContentCardSettings();
    }
}
