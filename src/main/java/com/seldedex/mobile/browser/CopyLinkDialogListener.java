/*
 * Gives a link dialog's buttons three actions. Neutral puts the URL on the clipboard as plain
 * text, negative loads it in the current tab, and positive hands it to createTab. Any other button
 * value is ignored.
 */
package com.seldedex.mobile.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

final class CopyLinkDialogListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    final String url;

    CopyLinkDialogListener(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
       switch(which) {
            case DialogInterface.BUTTON_NEUTRAL:
                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries the fixed label "label" and the URL as its only text.
                ClipData clip = ClipData.newPlainText("label", url);
                clipboard.setPrimaryClip(clip);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // With no current tab, the negative button does nothing.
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
