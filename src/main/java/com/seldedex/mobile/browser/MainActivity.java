/*
 * Main, non-incognito browser screen built on BrowserActivity. onCreate restores saved tabs from
 * preferences, keeps the launch intent's URL or search query in pendingUrl and pendingQuery, and
 * sets pendingLoad. onResume then creates the startup tab, runs initialize() to act on the pending
 * intent's notification extras, and loads any search query. onNewIntent feeds later intents into
 * the same pending fields, so loads queued there happen in onResume. While AppConfig's
 * consentRequired flag is set and consent is not accepted, a consent page overlays the browser,
 * and the back key, the menu key and configuration changes are routed through it.
 */
package com.seldedex.mobile.browser;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.reporting.ReportingEventType;
import com.seldedex.android.support.reporting.PageViewTracker;
import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.bookmarks.BookmarkActivity;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.model.HistoryManager;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.util.UrlUtils;

import java.util.HashMap;

public class MainActivity extends BrowserActivity {

    static final String TAG = MainActivity.class.getSimpleName() ;
    /**
     * Set near the end of onCreate, after tab restore and consent page setup.
     */
    HistoryManager historyManager;
    /**
     * Stays null unless showConsentPage ran with consent pending; onBackPressed then falls through
     * to the default back handling.
     */
    WebView consentWebView;
    /**
     * URL last shown in the consent web view, kept with webViewVisible so showConsentPage can
     * reopen it after the page is re-inflated; back resets it to empty.
     */
    private String webViewUrl = "";
    /**
     * Intent whose notification extras initialize() still has to act on. initialize clears it once
     * handled, but leaves it set while consent is pending, so a later resume retries it.
     */
    private Intent pendingIntent;
    private String eulaText;
    private String privacyText;
    private LinearLayout consentMessages;
    /**
     * Reset on each onResume and set by initialize when the URL bar should take focus; onResume
     * asks for focus again after super.onResume.
     */
    private boolean searchFocusRequested;
    private boolean webViewVisible;
    /**
     * Height of layout_display before showConsentWebView enlarged it; onBackPressed restores it.
     */
    private int savedDisplayHeight;
    /**
     * True from onCreate until restored tabs replace the startup tab or onNewIntent arrives. It
     * lets a "once" startup mode load the home page only on first start, and stops initialize from
     * adding a second new tab.
     */
    private boolean skipStartupLoad = false;
    /**
     * When true, the next onResume creates a foreground tab for pendingUrl, or for the home page,
     * and then clears this flag.
     */
    private boolean pendingLoad = false;
    private String pendingUrl = null;
    /**
     * SearchManager.QUERY extra from the latest intent; onResume loads it as a search when
     * pendingUrl is null, then clears it.
     */
    private String pendingQuery = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start of the LOAD_TIME timing event sent at the end of onCreate.
        final long startTime = System.currentTimeMillis();

        // Initialize TabManager
        tabManager = TabManager.getInstance().setIncognito(false);
        tabManager.setPersistent(true);

        String textStyle = AppConfig.getInstance().getString("styles", "theme", null);
        // setTheme has to come before super.onCreate so the theme applies to the views created
        // there. Any theme value other than CustomStyle1 keeps the default.
        if (TextUtils.equals(textStyle, "CustomStyle1")) {
            setTheme(R.style.CustomStyle1);
        }
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();
        boolean restoreOnStart = userPreferences.isRestoreEnabled();
        new CacheAssetCopyTask(this, context).execute(restoreOnStart);

        tabsCreated = 0;

        String query;
        Intent intent = getIntent();
        if (intent != null) {
            // Preset to null so that an exception from getDataString leaves no URL.
            query = null;
            try {
                query = intent.getDataString();
                pendingQuery = intent.getStringExtra(SearchManager.QUERY);
            } catch (RuntimeException e) {
                // Malformed intent extras are ignored
            }

            // Local file URLs from the launch intent, other than saved pages, are refused, and the
            // tab opens as if no URL was given.
            if (query != null) {
                // If a local file is trying to be viewed, block the URL and show a message; saved
                // pages may be opened
                if(query.startsWith("file://")
                        && !intent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.LOAD_SAVED_PAGE", false)) {
                    UrlUtils.showMessage(this, getResources().getString(R.string.message_blocked_local));
                    query = null;
                }
            }
        } else {
            query = null;
        }
        // Remember the URL so that onResume can load it
        pendingUrl = query;
        // pendingLoad makes onResume open a tab even when no URL was given; skipStartupLoad marks
        // this as the first start.
        pendingLoad = true;
        skipStartupLoad = true;

