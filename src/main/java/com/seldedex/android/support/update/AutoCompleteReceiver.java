/*
 * Marks the automatic update as done on the UpdateManager. If an update was found in the meantime,
 * it replays that update with the stored URL and checksum.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver for the UPDATE_AUTO_COMPLETE action: an update queued during the automatic one
// starts now.
final class AutoCompleteReceiver extends BroadcastReceiver {
    private final UpdateManager manager;

    AutoCompleteReceiver(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared before the replay, so onUpdateFound runs with the flag already false.
        manager.autoUpdateInProgress = false;
        if (manager.pendingUpdate) {
            manager.onUpdateFound(manager.pendingDownloadUrl, manager.pendingChecksum);
        }
    }
}
