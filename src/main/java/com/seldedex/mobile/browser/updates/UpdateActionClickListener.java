/*
 * Holds one update manager, prompt and action code per button, all fixed at construction.
 */
package com.seldedex.mobile.browser.updates;

import android.app.Dialog;
import android.view.View;

import com.seldedex.android.support.update.UpdateManager;

/**
 * A button of an update prompt: closes the prompt and passes its action to the update manager.
 */
final class UpdateActionClickListener implements View.OnClickListener {
    final UpdateManager updateManager;
    final Dialog dialog;
    final int action;

    UpdateActionClickListener(UpdateManager updateManager, Dialog dialog, int action) {
        this.updateManager = updateManager;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // The prompt is closed before the action is reported, whatever handleAction then does.
        dialog.dismiss();
        updateManager.handleAction(action);
    }
}
