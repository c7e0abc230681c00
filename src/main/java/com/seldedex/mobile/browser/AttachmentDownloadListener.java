/*
 * Acts on the buttons of a dialog for one URL: neutral downloads it as an attachment, negative
 * loads it in the current tab, and positive opens it through createTab.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;

import com.seldedex.mobile.browser.util.UrlUtils;

final class AttachmentDownloadListener implements DialogInterface.OnClickListener {
    final String url;
    final BrowserActivity activity;

    AttachmentDownloadListener(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_NEUTRAL:
                // Skipped unless the SDK version is above 8 and a tab is open, because the user
                // agent is read from that tab.
                if(activity.sdkVersion > 8 && activity.currentTab != null) {
                    UrlUtils.downloadFile(activity.activity, url, activity.currentTab.getUserAgent(), "attachment");
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if(activity.currentTab != null) {
                    activity.currentTab.loadUrl(url);
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                activity.createTab(url, false, null);
                break;
        }

    }
}
