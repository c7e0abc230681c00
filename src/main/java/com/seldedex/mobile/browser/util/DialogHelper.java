/*
 * Static helpers for dialogs: DialogStyler reads a colour from the context's theme and paints the
 * buttons of a shown AlertDialog with the accent colour.
 */
package com.seldedex.mobile.browser.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.Button;

import com.seldedex.mobile.browser.multilaser.R;

/**
 * Dialog helpers.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * Gives shown dialogs the app's look.
     */
    public static final class DialogStyler {
        private DialogStyler() {
        }

        /** The colour a theme attribute resolves to in the context's theme. */
        public static int getThemeColor(Context context, int attr) {
            TypedValue value = new TypedValue();
            // Passing true resolves references, so an attribute pointing at a colour resource
            // yields the final colour.
            context.getTheme().resolveAttribute(attr, value, true);
            return value.data;
        }

        /** Colours the buttons of a shown dialog with the theme's accent colour. */
        public static void style(Context context, AlertDialog dialog) {
            int color = getThemeColor(context, R.attr.colorAccent);
            // All three standard buttons are tried; those the dialog lacks return null and are
            // skipped, e.g. a dialog with only Cancel colours just that one.
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE,
                    DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(color);
                }
            }
        }
    }
}
