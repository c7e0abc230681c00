/*
 * Runnable that selects all text in the URL bar, focuses the bar, and then asks the input method
 * manager to show the soft keyboard for it.
 */
package com.seldedex.mobile.browser;

final class ShowKeyboardRunnable implements Runnable {
    final ToolbarLayoutListener host;
    ShowKeyboardRunnable(ToolbarLayoutListener host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.activity.urlBar.selectAll();
        host.activity.urlBar.requestFocus();
        host.activity.inputMethodManager.showSoftInput(host.activity.urlBar, 0);
    }
}
