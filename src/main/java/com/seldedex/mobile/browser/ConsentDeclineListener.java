/*
 * Records a declined consent as false under "consentAccepted", then hands off to the activity's
 * decline handling. The flag is written before that call.
 */
package com.seldedex.mobile.browser;

import android.view.View;

final class ConsentDeclineListener implements View.OnClickListener {
    final MainActivity activity;

    ConsentDeclineListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.userPreferences.putBoolean("consentAccepted", false);
        this.activity.onConsentDeclined();
    }
}
