package com.seldedex.mobile.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.seldedex.mobile.browser.cards.CardCallbacks;
import com.seldedex.mobile.browser.cards.InterstitialView;

/**
 * Host-side operations a browser view calls; tab, toolbar, file chooser and fullscreen handling
 * all go through here.
 */
public interface BrowserViewCallbacks {
    void setLoadProgress(int progress);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * Single-Uri form; onShowFileChooser below takes the Uri[] form, so a host serves both.
     */
    void openFileChooser(ValueCallback<Uri> uploadMsg);

    void handleNavigationItem(CardCallbacks callbacks);

    void loadUrl(String url);

    void setTabFavicon(String url, int position);

    void saveUrlAndTitle(String url, String urlAndTitle);

    void setFullscreen(boolean fullscreen);

    boolean onCreateWindow(Message message);

    boolean addTab(InterstitialView interstitialView, boolean foreground);

    void setProgressVisible(int progressStatus);

    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback);

    void setDesktopMode(boolean enabled);

    void addBookmark(String title, String url);

    void setIncognitoMode(boolean enabled);

    void stopLoading();

    void goBack();

    boolean canGoForward();

    void goForward();

    void hideToolbar();

    void showToolbar();

    boolean isIncognito();

    boolean isTabSwitcherOpen();

    void onHideCustomView();

    void refreshToolbar();

    Bitmap getFavicon();

    View getCustomView();

    void focusSearchBox();

    void clearHistory();

    void showFindDialog();

    void updateTitle();

}