        if(userPreferences.isRestoreEnabled()){
            String memory = userPreferences.sharedPreferences.getString("memory", "");
            // Clear memory string so that subsequent calls do not restore the
            // tabs that are being restored on this call
            userPreferences.putString("memory", "");

            // Also reset to -1, so a later start without a fresh save falls back to the last
            // entry.
            int openTabIndex = userPreferences.sharedPreferences.getInt("lastOpenTabIndex", -1);
            userPreferences.putInt("lastOpenTabIndex", -1);
            // Splitting an empty memory string yields one empty entry, which the length check
            // below skips.
            String[] sessionTabList = memory.split("\\|\\$\\|SEPARATOR\\|\\$\\|");
            if(openTabIndex == -1)openTabIndex = sessionTabList.length-1;
            int tabsLoaded = 0;

            for (int i = 0; i < sessionTabList.length; i++) {
                String[] tabInfo = sessionTabList[i].split(" ");    // Parse Session string to get (Tab ID, Tab URL)
                // Empty entries are dropped. So is any entry whose URL contains a space, because
                // it splits into more than two parts.
                if(sessionTabList[i].length()>0 && tabInfo.length == 2) {
                    if(i == openTabIndex){
                        // Only the selected entry loads its URL in the foreground; the others pass
                        // an empty URL and hand the saved URL to createTab as its third argument.
                        openTab(tabInfo[1], true, null, tabInfo[0]);
                    } else {
                        openTab("", false, tabInfo[1], tabInfo[0]);
                    }
                    tabsLoaded++;
                }
            }
            // Restored tabs replace the startup tab only when the intent brought no URL; otherwise
            // onResume still opens a tab for pendingUrl.
            if (query == null && tabsLoaded > 0) {
                pendingLoad = false;
                skipStartupLoad = false;
            }
        }

        showConsentPage();

        historyManager = HistoryManager.getInstance(this);

        // Measured before the analytics call, so it covers theme, tab restore and consent setup
        // but not the event dispatch.
        long loadTime = System.currentTimeMillis() - startTime;
        Context appContext = getApplicationContext();
        HashMap<String, String> metricsEventProperties = new HashMap<>();
        metricsEventProperties.put("transactionName", "LOAD_TIME");
        metricsEventProperties.put("durationInMillis", Long.toString(loadTime));
        Analytics.getInstance(appContext).trackEvent(appContext,
                ReportingEventType.TransactionTiming, metricsEventProperties);

