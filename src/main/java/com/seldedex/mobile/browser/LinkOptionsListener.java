/*
 * Handles the link dialog's three buttons. It copies the URL to the clipboard, loads it in the
 * current tab, or opens it through createTab and then shows a long snackbar whose open-now action
 * runs the stored listener.
 */
package com.seldedex.mobile.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.seldedex.mobile.browser.multilaser.R;

final class LinkOptionsListener implements DialogInterface.OnClickListener {
    final BrowserActivity activity;
    final String url;
    /**
     * Runs only when the snackbar's open-now action is tapped, never directly from this dialog.
     */
    final View.OnClickListener listener;

    LinkOptionsListener(BrowserActivity activity, String url, View.OnClickListener listener) {
        this.activity = activity;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
            // neutral button: copy the link
            case DialogInterface.BUTTON_NEUTRAL:
                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", url);
                clipboard.setPrimaryClip(clip);
                break;
            // negative button: open in the current tab
            case DialogInterface.BUTTON_NEGATIVE:
                if(activity.currentTab != null) {
                    activity.currentTab.loadUrl(url);
                }
                break;
            // positive button: open in a new background tab
            case DialogInterface.BUTTON_POSITIVE:
                activity.createTab(url, false, null);
                // findViewById(android.R.id.content) gives the activity's root content view, which
                // the snackbar attaches to. The snackbar is shown only after createTab has
                // returned.
                Snackbar.make(activity.findViewById(android.R.id.content), R.string.new_tab_created, Snackbar.LENGTH_LONG).setAction(R.string.open_now, listener).show();
                break;
        }

    }
}
