/*
 * Confirms a download from a dialog. Only the positive button starts it, passing the owning view's
 * activity, the URL, the user agent, the content disposition and the MIME type to the shared
 * DownloadHelper. Every other button starts nothing.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;

import com.seldedex.mobile.browser.download.DownloadHelper;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final String url;
    final String userAgent;
    final String contentDisposition;
    final String mimeType;
    /**
     * Used only to reach the view's activity, which DownloadHelper needs to start the download.
     */
    final LightningView.LightningDownloadListener owner;

    DownloadConfirmListener(LightningView.LightningDownloadListener owner, String url, String userAgent, String contentDisposition, String mimeType) {
        this.owner = owner;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                DownloadHelper.getInstance().onDownloadStart(this.owner.lightningView.activity, this.url, this.userAgent, this.contentDisposition, this.mimeType);
                break;
            default:
                break;
        }
    }
}
