/*
 * Completes the consent screen when the user accepts. The choice is saved under "consentAccepted"
 * and logged as a USER_CONSENT event, then the consent view is swapped for the main content. The
 * search notification is shown, and finally the activity runs its normal setup.
 */
package com.seldedex.mobile.browser;

import android.view.View;
import android.widget.FrameLayout;

import com.seldedex.android.support.reporting.ReportingManager;
import com.seldedex.mobile.browser.notification.SearchNotificationHelper;

final class ConsentAcceptListener implements View.OnClickListener {
    final MainActivity activity;
    final View consentView;
    final FrameLayout contentLayout;

    ConsentAcceptListener(MainActivity activity, View consentView, FrameLayout contentLayout) {
        this.activity = activity;
        this.consentView = consentView;
        this.contentLayout = contentLayout;
    }

    @Override
    public final void onClick(View view) {
        this.activity.userPreferences.putBoolean("consentAccepted", true);
        ReportingManager.logEvent(this.activity.getApplicationContext(), "USER_CONSENT", "logUserConsent");
        this.consentView.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.VISIBLE);
        SearchNotificationHelper.showSearchNotification(this.activity);
        // This runs last, after the preference is saved and the content layout is visible.
        this.activity.initialize();
    }
}
