/*
 * Shows a short toast that reports whether saving a page succeeded. The emitted Boolean picks the
 * success or failure message, and the toast uses the activity reached through the callback's save
 * action.
 */
package com.seldedex.mobile.browser;

import android.widget.Toast;

import com.seldedex.mobile.browser.multilaser.R;

import rx.functions.Action1;

final class SaveResultAction implements Action1 {
    final SaveWebArchiveCallback callback;

    SaveResultAction(SaveWebArchiveCallback saveWebArchiveCallback) {
        this.callback = saveWebArchiveCallback;
    }

    @Override
    public final void call(Object arg) {
        Boolean saved = (Boolean) arg;
        Toast.makeText(this.callback.saveAction.activity, saved ? R.string.save_page_success_msg : R.string.save_page_failed_msg, Toast.LENGTH_SHORT).show();
    }
}
