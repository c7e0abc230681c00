package com.seldedex.mobile.browser;

/**
 * Wraps showUrlKeyboard so it can run later, for example via View.post.
 */
final class UrlFocusRunnable implements Runnable {
    final BrowserActivity activity;

    UrlFocusRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.showUrlKeyboard(((BrowserActivity) this.activity).urlBar);
    }
}
