/*
 * A click listener whose click does nothing, so a view it is set on takes clicks without any
 * action.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final MainActivity activity;

    NoOpClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    }
}
