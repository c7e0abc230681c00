/*
 * Receives an archive path and asks the current tab's WebView to save the page there as a web
 * archive. A SaveWebArchiveCallback handles the outcome.
 */
package com.seldedex.mobile.browser;

import android.text.TextUtils;

import rx.functions.Action1;

final class SavePageAction implements Action1 {
    final BrowserActivity activity;
    final String url;

    SavePageAction(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void call(Object arg) {
        String archivePath = (String) arg;
        // With an empty or null path, or no current tab, nothing is saved and no message is shown.
        if (this.activity.currentTab != null && !TextUtils.isEmpty(archivePath)) {
            LightningView tab = this.activity.currentTab;
            // The callback is built before the WebView check and captures the current tab and this
            // action's url.
            SaveWebArchiveCallback callback = new SaveWebArchiveCallback(this);
            if (tab.webView != null) {
                tab.webView.saveWebArchive(archivePath, false, callback);
            }
        }
    }
}
