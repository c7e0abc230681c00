/*
 * Switches the URL bar between editing and display modes as its focus changes. Gaining focus shows
 * the full URL selected for replacement, drops the left icon, picks a mic or delete icon and opens
 * the soft keyboard. Losing focus restores the saved URL and title, both icons and the display
 * text color, then reapplies fullscreen and refresh state. The focus-click layout is visible
 * exactly while the bar has focus.
 */
package com.seldedex.mobile.browser;

import android.view.Gravity;
import android.view.View;

import com.seldedex.mobile.browser.util.UrlUtils;

final class UrlFocusChangeListener implements View.OnFocusChangeListener {
    final BrowserActivity activity;

    UrlFocusChangeListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int visibility;
        if (hasFocus) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        this.activity.focusClickLayout.setVisibility(visibility);
        // Losing focus with no current tab changes only the layout's visibility.
        if (!hasFocus && this.activity.currentTab != null) {
            // Below 100 the tab shows the idle icon and the keyboard is left alone. At 100 it gets
            // the mic icon and the keyboard is hidden.
            if (this.activity.currentTab.getProgress() < 100) {
                this.activity.showIdleIcon();
            } else {
                this.activity.showMicIcon();
                UrlUtils.hideKeyboard(this.activity.urlBar, activity.appContext);
            }

            this.activity.saveUrlAndTitle(this.activity.currentTab.getUrl(), this.activity.currentTab.getTitle());
            this.activity.urlBar.setCompoundDrawables(this.activity.leftIcon, null, this.activity.rightIcon, null);
            this.activity.urlBar.setTextColor(this.activity.urlTextColor);
            activity.setFullscreen(this.activity.userPreferences.isToolbarHidden());
            activity.updateRefreshEnabled();
            this.activity.animateSearchCardMargins();
        } else if (hasFocus) {
            this.activity.urlBar.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (this.activity.urlBar.getText().toString().isEmpty()) {
                // The icon is chosen from the text as it stands before the URL is filled in below.
                this.activity.rightIcon = this.activity.micIcon;
            } else {
                this.activity.rightIcon = this.activity.deleteIcon;
            }

            String currentUrl;
            if (this.activity.currentTab != null) {
                currentUrl = this.activity.currentTab.getUrl();
            } else {
                currentUrl = null;
            }

            String shownUrl;
            // about:blank and a null URL both count as no URL.
            if (currentUrl != null && !"about:blank".equals(currentUrl)) {
                shownUrl = currentUrl;
            } else {
                shownUrl = "";
            }

            if (!shownUrl.isEmpty() && !shownUrl.startsWith("file://")) {
                this.activity.urlBar.setText(shownUrl);
            }

            // Selecting all lets the first typed character replace the whole URL.
            this.activity.urlBar.selectAll();
            this.activity.urlBar.setTextColor(this.activity.primaryTextColor);
            this.activity.urlBar.setCompoundDrawables(null, null, this.activity.rightIcon, null);
            this.activity.inputMethodManager.showSoftInput(this.activity.urlBar, 0);
            this.activity.animateSearchCardReset();
        }
    }
}
