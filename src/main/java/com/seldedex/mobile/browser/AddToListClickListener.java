/*
 * Handles a click that accepts the current tab's host despite an SSL warning. The host joins the
 * shared SslWarningPolicy allow set, the warning is hidden, and the tab's URL is opened again.
 */
package com.seldedex.mobile.browser;

import android.view.View;

import com.seldedex.mobile.browser.ssl.SslWarningPolicy;
import com.seldedex.mobile.browser.util.UrlUtils;

final class AddToListClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    AddToListClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.currentTab != null) {
            SslWarningPolicy policy = SslWarningPolicy.getInstance(this.activity.appContext);
            String url = this.activity.currentTab.url;
            if (url != null) {
                // The host is stored in lower case, so a mixed-case host adds the same entry as
                // its lower-case form.
                policy.allowedHosts.add(UrlUtils.extractDomain(url).toLowerCase());
            }
            this.activity.hideSslWarning();
            this.activity.openUrl(this.activity.currentTab.url, false);
        }
    }
}
