/*
 * Calls UpdateManager.launchInteractive on every broadcast this receiver gets; the intent is never
 * inspected.
 */
package com.seldedex.android.support.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LaunchInteractiveReceiver extends BroadcastReceiver {

    final UpdateManager manager;

    LaunchInteractiveReceiver(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        manager.launchInteractive();
    }
}
