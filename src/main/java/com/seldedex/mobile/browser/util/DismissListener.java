/*
 * Can be set on any dialog button; which button was pressed is ignored.
 */
package com.seldedex.mobile.browser.util;

import android.content.DialogInterface;

/**
 * Dialog button that only closes the dialog.
 */
public class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
