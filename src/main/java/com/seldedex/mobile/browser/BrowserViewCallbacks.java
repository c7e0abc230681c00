/*
 * Declares the calls a browser view makes back into its host. They cover security state, progress,
 * back and forward state, start page and toolbar visibility, search box focus, fullscreen and
 * custom views, file choosers, dialogs, interstitials, new windows and visit recording. Nothing is
 * implemented here, so each implementer decides what each call does.
 */
package com.seldedex.mobile.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.seldedex.mobile.browser.cards.CardCallbacks;
import com.seldedex.mobile.browser.cards.InterstitialView;

public interface BrowserViewCallbacks {
    void setSecurityState(int securityState);

    /**
     * Takes the arguments of WebChromeClient's onShowCustomView, including the callback to run
     * when the custom view is dismissed.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * Takes a callback for a single Uri, while onShowFileChooser takes one for a Uri array.
     */
    void openFileChooser(ValueCallback<Uri> uploadMsg);

    void setSearchCardCallbacks(CardCallbacks callbacks);

    void showLinkDialog(String url);

    void searchFromStartPage(String url, int mode);

    void saveUrlAndTitle(String url, String title);

    void setFullscreen(boolean fullscreen);

    boolean onCreateWindow(Message message);

    boolean showInterstitial(InterstitialView interstitialView, boolean constructedNew);

    void updateProgress(int progressStatus);

    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback);

    void setBackEnabled(boolean enabled);

    void recordVisit(String title, String url);

    void setForwardEnabled(boolean enabled);

    void stopRefreshing();

    void showSslWarning();

    boolean hideStartPage();

    void showStartPage();

    void closeDrawer();

    void removeInterstitial();

    boolean consumeUrlTextSet();

    boolean isIncognito();

    void requestLinkDialog();

    void onHideCustomView();

    Bitmap getDefaultVideoPoster();

    View getVideoLoadingView();

    void focusSearchBox();

    void unfocusSearchBox();

    void hideToolbar();

    void showToolbar();

}
