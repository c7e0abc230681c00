/*
 * Broadcast receiver tied to one SuggestAdapter: every broadcast it receives makes the adapter
 * refresh.
 */
package com.seldedex.mobile.browser.suggest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the adapter's bookmark suggestions when the bookmarks change.
 */
final class SuggestReceiver extends BroadcastReceiver {
    final SuggestAdapter adapter;

    SuggestReceiver(SuggestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent is not inspected.
        adapter.refresh();
    }
}
