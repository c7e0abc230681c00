/*
 * Keeps the URL bar's look in step with its text. Every edit resets the text color. After an edit,
 * the right icon becomes delete for non-empty text in a focused bar and mic otherwise.
 */
package com.seldedex.mobile.browser;

import android.text.Editable;
import android.text.TextWatcher;

final class UrlTextWatcher implements TextWatcher {
    final BrowserActivity activity;

    UrlTextWatcher(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        this.activity.urlBar.setTextColor(this.activity.primaryTextColor);
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean hasText;
        if (editable.length() != 0) {
            hasText = true;
        } else {
            hasText = false;
        }

        if (hasText && this.activity.urlBar.hasFocus()) {
            this.activity.rightIcon = this.activity.deleteIcon;
        } else {
            this.activity.rightIcon = this.activity.micIcon;
        }

        // The left drawable is set to null here, so after any edit the bar shows only the right
        // icon.
        this.activity.urlBar.setCompoundDrawables(null, null, this.activity.rightIcon, null);
    }
}