        try {
            if (getIntent().getDataString() != null) {
                // An external intent with a URL records the tab count in closingTabIndex, taken
                // before onResume adds the tab for that URL.
                if (!getIntent().getBooleanExtra("com.seldedex.mobile.browser.intent.extra.INTERNAL", false)) {
                    closingTabIndex = tabManager.getCount();
                }
            }

            // Kept for initialize(), which onResume calls.
            pendingIntent = getIntent();
        } catch (RuntimeException e) {
            // Malformed intent extras are ignored
        }
    }

    /**
     * Creates one restored tab and tags it with its saved ID, counting it as both a startup tab
     * and a created tab. If createTab returns null the tab still counts but gets no identifier.
     */
    private synchronized void openTab(String url, boolean openInForeground, String path, String tabId) {
        // Increase the startup tab count
        UsageTracker tracker = UsageTracker.getInstance();
        tracker.incrementSessionStat("startupTabCount");
        UsageTracker.incrementCount(tracker.sessionValues, "createdTabCount", false);

        LightningView startingTab = createTab(url, openInForeground, path);
        if (startingTab != null) {
            startingTab.setIdentifier(tabId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Recorded before parsing, so the launch source is logged even when the intent is dropped
        // below.
        analyticsTracker.recordLaunchSource(intent);
        // Obtain URL from the intent and/or search query
        String url;
        boolean openNewTab;
        boolean isInternalIntent;
        boolean loadFromPreviousInstance;
        // Any RuntimeException while the intent is read drops the intent, leaving all pending
        // state untouched.
        try {
            url = intent.getDataString();

            int tabnumber = intent.getIntExtra("com.seldedex.mobile.browser.intent.extra.TAB_POSITION", -1);
            openNewTab = intent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.OPEN_NEW_TAB", false);
            isInternalIntent = intent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.INTERNAL", false);
            loadFromPreviousInstance = intent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.LOAD_SAVED_PAGE", false);

            // Intents that target a specific tab position are not handled here
            if (tabnumber != -1) {
                return;
            }
            pendingQuery = intent.getStringExtra(SearchManager.QUERY);
        } catch (RuntimeException exception) {
            return;
        }

        pendingIntent = intent;
        // Receiving a new intent ends the first start, so a "once" startup mode won't reload the
        // home page, and initialize may open new tabs again.
        skipStartupLoad = false;

        if (url != null) {
            // If a local file is trying to be viewed from an external application, block the URL and show a message
            if(!loadFromPreviousInstance && url.startsWith("file://")) {
                UrlUtils.showMessage(this, getResources().getString(R.string.message_blocked_local));
                url = null;
            }
        }
        // A load is queued for onResume when a new tab is requested or an external app sent a URL.
        // Internal intents without a new-tab request load their URL into the current tab below
        // instead.
        if (openNewTab || (url != null && !isInternalIntent)) {
            // This url will be used later in onResume.
            pendingUrl = url;
            pendingLoad = true;

            if (!isInternalIntent) {
                // Only external intents set closingTabIndex.
                closingTabIndex = tabManager.getCount();
            }
        } else {
            // An external intent without a URL clears pendingUrl and closingTabIndex. While
            // incognito tabs exist, it also returns to the incognito screen.
            if (url == null && !isInternalIntent) {
                pendingUrl = null;
                // Without a URL, return to the incognito activity while incognito tabs are active
                if (TabManager.getInstance().incognito) {
                    Intent intentincognito = BrowserActivity.newInternalIntent(getApplicationContext(),
                            IncognitoActivity.class);
                    intentincognito.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentincognito);
                }

                closingTabIndex = -1;
            } else {
                hideStartPage();

                // With no current tab the URL is dropped, not queued.
                if (currentTab != null) {
                    currentTab.loadUrl(url);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tab state is saved on every pause, after the base class has paused.
        tabManager.saveState(getApplicationContext());
    }

    @Override
    public final void recordVisit(final String title, final String url) {
        // Empty URLs, null titles and about:blank pages are never recorded.
        if (TextUtils.isEmpty(url) || title == null
                || "about:blank".equalsIgnoreCase(url)
                || "about:blank".equalsIgnoreCase(title)) {
            return;
        }
        super.recordVisit(title, url);

        final Runnable recordRunnable = new RecordVisitRunnable(
                MainActivity.this, title, url);
        // Base-class recording runs for every accepted page, but only URLs other than file: and
        // data: get the extra recording, each on a new thread of its own.
        if (!url.startsWith("file://") && !url.startsWith("data:")){
            new Thread(recordRunnable).start();
        }
    }


    @Override
    protected void onResume() {
        // A non-empty search query alone is enough to create a tab, even when pendingLoad is
        // false.
        boolean queryExists = !TextUtils.isEmpty(pendingQuery);
        if(pendingLoad || queryExists) {
            // With neither a URL nor a query, the home page is used when the startup mode is
            // "always", or "once" on first start; otherwise the tab is created with a null URL.
            if(pendingUrl == null && !queryExists) {
                String startupMode = userPreferences.getStartupMode();
                if(startupMode.equalsIgnoreCase("always") || (startupMode.equalsIgnoreCase("once") && skipStartupLoad)) {
                    pendingUrl = userPreferences.getHomeUrl();
                }
            }
            // pendingUrl is not cleared here; the query branch below tests it and skips the search
            // when a URL was given.
            createTab(pendingUrl, true, null);
            pendingLoad = false;
        }

        searchFocusRequested = false;
        // initialize runs before super.onResume, and its focus request is repeated after it.
        initialize();
        super.onResume();

        if (pendingUrl == null && queryExists) {
            // Runs after super.onResume, so the search loads into the tab just created.
            loadUrl(pendingQuery, 3);
            pendingQuery = null;
        }
        if(searchFocusRequested) {
            urlBar.requestFocus();
        }
    }

    /**
     * Acts once on pendingIntent's notification extras. They are checked in order, so only the
     * first matching extra counts, and the intent is dropped afterwards whether or not any extra
     * matched.
     */
    final void initialize() {
        if (pendingIntent == null) {
            return;
        }

        analyticsTracker.recordLaunchSource(pendingIntent);

        AppConfig configInstance =  AppConfig.getInstance();
        // While consent is pending, returns before clearing pendingIntent, so the extras are
        // handled on a resume after acceptance.
        if(configInstance.getBoolean("consentRequired")) {
            if(!userPreferences.isConsentAccepted()) {
                return;
            }
        }

        if (pendingIntent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_SEARCH", false)) {
            urlBar.requestFocus();
            searchFocusRequested = true;
        } else if (pendingIntent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_NEW_TAB", false)) {
            // On first start onResume has already opened a tab, so no second one is created.
            if(!skipStartupLoad){
                createTab(null, true, null);
            }
        } else if (pendingIntent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_INCOGNITO", false)) {
            // CLEAR_TOP brings an existing IncognitoActivity to the front and closes the
            // activities above it.
            startActivity(newOpenTabIntent(getApplicationContext(), IncognitoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (pendingIntent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_BOOKMARK", false)) {
            Intent bookmarkactivity = new Intent(getApplicationContext(), BookmarkActivity.class);
            bookmarkactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(bookmarkactivity);
        } else if (pendingIntent.getAction() != null && pendingIntent.getAction().equals(Intent.ACTION_ASSIST)) {
            // As for a new tab: a startup tab queued by onCreate is the one focused.
            if(!skipStartupLoad){
                createTab(null, true, null);
            }
            urlBar.requestFocus();
            searchFocusRequested = true;
        }
        pendingIntent = null;
    }

    @Override
    public final boolean isIncognito() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape and portrait rebuild the consent page, and they do so before
        // super.onConfigurationChanged; an undefined orientation leaves the page as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            reinflateConsentPage();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            reinflateConsentPage();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Re-inflates the consent page for the new configuration. The old page is removed first so two
     * copies never stack. showConsentPage then rewires it and reopens the web view if it was
     * showing.
     */
    private void reinflateConsentPage() {
        AppConfig configInstance =  AppConfig.getInstance();
        if(configInstance.getBoolean("consentRequired")) {
            if(!userPreferences.isConsentAccepted()) {
                FrameLayout mainBrowserLayout = (FrameLayout) findViewById(R.id.mainframe_layout);
                View view = mainBrowserLayout.findViewById(R.id.consent_page_layout);
                if (view != null){
                    mainBrowserLayout.removeView(view);
                }

                getLayoutInflater().inflate(R.layout.consent_page,  mainBrowserLayout, true);
                showConsentPage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppConfig configInstance =  AppConfig.getInstance();
        // While consent is pending, back first closes an open consent web view and restores the
        // notice. Pressed again on the notice, it declines consent and finishes the activity.
        if(configInstance.getBoolean("consentRequired")) {
            if(!userPreferences.isConsentAccepted()) {
                if (consentWebView == null) {
                    super.onBackPressed();
                }
                else if (consentWebView.getVisibility() == View.GONE) {
                    onConsentDeclined();
                }
                else {
                    consentMessages.setVisibility(View.VISIBLE);
                    consentWebView.setVisibility(View.GONE);
                    webViewVisible = false;
                    // Cleared together with webViewVisible, so a re-inflation does not reopen the
                    // web view.
                    webViewUrl = "";
                    View view = findViewById(R.id.layout_display);
                    if (view != null) {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        // Restores the height saved by showConsentWebView.
                        lp.height = savedDisplayHeight;
                        view.setLayoutParams(lp);
                        findViewById(R.id.consent_page_layout).invalidate();
                    }
                }
            }
            else {
                super.onBackPressed();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Consume the menu button while consent is required and not yet accepted
        if (keyCode == KeyEvent.KEYCODE_MENU &&
                (AppConfig.getInstance()
                        .getBoolean("consentRequired") &&
                        !BrowserPreferences.getInstance(this).isConsentAccepted())
                )
            return true;
        // Reached by every other key, and by the menu key unless consent is still pending.
        return  super.onKeyDown(keyCode, event);
    }

    // Shows the consent page while consent is required and not yet accepted.
    private void showConsentPage() {
       // Without the consent layout there is nothing to show or hide.
       View view = findViewById(R.id.consent_page_layout);
        if (view != null) {
            if (AppConfig.getInstance().getBoolean("consentRequired") && !userPreferences.isConsentAccepted()) {
                view.setVisibility(View.VISIBLE);
                PageViewTracker.trackPage(getApplicationContext(), "ConsentPage");
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                final FrameLayout mainBrowserLayout = (FrameLayout) findViewById(R.id.main_layout);
                // A click listener makes the overlay clickable, so taps on it are consumed instead
                // of reaching the browser underneath.
                view.setOnClickListener(new NoOpClickListener(this));
                view.findViewById(R.id.btn_consent_accept)
                        .setOnClickListener(new ConsentAcceptListener(this, view, mainBrowserLayout));
                view.findViewById(R.id.btn_consent_decline)
                        .setOnClickListener(new ConsentDeclineListener(this));
                eulaText = getString(R.string.consent_EULA);
                privacyText = getString(R.string.consent_PP);
                consentMessages = (LinearLayout) findViewById(R.id.consent_page_messages);
                consentWebView = (WebView) findViewById(R.id.consent_page_webview);
                TextView message = (TextView) findViewById(R.id.consent_page_noticemsg);
                message.setMovementMethod(LinkMovementMethod.getInstance());
                String messageText = String.format(getString(R.string.consent_acceptance_message),
                        eulaText, privacyText, getString(R.string.consent_logo_name));
                SpannableStringBuilder ssb = new SpannableStringBuilder(messageText);
                // Each span covers the first occurrence of the EULA or privacy text inside the
                // formatted message, so both strings have to appear in it.
                ssb.setSpan(new EulaLinkSpan(this),
                        messageText.indexOf(eulaText),
                        messageText.indexOf(eulaText) + eulaText.length(),
                        0);
                ssb.setSpan(new PrivacyPolicyLinkSpan(this),
                        messageText.indexOf(privacyText),
                        messageText.indexOf(privacyText) + privacyText.length(),
                        0);

                message.setText(ssb, TextView.BufferType.SPANNABLE);
                // After re-inflation, reopens the web view with the same URL if it was showing.
                if(webViewVisible) {
                    showConsentWebView(webViewUrl);
                }

            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps the notice text for the consent web view, enlarges layout_display to nearly the screen
     * height, and loads the URL. Does nothing when showConsentPage has not found the web view.
     */
    final void showConsentWebView(String url) {
        if(consentWebView != null) {
            consentMessages.setVisibility(View.GONE);
            consentWebView.setVisibility(View.VISIBLE);
            webViewVisible = true;
            webViewUrl = url;
            View view = findViewById(R.id.layout_display);
            if (view != null) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The previous height is kept for onBackPressed to restore.
                savedDisplayHeight = lp.height;
                // Example: heightPixels 1920 and density 2.0 give 1920 - (int) 15.0 = 1905 pixels.
                lp.height = metrics.heightPixels - (int) (30 / metrics.density);
                view.setLayoutParams(lp);
                findViewById(R.id.consent_page_layout).invalidate();
            }

            consentWebView.getSettings().setLoadWithOverviewMode(true);
            consentWebView.getSettings().setUseWideViewPort(true);
            consentWebView.setWebViewClient(new UrlOverrideWebViewClient(this));
            consentWebView.loadUrl(url);
        }
    }

    /**
     * Leaving the consent page without accepting closes the browser.
     */
    final void onConsentDeclined() {
        finish();
    }

}
