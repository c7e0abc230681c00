/*
 * Gives a URL dialog's buttons the same three actions as CopyLinkDialogListener. Neutral copies
 * the URL to the clipboard as plain text, negative loads it in the current tab if there is one,
 * and positive hands it to createTab.
 */
package com.seldedex.mobile.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

final class CopyUrlDialogListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    final String url;

    CopyUrlDialogListener(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_NEUTRAL:
                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip's label is the fixed text "label", and the URL is its only item.
                ClipData clip = ClipData.newPlainText("label", url);
                clipboard.setPrimaryClip(clip);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if(activity.currentTab != null) {
                    activity.currentTab.loadUrl(url);
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // createTab gets false and null here, the same arguments the other dialog
                // listeners pass.
                activity.createTab(url, false, null);
                break;
        }

    }
}
