/*
 * Handles the buttons of a dialog offered for one URL: negative loads the URL in the current tab,
 * positive opens it in a new tab, and neutral starts a file download.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;

import com.seldedex.mobile.browser.util.UrlUtils;

final class DownloadDialogClickListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    final String url;
    DownloadDialogClickListener(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // Without a current tab the negative choice does nothing; no new tab is created in
                // its place.
                if (activity.currentTab != null) {
                    activity.currentTab.loadUrl(url);
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // The false second argument matches openInForeground in MainActivity.openTab, so
                // the new tab is not brought to the front.
                activity.createTab(url, false, null);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Download runs only when sdkVersion is above 8 and a tab exists, sending that tab's
                // user agent. Other buttons are ignored.
                if (activity.sdkVersion > 8 && activity.currentTab != null) {
                    String userAgent = activity.currentTab.getUserAgent();
                    UrlUtils.downloadFile(activity.activity, url, userAgent, "attachment");
                }
                break;
            default:
                break;
        }
    }
}
