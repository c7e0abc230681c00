/*
 * Refuses the page's location request with the tab's stored callback and origin when the deny
 * button is clicked; the prompt must have stored both fields before the dialog is shown.
 */
package com.seldedex.mobile.browser;

import android.content.DialogInterface;

final class LocationDenyListener implements DialogInterface.OnClickListener {
    final LightningView view;

    LocationDenyListener(LightningView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Denies the stored origin's request; the allow listener passes the same third argument,
        // true.
        view.geolocationCallback.invoke(view.geolocationOrigin, false, true);
    }
}
