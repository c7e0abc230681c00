/*
 * Single-method callback through which code asks for a URL to be opened.
 */
package com.seldedex.mobile.browser;

/**
 * Opens a URL, in a new tab when newTab is true.
 */
public interface UrlOpener {
    void openUrl(String url, boolean newTab);
}
