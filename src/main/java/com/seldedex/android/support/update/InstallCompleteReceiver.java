/*
 * Passes the install-complete broadcast, which UpgradeReceiver sends after a successful silent
 * install, to UpdateManager.handleAction with the code 7. The intent's contents are not read.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver for the UPDATE_INSTALL_COMPLETE action.
final class InstallCompleteReceiver extends BroadcastReceiver {
    private final UpdateManager manager;

    InstallCompleteReceiver(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        manager.handleAction(7);
    }
}
