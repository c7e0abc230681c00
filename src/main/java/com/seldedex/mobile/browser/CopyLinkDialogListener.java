package com.seldedex.mobile.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;

/**
 * Link dialog handler: -3 (BUTTON_NEUTRAL) copies, -2 (BUTTON_NEGATIVE) opens here, -1
 * (BUTTON_POSITIVE) opens a new tab without a snackbar.
 */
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
            case -3:
                // "clipboard" is Context.CLIPBOARD_SERVICE.
                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService("clipboard");
                ClipData clip = ClipData.newPlainText("label", url);
                clipboard.setPrimaryClip(clip);
                break;
            case -2:
                // Skipped when no tab is current.
                if(activity.currentTab != null) {
                    activity.currentTab.loadUrl(url);
                }
                break;
            case -1:
                activity.createTab(url, false, null);
                break;
        }

    }
}
