/*
 * Answers the page's location request with the tab's stored callback and origin when the allow
 * button is clicked; the prompt must have stored both fields before the dialog is shown.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;

final class LocationAllowListener implements DialogInterface.OnClickListener {
    final LightningView view;

    LocationAllowListener(LightningView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Grants the stored origin's request; only the second argument differs from the deny
        // listener.
        view.geolocationCallback.invoke(view.geolocationOrigin, true, true);
    }
}
