/*
 * A clickable text span that opens the privacy policy page in the consent web view and draws in
 * the consent link color.
 */
package com.seldedex.mobile.browser;

import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.seldedex.mobile.browser.multilaser.R;

final class PrivacyPolicyLinkSpan extends ClickableSpan {
    final MainActivity activity;

    PrivacyPolicyLinkSpan(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showConsentWebView("http://docs.example/static/mobile/documents/legal/browser-pp.html");
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // This runs after super, which applies the theme's link color and underline. The color set
        // here replaces the theme's color, while the underline stays.
        paint.setColor(ContextCompat.getColor(this.activity, R.color.consent_link));
    }
}
