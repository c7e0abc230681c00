package com.seldedex.mobile.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldedex.android.support.reporting.ReportingManager;
import com.seldedex.android.support.update.ActivityUpdateListener;
import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.bookmarks.AddBookmarkDialog;
import com.seldedex.mobile.browser.bookmarks.BookmarkActivity;
import com.seldedex.mobile.browser.bookmarks.BookmarkManager;
import com.seldedex.mobile.browser.bookmarks.LegacyImportRunnable;
import com.seldedex.mobile.browser.cards.CardCallbacks;
import com.seldedex.mobile.browser.cards.InterstitialCache;
import com.seldedex.mobile.browser.cards.InterstitialView;
import com.seldedex.mobile.browser.cards.StartPageTabs;
import com.seldedex.mobile.browser.cards.TabConfig;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.download.DownloadCancelClickListener;
import com.seldedex.mobile.browser.download.DownloadCompleteReceiver;
import com.seldedex.mobile.browser.download.DownloadHelper;
import com.seldedex.mobile.browser.download.DownloadSettingsClickListener;
import com.seldedex.mobile.browser.notification.SearchNotificationHelper;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.savedpages.SavedPagesActivity;
import com.seldedex.mobile.browser.settings.ManageCardsActivity;
import com.seldedex.mobile.browser.settings.SettingsActivity;
import com.seldedex.mobile.browser.speech.VoiceRecognizer;
import com.seldedex.mobile.browser.ssl.SslWarningPolicy;
import com.seldedex.mobile.browser.suggest.SuggestAdapter;
import com.seldedex.mobile.browser.suggest.SuggestionFetcher;
import com.seldedex.mobile.browser.tabs.TabCountView;
import com.seldedex.mobile.browser.tabs.TabManager;
import com.seldedex.mobile.browser.tabs.TabStack;
import com.seldedex.mobile.browser.tabs.TabSwitcherActivity;
import com.seldedex.mobile.browser.tabs.TabSwitcherFragment;
import com.seldedex.mobile.browser.updates.AppUpdateManager;
import com.seldedex.mobile.browser.util.DialogHelper;
import com.seldedex.mobile.browser.util.UrlUtils;
import com.seldedex.mobile.browser.views.AnimatedProgressBar;
import com.seldedex.mobile.browser.views.SlidingTabLayout;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the controller that tab views, the start page and the voice recognizer call back into.
 * Most UI state sits in package-private fields so that the listener classes built with this
 * activity can read and change it directly.
 */
@SuppressLint("Registered")
public class BrowserActivity extends BaseActivity implements BrowserViewCallbacks, UrlOpener, VoiceRecognizer.RecognizerResultListener {

    private static final String TAG = BrowserActivity.class.getSimpleName();

    /**
     * Ten density-independent pixels, converted once when the class loads. It is added to the
     * toolbar height when the swipe-refresh spinner is placed, so the spinner starts just below
     * the toolbar instead of under it.
     */
    private static final int SWIPE_OFFSET = UrlUtils.dpToPx(10);

    /**
     * Assigned in getLayoutId(), not in initialize(). initialize() and most later methods read it
     * without a null check, so getLayoutId() has to have run before onCreate() reaches
     * initialize().
     */
    protected BrowserPreferences userPreferences;

    /**
     * Supplied through setSearchCardCallbacks(). focusSearchBox() and unfocusSearchBox() call it
     * without a null check, so it must be set before either runs.
     */
    private CardCallbacks searchCardCallbacks;

    /**
     * create it once on load
     */
    private final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
    );

    FrameLayout mainLayout;
    LinearLayout navigationBar;
    LinearLayout toolbarLayout;
    CardView searchCard;
    LinearLayout omniboxLeft;
    LinearLayout omniboxRight;
    DrawerLayout drawerLayout;
    InputMethodManager inputMethodManager;
    VoiceRecognizer voiceRecognizer;
    /**
     * Holds the last flag set built by setSystemUiFlags(). Each call rebuilds it from the base
     * flags, so bits from an earlier call, such as the hide-navigation bits used for a custom
     * view, never carry over.
     */
    int systemUiFlags;
    Activity activity;
    Context appContext;
    Drawable leftIcon;
    Drawable deleteIcon;
    Drawable micIcon;
    Drawable rightIcon;
    AutoCompleteTextView urlBar;
    /**
     * True from onPause() until onResume(). While it is set, menu selections are swallowed and
     * handleBack() does not fall through to the default back behaviour when there is no tab.
     */
    boolean paused;
    LinearLayout focusClickLayout;
    SuggestAdapter suggestionAdapter;
    StartPageTabs omnibarController;
    protected UsageTracker analyticsTracker;
    protected AppUpdateManager updateManager;
    /**
     * The tab whose web view is attached to tabContainer. It is null before the first showTab()
     * and after closeBrowser(), which is why nearly every method checks it first.
     */
    protected LightningView currentTab;
    /**
     * Its selectedIndex is -1 when no tab is selected. closeTab() and restoreTabs() rely on that
     * value to decide between showing another tab and leaving the activity.
     */
    protected TabStack tabManager;
    private FrameLayout tabContainer;
    /**
     * Counts the tabs created by this activity instance. createTab() uses the zero case to resume
     * the web view timers only for the first tab.
     */
    protected int tabsCreated;
    private RelativeLayout sslWarningLayout;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private TabCountView tabCountView;
    ImageView modeIcon;
    private SwipeRefreshLayout swipeRefresh;
    private SlidingTabLayout slidingTabLayout;
    private UrlHandler urlHandler;
    /**
     * Counts back presses within a three-second window. onBackPressed() shows the exit tip once it
     * passes 1 and then resets it to 0.
     */
    int backPressCount;
    /**
     * Set when the last tab's close was deferred behind the confirmation snackbar. A second close
     * while it is set goes through, and any menu selection clears it.
     */
    boolean exitPending;
    private String searchHint;
    int urlTextColor;
    int primaryTextColor;
    private int actionBarHeight;
    private AnimatedProgressBar progressBar;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    private View customView;
    private TouchBlockingFrameLayout customViewContainer;
    private View videoLoadingView;
    private VideoView videoView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Orientation requested before a custom view went full screen. onHideCustomView() restores it.
     */
    private int savedOrientation;
    /**
     * The interstitial currently added to mainLayout, or null when none is shown.
     * onConfigurationChanged() re-adds it, and removeInterstitial() clears it.
     */
    private InterstitialView landingPage;
    /**
     * These three flags mirror the button states so that setButtonEnabled() runs only on a real
     * change. Because refreshVisible starts false, an initial setRefreshVisible(false) does
     * nothing and leaves the refresh button's tint as the layout defines it.
     */
    private boolean backEnabled;
    private boolean forwardEnabled;
    private boolean refreshVisible;
    private Drawable lockIcon;
    private Drawable greenLockIcon;
    private Drawable openLockIcon;
    /**
     * A one-shot marker set by saveUrlAndTitle() just before it writes the URL bar.
     * consumeUrlTextSet() returns it once and clears it.
     */
    private boolean urlTextSet = false;
    private Bitmap defaultVideoPoster;
    private int iconHighlightedColor;
    private int iconUnhighlightedColor;
    /**
     * Counts how often the mode-icon hint has been posted; setFullscreen() stops posting it after
     * five. The count lives only in memory, so a new activity instance starts again at zero.
     */
    private int modeIconShowCount;
    private int searchEngineIndex;
    final int sdkVersion = Build.VERSION.SDK_INT;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * The domain of the configured search URL, or a fixed fallback when that domain is missing or
     * empty. saveUrlAndTitle() compares page domains against it to show the search hint instead of
     * the home site's address.
     */
    private String homeDomain;
    private View navigationShadow;
    /**
     * -1 means no close is in progress. closeTab() skips the last-tab confirmation when it holds
     * another value, and finishes the activity when it reaches or passes the tab count.
     */
    protected int closingTabIndex = -1;

    /**
     * Stops the current page while it is loading, otherwise clears the URL bar.
     */
    final void stopLoadingOrClearUrl() {
        // A progress below 100 means the page is still loading. For example, at 40 the load is
        // stopped, while at 100 the URL bar is emptied instead.
        if (currentTab != null) {
            if (currentTab.getProgress() < 100) {
                currentTab.stop();
            } else {
                urlBar.setText("");
            }
        }
    }

    /**
     * handleBack() is reached only when the tab has history, so its branch that closes the tab is
     * never taken from here.
     */
    final void goBackIfPossible() {
        if (currentTab != null && currentTab.canGoBack()) {
            handleBack();
        }
    }

    /**
     * A threshold of 1 makes the drop-down appear after the first typed character, and select-all
     * on focus lets a new query replace the displayed title in one keystroke.
     */
    final void setupSearchSuggestions(AutoCompleteTextView view) {
        view.setThreshold(1);
        view.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnItemClickListener(new SuggestionClickListener(this, view));
        view.setSelectAllOnFocus(true);
        // The URL bar does not wait for the start page's search card to set the suggestion server.
        SuggestionFetcher.setBaseUrl(AppConfig.getInstance().getSuggestUrl());
        // The adapter gets the incognito flag of this activity. onPause() unregisters its receiver
        // through LocalBroadcastManager, and onResume() registers it again on a background thread.
        suggestionAdapter = new SuggestAdapter(appContext, false, isIncognito());
        view.setAdapter(suggestionAdapter);
    }

    /**
     * Searches the current page for the given text and shows the find-in-page bar.
     */
    final void showFindInPageBar(String text) {
        // The search runs before the bar is shown. The bar's button listeners are rebuilt on each
        // call, so they always refer to the bar found here.
        if (currentTab != null) {
            currentTab.find(text);
        }
        // The query label is filled from a format string with the searched text as its argument.
        View searchBar = findViewById(com.seldedex.mobile.browser.multilaser.R.id.search_bar);
        searchBar.setVisibility(View.VISIBLE);
        ((TextView) findViewById(com.seldedex.mobile.browser.multilaser.R.id.search_query))
                .setText(getString(com.seldedex.mobile.browser.multilaser.R.string.search_interface_text, text));
        ((ImageButton) findViewById(com.seldedex.mobile.browser.multilaser.R.id.button_next))
                .setOnClickListener(new FindNextClickListener(this));
        ((ImageButton) findViewById(com.seldedex.mobile.browser.multilaser.R.id.button_back))
                .setOnClickListener(new FindPreviousClickListener(this));
        ((ImageButton) findViewById(com.seldedex.mobile.browser.multilaser.R.id.button_quit))
                .setOnClickListener(new FindCloseClickListener(this, searchBar));
    }

    /**
     * Moving forward only happens when the web view reports forward history, so an empty forward
     * list leaves the start page as it is.
     */
    final void goForwardIfPossible() {
        if (currentTab != null && currentTab.canGoForward()) {
            currentTab.goForward();
            // hideStartPage() hides the start page once the tab has moved forward.
            hideStartPage();
        }
    }

    final void reloadCurrentTab() {
        if (currentTab != null) {
            currentTab.reload();
        }
    }

    /**
     * Writes 1 for incognito and 0 otherwise under "tabSwitcherCurrentPosition" in the "settings"
     * preferences before starting the switcher, so the value is in place when the switcher starts.
     * The same flag is also passed as an intent extra.
     */
    final void openTabSwitcher() {
        Intent intent = new Intent(appContext, TabSwitcherActivity.class);
        getSharedPreferences("settings", 0).edit()
                .putInt("tabSwitcherCurrentPosition", isIncognito() ? 1 : 0)
                .apply();
        intent.putExtra("isIncognito", isIncognito());
        startActivity(intent);
    }

    /**
     * Builds a 250 ms decelerating animation from the widths of the two omnibox side columns and
     * the card's current left and right margins. If any of the three views is missing from the
     * inflated layout, nothing happens.
     */
    final void animateSearchCardMargins() {
        if (omniboxLeft != null && omniboxRight != null && searchCard != null) {
            float leftWidth = UrlUtils.getViewWidth(omniboxLeft);
            float rightWidth = UrlUtils.getViewWidth(omniboxRight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchCard.getLayoutParams();
            float leftMargin = layoutParams.leftMargin;
            float rightMargin = layoutParams.rightMargin;
            Animation animation = new SlideMarginAnimation(this, leftWidth, rightWidth, layoutParams, leftMargin, rightMargin);
            animation.setDuration(250L);
            animation.setInterpolator(new DecelerateInterpolator());
            searchCard.startAnimation(animation);
        }
    }

    /**
     * Same as the margin animation, but SlideAnimation receives only the side widths and the
     * layout params, not the current margins.
     */
    final void animateSearchCardReset() {
        if (omniboxLeft != null && omniboxRight != null && searchCard != null) {
            float leftWidth = UrlUtils.getViewWidth(omniboxLeft);
            float rightWidth = UrlUtils.getViewWidth(omniboxRight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchCard.getLayoutParams();
            Animation animation = new SlideAnimation(this, leftWidth, rightWidth, layoutParams);
            animation.setDuration(250L);
            animation.setInterpolator(new DecelerateInterpolator());
            searchCard.startAnimation(animation);
        }
    }

    /**
     * initialize() runs straight after the base class sets up the activity, and the launching
     * intent is then passed to the tracker as the launch source.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        analyticsTracker = UsageTracker.getInstance();
        analyticsTracker.recordLaunchSource(getIntent());
    }

    /**
     * Attached on every start and removed in onStop(), so the listener never stays registered
     * twice. It depends on initialize() having created both swipeRefresh and scrollListener.
     */
    @Override
    protected void onStart() {
        super.onStart();
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    /**
     * Stopping counts as a navigation source, which removes any interstitial before the activity
     * leaves the screen.
     */
    @Override
    protected void onStop() {
        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        dispatchNavigationSource(NavigationSource.ACTION_STOP);
        super.onStop();
    }

    /**
     * Identifier for the layout to be used for the activity.
     *
     * @return An integer resource identifier for a layout.
     */
    @Override
    public final int getLayoutId() {
        // Loads the preferences here so the consent check can read them. When the configuration
        // sets "consentRequired" and the user has not yet accepted, the mainframe layout is used;
        // otherwise activity_main is used.
        userPreferences = BrowserPreferences.getInstance(getApplicationContext());
        if (AppConfig.getInstance().getBoolean("consentRequired")
                && !userPreferences.isConsentAccepted()) {
            return com.seldedex.mobile.browser.multilaser.R.layout.mainframe;
        } else {
            return com.seldedex.mobile.browser.multilaser.R.layout.activity_main;
        }
    }

    /**
     * Stores the callbacks that are notified when the toolbar margins change.
     *
     * @param callback the callback interface.
     */
    @Override
    public final void setSearchCardCallbacks(CardCallbacks callback) {
        // Replaces any earlier callback. Only one listener is kept.
        searchCardCallbacks = callback;
    }

    /**
     * Returning false tells the base activity that this screen manages its own toolbar layout.
     */
    @Override
    public final boolean usesToolbar() {
        return false;
    }

    /**
     * The bookmark screen learns through an extra whether to work in incognito mode.
     */
    final void openBookmarks() {
        final Intent bookmarksActivity = new Intent(BrowserActivity.this, BookmarkActivity.class);
        // Add the parameter indicating whether the current tab is
        // incognito
        bookmarksActivity.putExtra("com.seldedex.mobile.browser.bookmarks.intent.extra.IS_INCOGNITO",
                isIncognito());
        startActivity(bookmarksActivity);
    }

    /**
     * Sets up the views, icons, listeners and preferences of the activity.
     */
    private synchronized void initialize() {
        // Reads the theme attributes into one reused TypedValue. obtainStyledAttributes() takes
        // typedValue.resourceId, which at that point holds the result of the last
        // resolveAttribute() call, and actionBarHeight falls back to -1 when actionBarSize is
        // absent.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        primaryTextColor = DialogHelper.DialogStyler.getThemeColor(this, com.seldedex.mobile.browser.multilaser.R.attr.primaryTextColor);
        theme.resolveAttribute(com.seldedex.mobile.browser.multilaser.R.attr.iconHighlightedColor, typedValue, true);
        iconHighlightedColor = typedValue.data;
        theme.resolveAttribute(com.seldedex.mobile.browser.multilaser.R.attr.iconUnhighlightedColor, typedValue, true);
        iconUnhighlightedColor = typedValue.data;
        int[] textSizeAttr = new int[]{com.seldedex.mobile.browser.multilaser.R.attr.actionBarSize};
        TypedArray a = obtainStyledAttributes(typedValue.resourceId, textSizeAttr);
        actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        // bind the application domain
        String searchUrl = AppConfig.getInstance().getSearchUrl();
        // The domain comes from the configured search URL. A null URL, or a domain that extracts
        // as null or empty, leaves the fixed fallback in place.
        if (searchUrl != null) {
            homeDomain = UrlUtils.extractDomain(searchUrl);
        }
        if (homeDomain == null || homeDomain.isEmpty()) {
            homeDomain = "mysearch.com";
        }
        // Initialize the variables
        appContext = this;
        // The search notification is shown on every creation of this activity.
        SearchNotificationHelper.showSearchNotification(this);
        updateManager = AppUpdateManager.getInstance(this);
        // A default homepage is written only when none is stored. "useHomepage", however, is
        // overwritten from the configuration on every start, with "never" as the fallback.
        if (userPreferences.getHomeUrl() == null) {
            userPreferences.putString("home", AppConfig.getInstance().getDefaultHomepage());
        }
        userPreferences.putString("useHomepage", AppConfig.getInstance().getString("homepage", "useHomepage", "never"));

        // Each import is guarded by its own preference flag, so it runs once per installation.
        BookmarkManager bookmarkDb = BookmarkManager.getInstance(this);
        if (!userPreferences.sharedPreferences.getBoolean("oldBookmarksImported", false)) {
            /* Import old bookmarks on a background thread */
            new Thread(new LegacyImportRunnable(bookmarkDb)).start();
            // The flag is written right after the thread starts, not after the import finishes, so
            // an import that fails is not attempted again.
            userPreferences.putBoolean("oldBookmarksImported", true);
        }
        if (!userPreferences.sharedPreferences.getBoolean("cfgBookmarksImported", false)) {
            bookmarkDb.syncFromConfigAsync();
            userPreferences.putBoolean("cfgBookmarksImported", true);
        }

        activity = this;

        // Created here so requestLinkDialog() can obtain messages from it. requestLinkDialog()
        // rebuilds it if it is null.
        urlHandler = new UrlHandler(this);
        // Swipe-to-refresh starts disabled; updateRefreshEnabled() turns it on only when the page
        // is at its top and the toolbar is showing.
        swipeRefresh = (SwipeRefreshLayout) findViewById(com.seldedex.mobile.browser.multilaser.R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new RefreshListener());
        swipeRefresh.setOnTouchListener(new ContentTouchListener());
        swipeRefresh.setEnabled(false);
        mainLayout = (FrameLayout) findViewById(com.seldedex.mobile.browser.multilaser.R.id.main_layout);
        tabContainer = (FrameLayout) findViewById(com.seldedex.mobile.browser.multilaser.R.id.tab_container);
        progressBar = (AnimatedProgressBar) findViewById(com.seldedex.mobile.browser.multilaser.R.id.progress_view);
        toolbarLayout = (LinearLayout) findViewById(com.seldedex.mobile.browser.multilaser.R.id.toolbar_layout);
        searchCard = (CardView) findViewById(com.seldedex.mobile.browser.multilaser.R.id.omnibar_search_card);
        omniboxLeft = (LinearLayout) findViewById(com.seldedex.mobile.browser.multilaser.R.id.omnibar_left);
        omniboxRight = (LinearLayout) findViewById(com.seldedex.mobile.browser.multilaser.R.id.omnibar_right);
        navigationBar = (LinearLayout) findViewById(com.seldedex.mobile.browser.multilaser.R.id.navigation_bar);
        navigationShadow = findViewById(com.seldedex.mobile.browser.multilaser.R.id.navigation_shadow);

        // Each toolbar action view may be absent from the inflated layout, so a listener is
        // attached only to the views that exist.
        backButton = (ImageView) findViewById(com.seldedex.mobile.browser.multilaser.R.id.browser_action_back);
        if (backButton != null) {
            backButton.setOnClickListener(new BackButtonListener(this));
        }
        forwardButton = (ImageView) findViewById(com.seldedex.mobile.browser.multilaser.R.id.browser_action_forward);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(new ForwardClickListener(this));
        }
        View startpageAction = findViewById(com.seldedex.mobile.browser.multilaser.R.id.browser_action_startpage);
        if (startpageAction != null) {
            startpageAction.setOnClickListener(new NewSpeedDialClickListener(this));
        }
        View settingsAction = findViewById(com.seldedex.mobile.browser.multilaser.R.id.browser_action_settings);
        if (settingsAction != null) {
            settingsAction.setOnClickListener(new SettingsClickListener(this));
        }
        View bookmarksAction = findViewById(com.seldedex.mobile.browser.multilaser.R.id.browser_action_bookmarks);
        if (bookmarksAction != null) {
            bookmarksAction.setOnClickListener(new BookmarksClickListener(this));
        }
        View histActionView = findViewById(com.seldedex.mobile.browser.multilaser.R.id.browser_action_history);
        if (histActionView != null) {
            histActionView.setOnClickListener(new HistoryClickListener(this));
        }
        refreshButton = (ImageView) findViewById(com.seldedex.mobile.browser.multilaser.R.id.browser_action_refresh);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new RefreshClickListener(this));
        }
        tabCountView = (TabCountView) findViewById(com.seldedex.mobile.browser.multilaser.R.id.browser_action_tab_count);
        if (tabCountView != null) {
            tabCountView.setOnClickListener(new TabSwitcherClickListener(this));
        }
        ImageView overflowToolbarView = (ImageView) findViewById(com.seldedex.mobile.browser.multilaser.R.id.drawer_overflow_menu);
        if (overflowToolbarView != null) {
            overflowToolbarView.setOnClickListener(new DrawerMenuClickListener(this));
        }

        // The tab switcher drawer is wired only when both the drawer layout and the switcher
        // fragment exist, and the fragment learns the incognito mode before the toggle is
        // registered.
        drawerLayout = (DrawerLayout) findViewById(com.seldedex.mobile.browser.multilaser.R.id.drawer_layout);
        if (drawerLayout != null) {
            TabSwitcherFragment fragment = (TabSwitcherFragment) getSupportFragmentManager()
                    .findFragmentById(com.seldedex.mobile.browser.multilaser.R.id.tab_switcher_fragment);
            if (fragment != null) {
                TabSwitcherDrawerToggle tabDrawerToggle = new TabSwitcherDrawerToggle(this, this, drawerLayout, fragment);
                fragment.setIncognitoMode(isIncognito());
                drawerLayout.setDrawerListener(tabDrawerToggle);
            }
        }
        // speed dial tab layout decorator
        omnibarController = new StartPageTabs(this, isIncognito());
        // The sliding tab strip comes from the start page controller. focusSearchBox() uses its
        // height to shift the layout.
        slidingTabLayout = omnibarController.tabLayout;

        // The support action bar is hidden because the custom toolbar layout replaces it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.hide();
        }

        // Omnibox icons are 30 dp squares and lock icons 20 dp squares. The bounds must be set
        // because setCompoundDrawables() draws at whatever bounds the drawable already has.
        int iconSize = UrlUtils.dpToPx(30);
        int lockSize = UrlUtils.dpToPx(20);
        deleteIcon = ContextCompat.getDrawable(this, com.seldedex.mobile.browser.multilaser.R.drawable.ic_action_delete);
        if (deleteIcon != null) {
            deleteIcon.setBounds(0, 0, iconSize, iconSize);
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the same resource.
            deleteIcon.mutate().setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_IN);
        }
        micIcon = ContextCompat.getDrawable(this, com.seldedex.mobile.browser.multilaser.R.drawable.mic_icon);
        if (micIcon != null) {
            micIcon.setBounds(0, 0, iconSize, iconSize);
            micIcon.mutate().setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_IN);
        }
        // secure icon
        lockIcon = ContextCompat.getDrawable(this, com.seldedex.mobile.browser.multilaser.R.drawable.ic_lock_outline_black_48dp);
        if (lockIcon != null) {
            lockIcon.setBounds(0, 0, lockSize, lockSize);
            lockIcon.mutate().setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_IN);
        }
        // super secure icon
        greenLockIcon = ContextCompat.getDrawable(this, com.seldedex.mobile.browser.multilaser.R.drawable.ic_lock_white_48dp);
        if (greenLockIcon != null) {
            greenLockIcon.setBounds(0, 0, lockSize, lockSize);
            // The green lock and the open lock use MULTIPLY instead of SRC_IN, so the icon's own
            // shading is kept under the tint colour.
            greenLockIcon.mutate().setColorFilter(ContextCompat.getColor(this, com.seldedex.mobile.browser.multilaser.R.color.ssl_green), PorterDuff.Mode.MULTIPLY);
        }
        // insecure icon
        openLockIcon = ContextCompat.getDrawable(this, com.seldedex.mobile.browser.multilaser.R.drawable.ic_lock_open_white_48dp);
        if (openLockIcon != null) {
            openLockIcon.mutate().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
            openLockIcon.setBounds(0, 0, lockSize, lockSize);
        }

        // Without speech recognition, micIcon is replaced by a search icon, so every later "show
        // mic" call displays that icon instead.
        boolean voice = VoiceRecognizer.isAvailable(this);

        if (!voice) {
            Drawable drawable = ContextCompat.getDrawable(this, com.seldedex.mobile.browser.multilaser.R.drawable.ic_search);
            if (drawable != null) {
                drawable.setBounds(0, 0, iconSize, iconSize);
                drawable.mutate().setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_IN);
            }
            micIcon = drawable;
        }
        // load the focus action button
        focusClickLayout = (LinearLayout) findViewById(com.seldedex.mobile.browser.multilaser.R.id.focus_click_layout);
        // The focus overlay starts hidden; its listener is attached here so it works as soon as
        // another part of the screen makes it visible.
        focusClickLayout.setOnClickListener(new FocusClickListener(this));
        focusClickLayout.setVisibility(View.GONE);

        // set the right drawable, it should show idle state drawable (mic icon)
        rightIcon = micIcon;

        // The mode icon appears only while the toolbar is hidden, as setFullscreen() controls.
        modeIcon = (ImageView) findViewById(com.seldedex.mobile.browser.multilaser.R.id.mode_icon);
        modeIcon.setOnClickListener(new ModeIconClickListener(this));

        // The URL bar starts with only the right-hand icon. The left-hand lock icon is added by
        // setSecurityState() once a tab reports its state.
        urlBar = (AutoCompleteTextView) findViewById(com.seldedex.mobile.browser.multilaser.R.id.search);
        urlBar.setCompoundDrawables(null, null, rightIcon, null);
        urlBar.setOnKeyListener(new SearchKeyListener(this));
        urlBar.setOnFocusChangeListener(new UrlFocusChangeListener(this));
        urlBar.setOnEditorActionListener(new UrlEditorActionListener(this));
        urlBar.setOnTouchListener(new SearchBoxTouchListener(this, voice));
        urlBar.addTextChangedListener(new UrlTextWatcher(this));

        // Kept for the listener classes, which show or hide the soft keyboard through it.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Thread backgroundThread = new Thread(new SuggestionSetupRunnable(this));
        backgroundThread.run();
        updateCookieSettings();

        // The favicon database is opened only below KitKat, in a private "icons" directory.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        }

        // initialize search hint
        searchHint = getString(com.seldedex.mobile.browser.multilaser.R.string.search_text);
        // Watches layout changes of the main layout, so keyboard visibility can be inferred from
        // its size.
        ViewTreeObserver observer = mainLayout.getViewTreeObserver();
        KeyboardVisibilityListener listener = new KeyboardVisibilityListener(this, mainLayout);
        observer.addOnGlobalLayoutListener(listener);
        // Only created here; onStart() attaches it and onStop() detaches it.
        scrollListener = new ScrollChangedListener(this);
        // No tab exists yet at this point, so only the cache and cookie clearing can apply.
        applyPrivacySettings();
    }

    /**
     * Callback function to handle the result of a permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Request code 1 belongs to voice input, 2 to a pending download and 3 to location. Each
        // returned permission is handled on its own, so a grant and a denial in the same result
        // both act.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (voiceRecognizer == null) {
                            voiceRecognizer = new VoiceRecognizer(this);
                        }
                        voiceRecognizer.startListening();
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Passing false means the snackbar appears only when the system would no
                        // longer show its own rationale, which is the case once the user has
                        // chosen not to be asked again.
                        showPermissionRationale(permissions[i], com.seldedex.mobile.browser.multilaser.R.string.record_audio_permission_rationale, false);
                    }
                }
                break;

            case 2:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        DownloadHelper.getInstance().startPendingDownload(activity);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Storage denials always show the snackbar, since the pending download
                        // cannot go ahead without it.
                        showPermissionRationale(permissions[i], com.seldedex.mobile.browser.multilaser.R.string.external_storage_permission_rationale, true);
                    }
                }
                break;
            case 3:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        currentTab.enableLocation();
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showPermissionRationale(permissions[i], com.seldedex.mobile.browser.multilaser.R.string.location_permission_rationale, false);
                    }
                }
                break;
            default:
                // Other permission result
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showPermissionRationale(String permission, int rationaleText, boolean showRationale) {
        // Should we show an explanation?
        if (showRationale || !shouldShowRequestPermissionRationale(permission)) {
            // The snackbar's action opens the settings through OpenSettingsClickListener, so the
            // user can grant the permission there.
            Snackbar snackbar = Snackbar.make(mainLayout,
                    getResources().getString(rationaleText),
                    Snackbar.LENGTH_LONG);
            snackbar.setAction(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.settings),
                    new OpenSettingsClickListener(this));
            snackbar.show();
        }
    }

    /**
     * Toggles the enabled status of the refresh layout.
     */
    final void updateRefreshEnabled() {
        // Refresh is allowed only when all three hold: the web view is scrolled to the top, the
        // toolbar is shown, and the content is taller than the view. For example, scrollY 0,
        // content height 2000 and view height 1500 enable it, while a content height of 1200
        // disables it.
        if (currentTab == null || currentTab.webView == null) {
            // Tab is not ready yet. Do nothing for now.
        } else if (currentTab.webView.getScrollY() == 0 && isToolbarShown()
                && currentTab.webView.getContentHeight() > currentTab.webView.getHeight()) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * The saved state is stored under the tab's id in the shared tab store. Tabs with no web view
     * are skipped.
     */
    final void saveCurrentTabState() {
        if (currentTab != null && currentTab.webView != null) {
            TabManager.getInstance().tabStore.save(currentTab.tabId, currentTab.saveState());
        }
    }

    /**
     * Stops the refreshing indicator of the swipe to refresh layout.
     */
    @Override
    public final void stopRefreshing() {
        // Called by tabs when a reload finishes; the null check covers calls that arrive before
        // initialize() has run.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Updates the URL bar lock icon and text color for the given security state.
     */
    @Override
    public final void setSecurityState(int securityState) {

        // -1 clears the lock. 0 shows the plain lock, 1 the green lock with green text, 2 the open
        // lock, and 3 the open lock with red text. Any other value keeps the previous icon and
        // colour but still re-applies them.
        switch (securityState) {
            case -1:
                leftIcon = null;
                urlTextColor = primaryTextColor;
                break;
            case 0:
                leftIcon = lockIcon;
                urlTextColor = primaryTextColor;
                break;
            case 1:
                leftIcon = greenLockIcon;
                urlTextColor = ContextCompat.getColor(this, com.seldedex.mobile.browser.multilaser.R.color.ssl_green);
                break;
            case 2:
                leftIcon = openLockIcon;
                urlTextColor = primaryTextColor;
                break;
            case 3:
                leftIcon = openLockIcon;
                urlTextColor = Color.RED;
                break;
            default:
                break;
        }

        // The right-hand icon is preserved, so a security change never replaces the mic or delete
        // icon.
        urlBar.setCompoundDrawables(leftIcon, null, rightIcon, null);
        urlBar.setTextColor(urlTextColor);
    }

    /**
     * System UI flags are applied again on every focus change, so full screen matches whether a
     * custom video view is currently showing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //check for WebView video state
        if (customView == null) {
            setSystemUiFlags(userPreferences.shouldUseFullscreen(), false);
        } else {
            setSystemUiFlags(true, true);
        }
    }

    /**
     * Update cookie preference
     */
    private void updateCookieSettings() {
        CookieManager manager = CookieManager.getInstance();

        // Below Lollipop a CookieSyncManager has to exist before CookieManager settings are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }

        // Incognito and regular browsing each have their own cookie preference, and the one
        // matching this activity is applied.
        if (isIncognito()) {
            manager.setAcceptCookie(userPreferences.isIncognitoCookiesAllowed());
        } else {
            manager.setAcceptCookie(userPreferences.isCookiesAllowed());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter only triggers a load while the URL bar has focus, and then uses mode 0,
                // which loadUrl() counts as typed input. In both cases the event still goes to the
                // superclass.
                if (!urlBar.hasFocus()) {
                    ret = super.onKeyDown(keyCode, event);
                } else {
                    UrlUtils.hideKeyboard(urlBar, appContext);
                    loadUrl(urlBar.getText().toString(), 0);
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The incognito item is looked up without a null check, so it must be present whenever the
        // new-tab item is. Both are disabled at exactly 25 tabs, the same limit createTab()
        // enforces.
        MenuItem plusTab = menu.findItem(com.seldedex.mobile.browser.multilaser.R.id.action_new_tab);
        if (plusTab != null) {
            int tabCount = TabManager.getInstance().getCount();
            boolean maxTabsReached = tabCount == 25;
            // No new tabs once the tab limit is reached
            plusTab.setEnabled(!maxTabsReached);
            menu.findItem(com.seldedex.mobile.browser.multilaser.R.id.action_incognito).setEnabled(!maxTabsReached);
        }

        // True when web content is showing and the page is not the history page. Share, copy,
        // bookmark and find are visible only in that case, while manage cards is visible only in
        // the opposite case.
        boolean legacy = omnibarController.isHidden()
                && !(currentTab != null
                && currentTab.getUrl().endsWith("history.html"));

        MenuItem share = menu.findItem(com.seldedex.mobile.browser.multilaser.R.id.action_share);
        if (share != null) {
            share.setVisible(legacy);
        }

        MenuItem copy = menu.findItem(com.seldedex.mobile.browser.multilaser.R.id.action_copy);
        if (copy != null) {
            copy.setVisible(legacy);
        }

        MenuItem bookmark = menu.findItem(com.seldedex.mobile.browser.multilaser.R.id.action_add_bookmark);
        if (bookmark != null) {
            bookmark.setVisible(legacy);
        }

        MenuItem find = menu.findItem(com.seldedex.mobile.browser.multilaser.R.id.action_find);
        if (find != null) {
            find.setVisible(legacy);
        }

        MenuItem manage = menu.findItem(com.seldedex.mobile.browser.multilaser.R.id.action_manage_cards);
        if (manage != null) {
            manage.setVisible(!legacy);
        }

        // Saved pages need KitKat or newer, both for viewing and for saving.
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // Saved pages
        MenuItem saveAsPdf = menu.findItem(com.seldedex.mobile.browser.multilaser.R.id.action_view_savedpages);
        if (saveAsPdf != null) {
            saveAsPdf.setVisible(isKitKat);
        }

        // Save Webpage
        MenuItem savePageItem = menu.findItem(com.seldedex.mobile.browser.multilaser.R.id.action_savepage);
        // Saving also requires web content that has fully loaded and is not a file URL. A tab at
        // 80% progress therefore hides the item.
        if (savePageItem != null && currentTab != null) {
            boolean urlErrorPage = URLUtil.isFileUrl(currentTab.getUrl());
            boolean isLoading = currentTab.getProgress() < 100;
            savePageItem.setVisible(isKitKat && legacy && !isLoading && !urlErrorPage);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selections made while paused are consumed and do nothing.
        if (paused) {
            return true;
        }
        // Opening a menu hides the SSL warning and any interstitial. Clearing exitPending means a
        // later last-tab close asks for confirmation again.
        dispatchNavigationSource(NavigationSource.ACTION_MENU);
        exitPending = false;
        switch (item.getItemId()) {
            case com.seldedex.mobile.browser.multilaser.R.id.action_share: {
                // Each case bumps its own overflow-menu counter before acting. onPause() writes
                // these counters to preferences.
                UsageTracker.getInstance().incrementOverflowMenuCount("shc");
                if (currentTab != null && !currentTab.getUrl().isEmpty()) {
                    UrlUtils.shareUrl(activity, currentTab.getUrl(), currentTab.getTitle());
                }
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_bookmarks: {
                UsageTracker.getInstance().incrementOverflowMenuCount("bc");
                openBookmarks();
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_copy: {
                UsageTracker.getInstance().incrementOverflowMenuCount("clc");
                if (currentTab != null && !currentTab.getUrl().isEmpty()
                        && !currentTab.getUrl().startsWith("file://")) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("label", currentTab.getUrl()));
                    UrlUtils.showMessage(appContext,
                            appContext.getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.message_link_copied));
                }
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_savepage: {
                UsageTracker.getInstance().incrementOverflowMenuCount("spc");
                // Get URL.
                if (currentTab != null && !TextUtils.isEmpty(currentTab.getUrl())) {
                    final String url = currentTab.getUrl();

                    // The page is saved on the io scheduler and the result is handled on the main
                    // thread. The URL is captured first, so a navigation during the save does not
                    // change the page that gets saved.
                    Observable.create(new SavePageOnSubscribe(this, url))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SavePageAction(this, url));
                }
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_view_savedpages: {
                UsageTracker.getInstance().incrementOverflowMenuCount("vspc");
                final Intent savedPagesActivity = new Intent(BrowserActivity.this, SavedPagesActivity.class);
                savedPagesActivity.putExtra("com.seldedex.mobile.browser.savedpages.intent.extra.IS_INCOGNITO",
                        isIncognito());
                startActivity(savedPagesActivity);
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_find: {
                UsageTracker.getInstance().incrementOverflowMenuCount("fipc");
                // The dialog reads the text field through FindDialogSubmitListener. The editor
                // action listener is attached only if the field actually took focus, and the show
                // listener is attached before show() is called.
                final AlertDialog.Builder find = new AlertDialog.Builder(activity);
                find.setTitle(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.action_find));
                final View dialogLayout = getLayoutInflater().inflate(com.seldedex.mobile.browser.multilaser.R.layout.find_in_page, null);
                final EditText findText = (EditText) dialogLayout.findViewById(com.seldedex.mobile.browser.multilaser.R.id.find_in_page_text);
                find.setView(dialogLayout);
                find.setPositiveButton(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.action_find_hint),
                        new FindDialogSubmitListener(this, findText));
                final AlertDialog findDialog = find.create();
                if (findText.requestFocus()) {
                    findText.setOnEditorActionListener(new FindDialogEditorActionListener(this, findText, findDialog));
                }
                findDialog.setOnShowListener(new FindDialogShowListener(this, findText));
                findDialog.show();
                DialogHelper.DialogStyler.style(activity, findDialog);
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_add_bookmark: {
                UsageTracker.getInstance().incrementOverflowMenuCount("abc");
                if (currentTab != null
                        && !currentTab.getUrl().startsWith("file://")
                        && !currentTab.getUrl().startsWith("about:")) {
                    // user can't bookmark about: pages
                    AddBookmarkDialog bookmarkDialog = AddBookmarkDialog.newInstance();
                    Bundle toProps = new Bundle();
                    toProps.putString("pref_bookmark_url", currentTab.getUrl());
                    toProps.putString("pref_bookmark_title", currentTab.getTitle());
                    bookmarkDialog.setArguments(toProps);
                    bookmarkDialog.show(getFragmentManager(), null);
                }
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_settings: {
                UsageTracker.getInstance().incrementOverflowMenuCount("sc");
                Intent navIntent = new Intent(this, SettingsActivity.class);
                startActivity(navIntent);
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_downloads: {
                UsageTracker.getInstance().incrementSessionStat("dpvc");
                UsageTracker.getInstance().incrementOverflowMenuCount("dc");
                DownloadHelper dh = DownloadHelper.getInstance();
                // Only when no activity can handle the system downloads view does the dialog
                // appear, offering the download settings or cancel.
                Intent downloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                if (downloadIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(downloadIntent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.enable_downloads_settings));
                    builder.setPositiveButton(
                            getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.action_ok),
                            new DownloadSettingsClickListener(dh, this));
                    builder.setNegativeButton(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.cancel),
                            new DownloadCancelClickListener(dh));
                    AlertDialog alert = builder.create();
                    alert.show();
                    DialogHelper.DialogStyler.style(this, alert);
                }
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_new_tab: {
                UsageTracker.getInstance().incrementOverflowMenuCount("ntc");
                // The start page's default tab is selected first, so the new tab opens on it. The
                // intent carries the extras that ask for a new tab.
                omnibarController.selectDefaultTab(true);
                startActivity(newOpenTabIntent(this, MainActivity.class));
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_manage_cards: {
                UsageTracker.getInstance().incrementOverflowMenuCount("mcc");
                final Intent settings = new Intent(this, ManageCardsActivity.class);
                settings.putExtra("tabName", "speedDial");
                startActivity(settings);
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_incognito: {
                UsageTracker.getInstance().incrementOverflowMenuCount("nitc");
                omnibarController.selectDefaultTab(true);
                startActivity(newOpenTabIntent(this, IncognitoActivity.class));
                return true;
            }
            case com.seldedex.mobile.browser.multilaser.R.id.action_history: {
                UsageTracker.getInstance().incrementOverflowMenuCount("hc");
                openHistory();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the first voice recognition match.
     *
     * @param result a list of recognizer matches
     */
    @Override
    public final void onVoiceMatches(final ArrayList<String> result) {
        // An empty match list is ignored. Otherwise the first match is put in the URL bar and
        // loaded with mode 2, which counts as a voice search.
        if (!result.isEmpty()) {
            urlBar.setText(result.get(0));
            loadUrl(urlBar.getText().toString(), 2);
            if (currentTab != null) {
                currentTab.updateUrlBar();
            }
            showMicIcon();
            UrlUtils.hideKeyboard(urlBar, appContext);
        }
    }

    /**
     * Makes the given tab the current one and puts its web view on screen.
     *
     * @param view the Lightning View to show.
     */
    private synchronized void showTab(LightningView view) {
        // Refuses tabs with no web view. The old tab is deactivated and its web view paused and
        // detached before the new one is attached, so only one web view is ever in the container.
        if (view == null || view.webView == null) {
            return;
        }
        if (swipeRefresh != null && currentTab != null) {
            updateToolbarPosition();
            currentTab.setActive(false);
            // pause the previous tab
            currentTab.pauseWebView();
            swipeRefresh.setRefreshing(false);
            tabContainer.removeAllViews();
        }
        // set the current tab
        currentTab = view;

        // The new tab becomes active before the URL bar and progress reflect it.
        currentTab.setActive(true);
        // hideStartPage() here hides the start page. For a blank tab it is shown again below.
        hideStartPage();
        View tabView = currentTab.webView;
        String url = currentTab.getUrl();
        // A blank tab shows an empty URL bar and zero progress instead of its title and load
        // state.
        if (!"about:blank".equals(url)) {
            saveUrlAndTitle(url, currentTab.getTitle());
            updateProgress(currentTab.getProgress());
        } else {
            saveUrlAndTitle("", "");
            progressBar.setProgress(0);
            showMicIcon();
        }
        // Re-applies the lock icon and colour from the tab's stored security state, so a switch
        // never keeps the previous tab's lock.
        setSecurityState(currentTab.securityState);

        currentTab.resumeWebView();
        if (tabView != null) {
            // A view can have only one parent, so the web view is removed from any earlier parent
            // before it is added here.
            if (tabView.getParent() != null) {
                ((ViewGroup) tabView.getParent()).removeView(tabView);
            }
            tabContainer.addView(tabView);
            updateToolbarPosition();
        }

        // startsWith() also matches addresses that carry text after about:blank, while the URL bar
        // branch above only treats the exact address as blank.
        if (url.startsWith("about:blank")) {
            showStartPage(true);
        }
    }

    /**
     * Shows the SSL error warning for the current tab.
     */
    @SuppressLint("InflateParams")
    @Override
    public final void showSslWarning() {
        // Any earlier warning is removed and dropped first, so at most one warning layout is ever
        // attached.
        if (sslWarningLayout != null) {
            mainLayout.removeView(sslWarningLayout);
            sslWarningLayout = null;
        }
        // Without a current tab there is no error to describe, so the warning stays removed.
        if (currentTab == null) {
            return;
        }
        // Any earlier warning is removed first. The new one goes in at index 1 of mainLayout, above
        // child 0.
        sslWarningLayout = (RelativeLayout) getLayoutInflater().inflate(com.seldedex.mobile.browser.multilaser.R.layout.ssl_error_warning, null);
        mainLayout.addView(sslWarningLayout, 1);
        sslWarningLayout.setVisibility(View.VISIBLE);
        TextView sslDescription = (TextView) sslWarningLayout.findViewById(com.seldedex.mobile.browser.multilaser.R.id.ssl_error_description);
        // The message is looked up by the tab's SSL error code. A code without an entry leaves the
        // description empty.
        sslDescription.setText(SslWarningPolicy.getInstance(appContext).errorMessages.get(Integer.valueOf(currentTab.sslError)));
        sslWarningLayout.findViewById(com.seldedex.mobile.browser.multilaser.R.id.ssl_button_proceed_anyway)
                .setOnClickListener(new AddToListClickListener(this));
        sslWarningLayout.findViewById(com.seldedex.mobile.browser.multilaser.R.id.ssl_button_back_to_safety)
                .setOnClickListener(new ResetTabClickListener(this));
    }

    final void hideSslWarning() {
        if (sslWarningLayout != null) {
            sslWarningLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setFullscreen(boolean hideToolbar) {
        // A hidden toolbar shows the mode icon, and on the first five occasions it posts a hint
        // 500 ms later. A shown toolbar hides the icon.
        if (hideToolbar) {
            modeIcon.setVisibility(View.VISIBLE);
            if (modeIconShowCount < 5) {
                new Handler().postDelayed(new ModeIconHintRunnable(this), 500L);
                modeIconShowCount++;
            }
        } else {
            modeIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Switches from the start page to the web content.
     *
     * @return true if the start page view was hidden.
     */
    @Override
    public final boolean hideStartPage() {
        // Progress, shadow and refresh button return first; the start page is then hidden only if
        // its content view was built.
        progressBar.setVisibility(View.VISIBLE);
        updateToolbarPosition();
        if (navigationShadow != null) {
            navigationShadow.setVisibility(View.VISIBLE);
        }
        setRefreshVisible(true);
        StartPageTabs startPage = omnibarController;
        // The pager position is recorded so showStartPage() can return to it.
        startPage.selectedIndex = startPage.viewPager.getCurrentItem();
        boolean hidden;
        // Before the start page has built its content view there is nothing to hide and false is
        // returned. Otherwise each existing tab fragment is told it is no longer selected.
        if (startPage.contentView != null) {
            startPage.contentView.setVisibility(View.GONE);
            for (TabConfig.TabEntry tab : startPage.tabConfig.tabs) {
                StartPageTabs.TabCallback fragment = (StartPageTabs.TabCallback) startPage.pagerAdapter.getExistingFragment(tab.index);
                if (fragment != null) {
                    fragment.setTabSelected(false);
                }
            }
            hidden = true;
        } else {
            hidden = false;
        }
        return hidden;
    }

    /**
     * Shows the start page instead of the web content.
     *
     * @param changeSelection whether the default start page tab is selected first.
     */
    private void showStartPage(boolean changeSelection) {
        // Progress is hidden and the toolbar reset. When changeSelection is true the default start
        // page tab is selected before the page is shown.
        progressBar.setVisibility(View.GONE);
        updateToolbarPosition();
        if (changeSelection) {
            omnibarController.selectDefaultTab(false);
        }
        StartPageTabs startPage = omnibarController;
        // An already visible page with no pending selection only gets a scroll notification.
        // Otherwise it is made visible and the pager returns to the remembered index.
        if (startPage.contentView.getVisibility() == View.VISIBLE && !startPage.selectionPending) {
            startPage.notifyTabsScrolled(0);
        } else {
            startPage.contentView.setVisibility(View.VISIBLE);
            // The remembered index is raised to at least the default tab. For example, an index of
            // 0 with a default of 1 moves the pager to 1.
            if (startPage.selectedIndex < startPage.tabConfig.defaultTabIndex) {
                startPage.selectedIndex = startPage.tabConfig.defaultTabIndex;
            }
            startPage.viewPager.setCurrentItem(startPage.selectedIndex);
            startPage.updateTabSelection(startPage.selectedIndex);
            // Counts incognito tabs.
            int tabCount = TabManager.getInstance().getTabs(true).size();
            // The incognito landing layout is used only for a single incognito tab while no tab
            // selection is pending.
            if (startPage.swipeEnabled && tabCount == 1 && !startPage.selectionPending) {
                startPage.incognitoLayout.setVisibility(View.VISIBLE);
                startPage.speedDialTabsView.setVisibility(View.GONE);
            } else {
                startPage.incognitoLayout.setVisibility(View.GONE);
                startPage.speedDialTabsView.setVisibility(View.VISIBLE);
                startPage.notifyTabsScrolled(0);
            }
        }
        View viewToHide = startPage.contentView;
        modeIcon.setVisibility(View.GONE);
        // The start page disables refresh and puts the toolbar back at once, without animation.
        setRefreshVisible(false);
        showToolbar(false);

        if (navigationShadow != null) {
            navigationShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showStartPage() {
        showStartPage(false);
    }

    /**
     * Resets the toolbar and navigation bar and moves the web view below the toolbar.
     */
    private void updateToolbarPosition() {
        // Translations are reset to zero and the web view is pushed down by the toolbar's height.
        // For example, a 120 px toolbar with a 30 px offset puts the spinner between 30 and 150
        // px.
        if (navigationBar != null) {
            navigationBar.setTranslationY(0);
        }
        toolbarLayout.setTranslationY(0);
        if (currentTab != null && currentTab.webView != null) {
            int topMargin = UrlUtils.getViewHeight(toolbarLayout);
            currentTab.webView.setTranslationY(topMargin + 0);
            swipeRefresh.setProgressViewOffset(false, SWIPE_OFFSET, topMargin + SWIPE_OFFSET);
        }
    }

    /**
     * Registers a listener for the toolbar's layout changes. Nothing in this class calls it.
     */
    protected final void observeToolbarLayout() {
        toolbarLayout.addOnLayoutChangeListener(new ToolbarLayoutListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Only landscape and portrait changes are handled. Start page fragments are told they are
        // hidden only while a tab has a URL.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE || config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            String url = currentTab != null ? currentTab.getUrl() : null;
            if (url != null) {
                StartPageTabs startPage = omnibarController;
                for (TabConfig.TabEntry tab : startPage.tabConfig.tabs) {
                    Fragment fragment = startPage.pagerAdapter.getExistingFragment(tab.index);
                    if (fragment != null) {
                        ((StartPageTabs.TabCallback) fragment).onTabHidden();
                    }
                }
            }
            // showSslWarning() here inflates the SSL warning again for the new configuration.
            if (sslWarningLayout != null && sslWarningLayout.getVisibility() == View.VISIBLE) {
                showSslWarning();
            }
            // Landing pages need to be reconstructed and added to the page view.
            if (landingPage != null) {
                // Copied to a local first because removeInterstitial() sets landingPage to null.
                // Re-adding it with constructedNew true keeps the show count from rising on
                // rotation.
                InterstitialView landingPageIncludeDto = landingPage;
                removeInterstitial();
                showInterstitial(landingPageIncludeDto, true);
            }
        }

        // The superclass runs after the overlays have been rebuilt.
        super.onConfigurationChanged(config);
    }

    /**
     * Creates a new tab with the given URL as the starting page, and returns the LightningView object if the tab was successfully created.
     * If the maximum number of tabs is reached, no tab will be created and the method will return null.
     *
     * @param url        the URL to load in the new tab.
     * @param foreground flag to open a foreground tab
     * @param urlSource  the navigation source of the new tab.
     * @return the LightningView object.
     */
    protected final synchronized LightningView createTab(String url, boolean foreground,
            String urlSource) {
        // 25 is the current tab limit
        if (TabManager.getInstance().getCount() == 25) {
            // At the limit a short snackbar is shown and null is returned. onCreateWindow() turns
            // that into a refused popup.
            Snackbar snack = Snackbar.make(mainLayout, getString(com.seldedex.mobile.browser.multilaser.R.string.max_tabs), Snackbar.LENGTH_SHORT);
            snack.show();
            return null;
        }

        // The tab's incognito flag comes from this activity, and urlSource is also stored on the
        // tab below.
        LightningView newTab = new LightningView(activity, url, urlSource, isIncognito());

        // Only the first tab made by this activity instance resumes timers here; later resumes
        // happen in onResume() on the current tab.
        if (tabsCreated == 0) { // resume timer on first tab
            newTab.resumeTimers();
        }
        tabsCreated++;
        // save the state of the selected tab before adding the new one
        TabStack stack = tabManager;
        if (stack.selectedIndex != -1) {
            LightningView selectedTab = stack.get(stack.selectedIndex);
            if (selectedTab != null) {
                TabManager.getInstance().tabStore.save(selectedTab.tabId, selectedTab.saveState());
            }
        }
        // New tabs are always appended. Only a foreground tab moves the selection, and showing it
        // is left to the caller.
        stack.tabs.add(newTab);
        if (foreground) {
            stack.selectedIndex = stack.tabs.indexOf(newTab);
        }
        // populate the navigation source name for the new tab
        newTab.tabSource = urlSource;
        updateTabCount();
        // A blank foreground tab lands on the start page, so it counts as a start page view.
        if (foreground && (url == null || "about:blank".equals(url))) {
            analyticsTracker.incrementSessionStat("spViewCount");
        }
        int size = tabManager.size();
        // analyticsTracker.maxTabCount holds the highest tab count seen so far. For example, 3 open tabs
        // after a previous maximum of 2 stores maxTabCount 3.
        if (size > analyticsTracker.maxTabCount) {
            analyticsTracker.maxTabCount = size;
            analyticsTracker.putSessionInt("maxTabCount",
                    analyticsTracker.maxTabCount);
        }
        // The created-tab counter goes up for every successful creation, background tabs included.
        analyticsTracker.incrementSessionStat("createdTabCount");
        // refresh the tab card data
        TabSwitcherFragment tabFragment =
                (TabSwitcherFragment) getSupportFragmentManager()
                        .findFragmentById(com.seldedex.mobile.browser.multilaser.R.id.tab_switcher_fragment);
        // The drawer's tab list is refreshed only when the switcher fragment is present.
        if (tabFragment != null) {
            tabFragment.refreshTabs();
        }
        return newTab;
    }

    /**
     * Closes the tab at the given position; the last tab asks for confirmation first.
     *
     * @param position the tab view position to close.
     */
    private synchronized void closeTab(final int position) {
        // Out-of-range positions are ignored, so a stale index cannot remove the wrong tab.
        if (position < 0 || position >= tabManager.size()) {
            return;
        }
        boolean isBlank = currentTab != null &&
                (TextUtils.isEmpty(currentTab.getUrl())
                        || "about:blank".equalsIgnoreCase(currentTab.getUrl())
                        || currentTab.getUrl().startsWith("file://")
                        || currentTab.getUrl().equals(
                        userPreferences.getHomeUrl()));

        // If there is only one tab, ask for confirmation first
        if (tabManager.size() == 1 && !exitPending && !isIncognito() && closingTabIndex == -1) {
            // The first close of the last regular tab only shows the exit message and sets
            // exitPending. ExitPendingResetRunnable is posted for three seconds later, and a
            // second close before it runs goes through.
            Snackbar snack = Snackbar.make(mainLayout, getString(com.seldedex.mobile.browser.multilaser.R.string.confirm_exit_msg), Snackbar.LENGTH_SHORT);
            snack.show();
            exitPending = true;
            Handler handler = new Handler();
            handler.postDelayed(new ExitPendingResetRunnable(this), 3000L);
            return;
        }
        // Removal also clears the tab's history when the preference asks for it. The stack then
        // chooses the new selection.
        tabManager.removeTab(position, userPreferences.shouldClearHistory());
        int newSelectedTabIndex = tabManager.selectedIndex;
        // show the new tab
        if (newSelectedTabIndex != -1) {
            showTab(tabManager.get(newSelectedTabIndex));
        } else {
            // No tab is left: the close-in-progress marker is reset and the privacy settings
            // applied before the activity ends.
            closingTabIndex = -1;
            applyPrivacySettings();
            // A blank last tab simply finishes. Otherwise closeBrowser() also clears the tab
            // stack.
            if (isBlank) {
                finish();
            } else {
                closeBrowser();
            }
        }
        updateTabCount();
        // When a close sequence has moved past the end of the list, it ends and the activity
        // finishes.
        if (closingTabIndex >= tabManager.size()) {
            closingTabIndex = -1;
            finish();
        }
    }

    /**
     * Clears history on the current tab, and the cache and cookies, each only when its preference
     * is set. Incognito activities never clear here.
     */
    private void applyPrivacySettings() {
        if (currentTab != null && userPreferences.shouldClearHistory() && !isIncognito()) {
            currentTab.clearHistory();
        }
        if (userPreferences.shouldClearCache() && !isIncognito()) {
            UrlUtils.clearCache(this, false);
        }
        if (userPreferences.shouldClearCookies() && !isIncognito()) {
            UrlUtils.clearCookies(this, false);
        }
    }

    public final void closeBrowser() {
        // currentTab is dropped before the stack is cleared, so later callbacks see no tab.
        // History is cleared with the stack only for regular browsing with that preference on.
        currentTab = null;
        tabManager.clear(userPreferences.shouldClearHistory() && !isIncognito());
        finish();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long back press leaves at once: incognito also clears its tabs, regular browsing only
        // finishes. Long presses of other keys are consumed as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isIncognito()) {
                closeBrowser();
            } else {
                finish();
            }
            return true;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The tip appears on the third press within the reset window and resets the counter. For
        // example, presses one second apart take the count from 0 to 1 and 1 to 2, and the third
        // press shows the tip.
        if (backPressCount > 1 && !exitPending) {
            backPressCount = 0;
            Snackbar snack = Snackbar.make(mainLayout,
                    getString(isIncognito() ? com.seldedex.mobile.browser.multilaser.R.string.tip_incognito_exit_msg : com.seldedex.mobile.browser.multilaser.R.string.tip_app_exit_msg),
                    Snackbar.LENGTH_SHORT);
            snack.show();
        } else {
            // Each counted press posts BackPressCountResetRunnable for three seconds later.
            backPressCount++;
            Handler handler = new Handler();
            handler.postDelayed(new BackPressCountResetRunnable(this), 3000L);
        }
        // Every back press brings the toolbar back before navigating, then counts as a back
        // navigation source.
        showToolbar();
        handleBack();
        dispatchNavigationSource(NavigationSource.ACTION_BACK);
    }

    @Override
    protected void onPause() {
        // Set first, so menu selections made during teardown are ignored.
        super.onPause();
        paused = true;
        // Releases the update manager, which onResume() hooks up again.
        updateManager.detach();
        // Pause the web view activities
        if (currentTab != null) {
            currentTab.pauseTimers();
            currentTab.pauseWebView();
        }
        // The recognizer's dialogs and the speech recognizer are closed and destroyed, and the
        // recognizer itself is dropped. onResume() builds a new one.
        if (voiceRecognizer != null) {
            VoiceRecognizer recognizer = voiceRecognizer;
            if (recognizer.listeningDialog != null) {
                recognizer.listeningDialog.dismiss();
            }
            if (recognizer.alertDialog != null && recognizer.alertDialog.isShowing()) {
                recognizer.alertDialog.dismiss();
            }
            if (recognizer.speechRecognizer != null) {
                recognizer.speechRecognizer.stopListening();
                recognizer.speechRecognizer.cancel();
                recognizer.speechRecognizer.destroy();
            }
            recognizer.speechRecognizer = null;
        }
        voiceRecognizer = null;
        // Unregistered here and registered again in onResume(), so the adapter only gets
        // broadcasts while the screen is in the foreground.
        if (suggestionAdapter != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(suggestionAdapter.receiver);
        }
        dispatchNavigationSource(NavigationSource.ACTION_PAUSE);

        // persist the usage statistics
        UsageTracker tracker = analyticsTracker;
        Context applicationContext = getApplicationContext();
        // Stats are written in order: navigation counts are serialized into the session map under
        // "ns", the session map is written, each provider's click and view counts go to a
        // "content-card-" file named after the provider, and finally the overflow menu counts are
        // written.
        tracker.persistStats(applicationContext);
        String navigationStats = UsageTracker.serializeCounts(tracker.counters);
        tracker.sessionValues.put("ns", navigationStats);
        BrowserPreferences sessionPreferences = BrowserPreferences.getInstance(applicationContext);
        Map<String, String> sessionValues = tracker.sessionValues;
        BrowserPreferences.writeMap(sessionPreferences.sessionPrefs, sessionValues);
        // Null provider entries are skipped.
        for (UsageTracker.ProviderStats cardStats : tracker.providerStats.values()) {
            if (cardStats != null) {
                BrowserPreferences.getInstance(applicationContext);
                HashMap<String, String> map = new HashMap<>();
                map.put("cn", "" + cardStats.name);
                map.put("cs", UsageTracker.serializeClickCounts(cardStats.clickCounts));
                map.put("is", UsageTracker.serializeClickCounts(cardStats.viewCounts));
                BrowserPreferences.writeMap(applicationContext.getSharedPreferences("content-card-" + cardStats.name, 0), map);
            }
        }
        BrowserPreferences eventPreferences = BrowserPreferences.getInstance(applicationContext);
        Map<String, String> eventValues = tracker.overflowMenuCounts;
        BrowserPreferences.writeMap(eventPreferences.overflowPrefs, eventValues);

        // The singleton receiver is unregistered through the activity that registered it, and both
        // references are then cleared so it does not keep this activity alive.
        DownloadCompleteReceiver receiver = DownloadCompleteReceiver.getInstance();
        receiver.activity.unregisterReceiver(receiver);
        receiver.activity = null;
        receiver.rootView = null;

        // The current tab's state is saved last, after its web view has been paused.
        saveCurrentTabState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Builds a fresh recognizer, since onPause() dropped the old one.
        if (voiceRecognizer == null) {
            voiceRecognizer = new VoiceRecognizer(this);
        }
        if (suggestionAdapter != null) {
            Thread backgroundThread = new Thread(new BookmarkReceiverRegistrar(this));
            backgroundThread.start();
        }
        // Empty slots are removed before restoring, so restoreTabs() never picks a null tab.
        removeEmptyTabs();
        restoreTabs();
        updateCookieSettings();
        updateTabCount();
        // Tells the shared tab manager which mode is now in the foreground.
        TabManager.getInstance().incognito = isIncognito();

        // Timers and the web view resume on the current tab, matching the pause in onPause().
        if (currentTab != null) {
            currentTab.resumeTimers();
            currentTab.resumeWebView();
        }
        // register the download complete receiver
        DownloadCompleteReceiver receiver = DownloadCompleteReceiver.getInstance();
        // The receiver is bound to this activity and root view before registering, so completed
        // downloads are reported on this screen.
        receiver.activity = activity;
        receiver.rootView = mainLayout;
        receiver.activity.registerReceiver(receiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        // While the start page shows, the mic icon is restored and the tabs are told they scrolled
        // to position 0.
        if (!omnibarController.isHidden()) {
            rightIcon = micIcon;
            urlBar.setCompoundDrawables(leftIcon, null, rightIcon, null);
            omnibarController.notifyTabsScrolled(0);
        }
        // A weak reference lets the update manager reach this activity without keeping it alive.
        // The manager is then marked as in the foreground and starts its interactive check.
        ActivityUpdateListener updateListener = updateManager;
        updateListener.activityRef = new WeakReference<>(this);
        updateListener.updateManager.inForeground = true;
        updateListener.updateManager.launchInteractive();
    }

    /**
     * Shows the selected tab, or opens a new activity when there are no tabs left.
     */
    final void restoreTabs() {
        // With no tabs and a drawer layout, a new activity is opened: incognito with regular tabs
        // open returns to MainActivity, incognito without them opens a new incognito tab, and
        // regular browsing opens a new tab.
        if (tabManager.size() == 0) {
            if (drawerLayout != null) {
                if (isIncognito()) {
                    if (TabManager.getInstance().getTabs(false).size() > 0) {
                        startActivity(newInternalIntent(this,
                                MainActivity.class));
                    } else {
                        startActivity(newOpenTabIntent(this,
                                IncognitoActivity.class));
                    }
                } else {
                    startActivity(newOpenTabIntent(this, MainActivity.class));
                }
            } else if (tabManager.size() <= 0) {
                // Without the drawer, incognito returns to MainActivity when regular tabs exist,
                // and the activity then finishes either way.
                if (isIncognito()
                        && TabManager.getInstance().getTabs(false).size() > 0) {
                    startActivity(newInternalIntent(this,
                            MainActivity.class));
                }
                finish();
            }
        } else if (currentTab != tabManager.get(tabManager.selectedIndex)) {
            // Only a changed selection is shown, so resuming on the same tab does not detach and
            // reattach its web view.
            showTab(tabManager.get(tabManager.selectedIndex));
        }
    }

    private void removeEmptyTabs() {
        // Walks from the end, so closing a slot does not shift the indices still to be checked.
        for (int i = tabManager.size() - 1; i >= 0; i--) {
            if (tabManager.get(i) == null) {
                closeTab(i);
            }
        }
    }

    @Override
    public final void closeDrawer() {
        // Only the drawer at the end edge is checked; when it is open, all drawers are closed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Opens the given URL in the current tab, or in a new tab when newTab is true.
     *
     * @param url    The URL to load.
     * @param newTab Flag to open a new tab.
     */
    @Override
    public final void openUrl(String url, boolean newTab) {
        // A new tab is created in the foreground and not shown here. Otherwise the current tab
        // loads the URL.
        if (newTab) {
            createTab(url, true, null);
        } else {
            // about:blank keeps the start page visible, while any other address switches to web
            // content first.
            if (!"about:blank".equals(url)) {
                hideStartPage();
            }
            if (currentTab != null) {
                currentTab.loadUrl(url);
            }
        }
    }

    /**
     * Adds an interstitial view to the main layout below the action bar.
     *
     * @param landingPageIDto the interstitial view to show.
     * @param constructedNew  true if the view is only re-added, so the show count is not increased.
     * @return true if the interstitial view was added to the page.
     */
    @Override
    public final boolean showInterstitial(InterstitialView landingPageIDto, boolean constructedNew) {
        // landingPage is set even when no view comes back, and false is then returned.
        boolean shown = false;
        landingPage = landingPageIDto;
        View adView = landingPage.getAdView(true);
        if (adView != null) {
            FrameLayout.LayoutParams landingPageParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The view fills the layout below the action bar height, above a fixed bottom margin.
            landingPageParams.setMargins(0, actionBarHeight, 0, getResources().getDimensionPixelSize(
                    com.seldedex.mobile.browser.multilaser.R.dimen.landing_page_bottom_margin));
            adView.setLayoutParams(landingPageParams);
            mainLayout.addView(adView);
            // A newly shown interstitial updates its last-shown time and show count and saves both
            // in "interstitial_prefs" under keys provided by the cached ad.
            if (!constructedNew) {
                // increase and store the show count of the interstitial
                InterstitialCache.CachedAd cachedAd = landingPage.cachedAd;
                cachedAd.lastTimestamp = System.currentTimeMillis();
                cachedAd.showCount++;
                SharedPreferences.Editor editor = getSharedPreferences("interstitial_prefs", 0).edit();
                editor.putLong(cachedAd.lastTimestampKey(), cachedAd.lastTimestamp);
                editor.putInt(cachedAd.showCountKey(), cachedAd.showCount);
                editor.apply();
            }
            shown = true;
        }
        return shown;
    }

    /**
     * Removes the interstitial view from the main layout.
     */
    @Override
    public final void removeInterstitial() {
        // Asks for the existing view with false, so removal takes out the same view that was
        // added.
        if (landingPage != null) {
            mainLayout.removeView(landingPage.getAdView(false));
            landingPage = null;
        }
    }

    @Override
    public final void searchFromStartPage(String url,
            final int mode) {
        // After loading, the URL bar is refreshed from the tab, replacing the query text.
        loadUrl(url, mode);
        if (currentTab != null) {
            currentTab.updateUrlBar();
        }
    }

    /**
     * Loads the typed text as a URL, or searches for it with the selected search engine.
     *
     * @param url  the given url
     * @param mode where the input came from.
     */
    final void loadUrl(String url, int mode) {
        // Counting as a search navigation hides the SSL warning and the interstitial before
        // anything loads.
        dispatchNavigationSource(NavigationSource.ACTION_SEARCH);
        // Empty input, or input equal to the current address, reloads the current tab instead of
        // navigating.
        if (TextUtils.isEmpty(url)
                || (currentTab != null && url.equals(currentTab.getUrl()))
        ) {

            if (currentTab != null) {
                currentTab.reload();
            }
            return;
        }
        hideStartPage();
        String searchUrl = "http://www1.search.ask.com/web?q=";
        String configuredUrl = AppConfig.getInstance().getSearchUrl();
        // Read on every call, so a change in settings takes effect on the next search.
        searchEngineIndex = userPreferences.getSearchEngineIndex();
        // Index 0 takes the configured search URL and 1 to 3 take fixed templates. Any other index,
        // or index 0 with no configured URL, keeps the initial template.
        switch (searchEngineIndex) {
            case 0:
                if (configuredUrl != null) {
                    searchUrl = configuredUrl;
                }
                break;
            case 1:
                searchUrl = "https://www.google.com/search?client=browser&ie=UTF-8&oe=UTF-8&q=";
                break;
            case 2:
                searchUrl = "http://www.bing.com/search?q=";
                break;
            case 3:
                searchUrl = "http://search.yahoo.com/search?p=";
                break;
            default:
                break;
        }
        // Cookie acceptance is re-applied before the load, in case the preference changed.
        updateCookieSettings();
        // Modes 3 and 4 use the configured search URL when there is one, whatever engine is
        // selected. Their marker becomes "mgct=dial", while every other mode rewrites it to
        // "mgct=ds". Only the first occurrence is replaced, and only where the template contains it.
        if ((mode == 3 || mode == 4) && configuredUrl != null) {
            searchUrl = configuredUrl.replaceFirst("mgct=wid", "mgct=dial");
        } else {
            searchUrl = searchUrl.replaceFirst("mgct=wid", "mgct=ds");
        }
        if (!url.equals("")) {
            // Trimming means leading or trailing spaces alone do not turn input into a search.
            String searchEncoded = url.trim();
            // Any load in progress is stopped before the new one starts.
            if (currentTab != null) {
                currentTab.stop();
            }

            if (searchEncoded.startsWith("www.")) {
                searchEncoded = "http://" + searchEncoded;
            } else if (searchEncoded.startsWith("ftp.")) {
                searchEncoded = "ftp://" + searchEncoded;
            }

            // Conditions
            boolean hasHttp = searchEncoded.contains(".");
            boolean validPort = TextUtils.isDigitsOnly(searchEncoded.replace(".", ""))
                    && searchEncoded.replace(".", "").length() >= 4
                    && searchEncoded.contains(".");
            // Any about: address is never treated as a search, even when it has no dot.
            boolean aboutPage = searchEncoded.contains("about:");
            // Addresses with a known scheme, or that look like numeric addresses, are loaded as
            // they are.
            boolean containsProtocol = searchEncoded.startsWith("http://")
                    || searchEncoded.startsWith("https://")
                    || searchEncoded.startsWith("file://")
                    || searchEncoded.startsWith("ftp://") || validPort;
            // Input with a space, or without any dot, becomes a search. For example "cats" and
            // "how to x.com" are searched, while "cats.com" loads as an address.
            boolean isSearch = (searchEncoded.contains(" ") || !hasHttp)
                    && !aboutPage;

            // Add the appropriate protocol
            if (validPort && (!searchEncoded.startsWith("http://") || !searchEncoded.startsWith("https://"))) {
                searchEncoded = "http://" + searchEncoded;
            }

            if (isSearch) {
                try {
                    // The whole query is form-encoded, so spaces and symbols survive in the query
                    // string. UTF-8 is always supported by Java, so the catch cannot be reached.
                    searchEncoded = URLEncoder.encode(searchEncoded, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                if (currentTab != null) {
                    currentTab.loadUrl(searchUrl + searchEncoded);
                }
                // Report the first search with the configured search provider
                if (searchEngineIndex == 0) {
                    // The event is logged once, guarded by a flag on the shared reporting
                    // instance.
                    ReportingManager reporting = ReportingManager.getInstance();
                    Context context = appContext;
                    if (!reporting.firstSearchLogged) {
                        ReportingManager.logEvent(context, "FIRST_SEARCH", "logFirstSearch");
                        reporting.firstSearchLogged = true;
                    }
                }
            } else if (currentTab != null) {
                if (!containsProtocol) {
                    currentTab.loadUrl("http://" + searchEncoded);
                } else {
                    currentTab.loadUrl(searchEncoded);
                }
            }

            // Counters are chosen in order. For example, mode 0 with "cats.com" counts a typed
            // URL, mode 0 with "cats" falls through to the default search counter, and mode 3
            // counts a typed URL or a search depending on isSearch.
            if (!isSearch && mode == 0) {
                analyticsTracker.incrementSessionStat("typedURLNavCount");
            } else if (!isSearch && mode == 3) {
                analyticsTracker.incrementSessionStat("sbTypedURLNavCount");
            } else if (mode == 1) {
                analyticsTracker.incrementSessionStat("suggestCount");
            } else if (mode == 2) {
                analyticsTracker.incrementSessionStat("voiceSearchCount");
            } else if (mode == 3) {
                analyticsTracker.incrementSessionStat("sbSearchCount");
            } else if (mode == 4) {
                analyticsTracker.incrementSessionStat("sbSuggestCount");
            } else {
                analyticsTracker.incrementSessionStat("defSearchCount");
            }
        }
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu() check the tab limit again with the new
     * count.
     */
    final void updateTabCount() {
        if (tabCountView != null) {
            tabCountView.setTabNumber(tabManager.size());
        }
        invalidateOptionsMenu();
    }

    /**
     * Sets the text of the address bar.
     *
     * @param address the url of the site.
     * @param title   the title of the site.
     */
    @Override
    public final void saveUrlAndTitle(String address, String title) {
        // Decides what the URL bar shows and how it is aligned. For an http page with a title, the
        // title is shown left-aligned, or centered on the home domain. For https and blank pages,
        // the domain is shown centered, the home domain is replaced by the search hint, and an
        // empty domain leaves the bar empty.
        String domain = "";
        boolean aboutPage = false;
        // A null or empty address leaves the domain empty, so the bar falls to the left-aligned
        // empty case.
        if (address != null && !address.isEmpty()) {
            domain = UrlUtils.extractDomain(address);
            address = address.replaceFirst("http://", "");
            if (address.startsWith("file://")) {
                domain = "";
            } else if (address.startsWith("about:blank")) {
                domain = "";
                aboutPage = true;
            }
        }
        // homeDomain is never empty after initialize(), so a blank or file page with an empty
        // domain never counts as the home site.
        boolean isSystemUrl = homeDomain.equalsIgnoreCase(domain);
        int gravity;
        if (!TextUtils.isEmpty(title) && !URLUtil.isHttpsUrl(address) && !aboutPage) {
            gravity = isSystemUrl ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START;
        } else {
            if (isSystemUrl) {
                domain = searchHint;
            }
            if (!domain.isEmpty()) {
                gravity = Gravity.CENTER;
                title = domain;
            } else {
                gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                title = domain;
            }
        }
        urlBar.setGravity(gravity);

        // Set before setText(), so a text watcher checking consumeUrlTextSet() can tell this
        // programmatic change from typing.
        urlTextSet = true;
        // Focus is cleared first, so the new text is shown as a display value and not as the text
        // being edited.
        urlBar.clearFocus();
        urlBar.setText(title);
    }

    /**
     * Returns whether the URL bar text was set programmatically, and resets that flag.
     */
    @Override
    public final boolean consumeUrlTextSet() {
        // Returns true at most once for each saveUrlAndTitle() call.
        boolean wasSet = false;
        if (urlTextSet) {
            urlTextSet = false;
            wasSet = true;
        }
        return wasSet;
    }

    @Override
    public void recordVisit(String title, String url) {
    }

    @Override
    public final void updateProgress(int progressValue) {
        // A finished load shows the mic icon. A load in progress shows the delete icon, unless the
        // URL bar has focus.
        if (progressValue >= 100) {
            showMicIcon();
        } else {
            showIdleIcon();
        }
        progressBar.setProgress(progressValue);
    }

    /**
     * @return true if this activity holds incognito tabs.
     */
    @Override
    public boolean isIncognito() {
        // The incognito checks across this class all read this value.
        return false;
    }

    final void openHistory() {
        Thread backgroundThread = new Thread(new OpenHistoryRunnable(this));
        backgroundThread.run();
    }

    /**
     * Request code 1 is shared with onShowFileChooser(). onActivityResult() uses the SDK level to
     * decide which of the two stored callbacks gets the result.
     */
    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadMsg) {
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // this accepts all file types
        i.setType("*/*");
        startActivityForResult(
                Intent.createChooser(i, getString(com.seldedex.mobile.browser.multilaser.R.string.title_file_chooser)), 1);
    }

    @Override
    public final void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {
        {
            // An earlier pending callback is answered with null first, so the web view is not left
            // waiting on a request that will never complete.
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
            }
            uploadMessageArray = filePathCallback;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{});
            startActivityForResult(chooserIntent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Below Lollipop the single-Uri callback gets the picked data, or null when the user
        // cancels or no intent comes back. It is cleared afterwards so it is never answered twice.
        if (requestCode == 1 && sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            if (null == uploadMessage) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            try {
                uploadMessage.onReceiveValue(result);

            } catch (IllegalArgumentException e) {
            }
            uploadMessage = null;

        } else if (requestCode == 1 && uploadMessageArray != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                // Only the data string is read, so the result is a single Uri or null. A cancel,
                // or an intent without data, answers null.
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        } else {
            // Other request codes go to the superclass.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Both listeners end the custom view when the video finishes.
     */
    private final class VideoListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        /**
         * Returning false makes MediaPlayer call the completion listener after an error, which
         * also closes the custom view.
         */
        @Override
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public final void onCompletion(MediaPlayer mp) {
            onHideCustomView();
        }

    }

    @Override
    public final void requestLinkDialog() {
        // Rebuilt if it was cleared, so the message always has a handler to go to.
        if (urlHandler == null) {
            urlHandler = new UrlHandler(appContext);
        }
        Message msg = urlHandler.obtainMessage();
        if (msg != null) {
            msg.setTarget(urlHandler);
        }
        // The web view answers asynchronously, putting the focused link's "url" in the message
        // data. UrlHandler then passes it to showLinkDialog(String).
        if (currentTab != null && currentTab.webView != null) {
            currentTab.webView.requestFocusNodeHref(msg);
        }
    }

    /**
     * Shows the web page's full screen view, usually video, over the whole window.
     */
    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // A null view is ignored.
        if (view == null) {
            return;
        }

        // While a custom view is already showing, a new request is answered at once as hidden and
        // nothing else changes.
        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The screen stays on while the custom view is visible, and onHideCustomView() turns this
        // off again.
        view.setKeepScreenOn(true);
        // The orientation is saved so onHideCustomView() can restore it when the custom view closes.
        savedOrientation = getRequestedOrientation();
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();

        // The black container consumes every touch, so nothing reaches the browser views under it.
        customViewContainer = new TouchBlockingFrameLayout(this);

        customView = view;
        customViewContainer.addView(customView, fullScreenParams);
        decor.addView(customViewContainer, fullScreenParams);

        // Immersive mode with the navigation bar hidden is used for the custom view.
        setSystemUiFlags(true, true);

        // The tab is hidden so it does not draw under the custom view.
        if (currentTab != null) {
            currentTab.setVisibility(View.GONE);
        }

        // Keep a reference to the video view to release its listeners later
        if (view instanceof FrameLayout && ((FrameLayout) view).getFocusedChild() instanceof VideoView) {
            videoView = (VideoView) ((FrameLayout) view).getFocusedChild();
            videoView.setOnErrorListener(new VideoListener());
            videoView.setOnCompletionListener(new VideoListener());
        }

        // Stored last; onHideCustomView() does nothing until it is set.
        customViewCallback = callback;
    }

    @Override
    public final void onHideCustomView() {
        // Does nothing unless a custom view, its callback and a tab are all present.
        if (customView == null || customViewCallback == null || currentTab == null) {
            return;
        }

        currentTab.setVisibility(View.VISIBLE);

        customView.setKeepScreenOn(false);

        // After the video, full screen follows the user's preference again.
        setSystemUiFlags(userPreferences.shouldUseFullscreen(), false);

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        if (decor != null) {
            decor.removeView(customViewContainer);
        }

        // The web view is told the view was hidden only below KitKat, and any error from that call
        // is ignored.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable throwable) {
            }
        }

        // Clearing the view makes the next onShowCustomView() accept a new one.
        customViewContainer = null;
        customView = null;

        // Listeners are removed from the video view, so it holds no references back to this
        // activity.
        if (videoView != null) {
            videoView.setOnErrorListener(null);
            videoView.setOnCompletionListener(null);
            videoView = null;
        }

        setRequestedOrientation(savedOrientation);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setSystemUiFlags(boolean fullScreen, boolean multi) {
        // Always includes stable layout, layout-fullscreen and fullscreen. KitKat and later add
        // immersive sticky, and multi adds both hide-navigation flags. For example, a custom view
        // on API 21 gets all six.
        systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (multi) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            systemUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        // Full screen also sets the window flag and a listener that reacts to system UI changes.
        // Leaving full screen resets visibility, clears the window flag and removes the listener.
        if (fullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, decorView));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // Decoded once from the platform's play icon, then reused.
        if (defaultVideoPoster == null) {
            defaultVideoPoster = BitmapFactory.decodeResource(getResources(),
                    android.R.drawable.ic_media_play);
        }
        return defaultVideoPoster;
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getVideoLoadingView() {
        // Inflated once and reused for each video.
        if (videoLoadingView == null) {
            videoLoadingView = LayoutInflater.from(this).inflate(com.seldedex.mobile.browser.multilaser.R.layout.video_loading_progress, null);
        }
        return videoLoadingView;
    }

    @Override
    public final boolean onCreateWindow(Message resultMsg) {
        // A popup request gets a new foreground tab, whose web view is handed back through the
        // transport message before the tab is shown.
        if (resultMsg == null) {
            return false;
        }
        // A null tab means the 25-tab limit was hit, and false refuses the popup.
        LightningView newTab = createTab("", true, null);
        if (newTab == null) {
            return false;
        }
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newTab.webView);
        resultMsg.sendToTarget();
        showTab(newTab);
        return true;
    }

    @Override
    public final void focusSearchBox() {
        // setSearchCardCallbacks() must have supplied the callback before this runs. The layout moves
        // up by the toolbar height plus the tab strip height, so the search card is at the top.
        searchCardCallbacks.onTabPaused();
        UrlUtils.setTopMargin(mainLayout,
                -(UrlUtils.getViewHeight(toolbarLayout) + UrlUtils.getViewHeight(slidingTabLayout)));
    }

    /**
     * The margin is reset before the callbacks resume, the reverse of focusSearchBox().
     */
    @Override
    public final void unfocusSearchBox() {
        UrlUtils.setTopMargin(mainLayout, 0);
        searchCardCallbacks.onTabResumed();
    }

    /**
     * Slides the toolbar out while it is shown.
     */
    @Override
    public final void hideToolbar() {
        // Nothing happens when the refresh layout is not on screen or no web view exists.
        if (toolbarLayout == null || !swipeRefresh.isShown() || currentTab == null
                || currentTab.webView == null) {
            return;
        }
        // The toolbar height and the navigation bar height give the animation's two distances.
        int startY =
                UrlUtils.getViewHeight(toolbarLayout);
        int endY = UrlUtils.getViewHeight(navigationBar);
        WebView subView = currentTab.webView;
        // Only an already shown toolbar slides out. The spinner offset is set from the toolbar
        // height before the animation starts.
        if (isToolbarShown()) {
            Animation slide = new ToolbarSlideOutAnimation(this, startY, endY, subView);
            slide.setDuration(250);
            slide.setInterpolator(new DecelerateInterpolator());
            swipeRefresh.setProgressViewOffset(false, SWIPE_OFFSET,
                    startY + SWIPE_OFFSET);
            subView.startAnimation(slide);
        }
    }

    /**
     * Brings the toolbar back while it is hidden.
     *
     * @param animate true to animate, false to move it at once.
     */
    private void showToolbar(boolean animate) {
        // The same guards as hideToolbar() apply.
        if (toolbarLayout == null || !swipeRefresh.isShown() || currentTab == null
                || currentTab.webView == null) {
            return;
        }

        final WebView subView = currentTab.webView;
        int startY =
                UrlUtils.getViewHeight(toolbarLayout);

        int endY = UrlUtils.getViewHeight(navigationBar);

        // Only a hidden toolbar is brought back. animate picks the 250 ms slide or moving the
        // views at once.
        if (!isToolbarShown()) {
            Animation slide;
            if (animate) {
                slide = new ToolbarSlideInAnimation(this, startY, endY, subView);
                slide.setDuration(250);
                slide.setInterpolator(new DecelerateInterpolator());
                subView.startAnimation(slide);
            } else {
                // At once: the toolbar and web view get a translation equal to the toolbar height
                // and the navigation bar gets minus its own height.
                toolbarLayout.setTranslationY(startY);
                if (navigationBar != null) {
                    navigationBar.setTranslationY(-endY);
                }
                subView.setTranslationY(startY);
            }
            swipeRefresh.setProgressViewOffset(false, SWIPE_OFFSET,
                    startY + SWIPE_OFFSET);
        }

    }

    /**
     * The animated form is used, then the refresh state is checked again, since it depends on the
     * toolbar being shown.
     */
    @Override
    public final void showToolbar() {
        // slide down the toolbar / tab items
        showToolbar(true);
        updateRefreshEnabled();
    }

    /**
     * Enables or disables the back button.
     *
     * @param enabled the boolean.
     */
    @Override
    public final void setBackEnabled(boolean enabled) {
        // Skipped when the state is unchanged, so repeated calls from the tab do not re-tint the
        // button.
        if (backEnabled != enabled) {
            backEnabled = enabled;
            setButtonEnabled(backButton, enabled);
        }
    }

    @Override
    public final void setForwardEnabled(boolean enabled) {
        if (forwardEnabled != enabled) {
            forwardEnabled = enabled;
            setButtonEnabled(forwardButton, enabled);
        }
    }

    private void setRefreshVisible(boolean visible) {
        if (refreshVisible != visible) {
            refreshVisible = visible;
            setButtonEnabled(refreshButton, visible);
        }
    }

    /**
     * Missing buttons are ignored. The tint is the theme's highlighted or unhighlighted icon
     * colour.
     */
    private void setButtonEnabled(ImageView button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
            button.setColorFilter(enabled ? iconHighlightedColor : iconUnhighlightedColor);
        }
    }

    /**
     * Handle the back action inside the web-view; closes the tab when it can't go back.
     */
    final void handleBack() {
        // With no tab, the default back behaviour runs only while not paused.
        if (currentTab != null) {
            // When the tab can go back but isShown() is false, only onHideCustomView() runs here
            // and no history step is taken.
            if (currentTab.canGoBack()) {
                if (!currentTab.isShown()) {
                    onHideCustomView();
                } else {
                    // Going back from a blank entry first hides the start page, so the earlier
                    // page is shown as web content.
                    if (currentTab.getUrl().startsWith("about:blank")) {
                        hideStartPage();
                    }
                    currentTab.goBack();
                    // When no further history remains, the first history entry is checked, and if
                    // it is about:blank the start page is shown and counted as a view.
                    if (!currentTab.canGoBack()) {
                        WebBackForwardList list = currentTab.webView.copyBackForwardList();
                        String url = list.getItemAtIndex(0).getUrl();
                        // back at the start page
                        if ("about:blank".equals(url)) {
                            showStartPage(false);
                            analyticsTracker.incrementSessionStat("spViewCount");
                        }
                    }
                }
            } else {
                // A tab with no history is closed, so back on a fresh tab closes it, or asks for
                // confirmation when it is the last one.
                closeTab(tabManager.selectedIndex);
            }
        } else if (!paused) {
            super.onBackPressed();
        }
    }

    /**
     * Goes back past blocked pages, or reloads the current page when it is not blocked.
     */
    final void handleBackForwardBlock() {
        try {
            if (currentTab == null) {
                return;
            }
            WebBackForwardList list = currentTab.webView.copyBackForwardList();
            // Steps back through the list while the entry's host is allowed by SslWarningPolicy,
            // then goes there in one move (the web view's own list changes only once a page
            // loads). If the start of history is reached, the start page loads instead.
            if (SslWarningPolicy.getInstance(appContext).isAllowedHost(list.getCurrentItem().getUrl())) {
                // The loop stops at the first entry the policy does not allow.
                int index = list.getCurrentIndex();
                while (SslWarningPolicy.getInstance(appContext).isAllowedHost(list.getItemAtIndex(index).getUrl())) {
                    if (index == 0) {
                        loadHomepage();
                        return;
                    }
                    index--;
                }
                // The offset is negative. For example, current index 4 with the loop stopping at 2
                // goes back two entries.
                currentTab.webView.goBackOrForward(index - list.getCurrentIndex());
            } else {
                currentTab.reload();
            }
        } catch (Exception e) {
            // Any failure, such as an entry the list does not have, falls back to the start page.
            loadHomepage();
        }
    }

    private void loadHomepage() {
        // Loads the blank page, clears the URL bar and counts a start page visit from back
        // navigation.
        openUrl("about:blank", false);
        saveUrlAndTitle("", "");
        UsageTracker.getInstance().incrementSessionStat("bnSpeeddialCount");
    }

    /**
     * Shows the long press dialog for a link or an image.
     */
    @Override
    public final void showLinkDialog(String url) {
        // Picks one of four dialogs. With a URL, a hit on a link gives link options, a hit on an
        // image gives image options, and no hit result gives link options. Without a URL, the hit
        // result's extra gives link or image options.
        WebView.HitTestResult result = null;
        if (currentTab != null && currentTab.webView != null) {
            // Errors from the hit test are ignored, leaving result null.
            try {
                result = currentTab.webView.getHitTestResult();
            } catch (Exception e) {
            }
        }

        if (url != null) {
            if (result != null) {
                // Any hit other than an image or image link is treated as a link.
                if (result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                        && result.getType() != WebView.HitTestResult.IMAGE_TYPE) {

                    final OpenNowClickListener openNow = new OpenNowClickListener(this);
                    final LinkOptionsListener linkDialog = new LinkOptionsListener(this, url, openNow);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(url)
                            .setMessage(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.dialog_link))
                            .setPositiveButton(getResources().getString(
                                    com.seldedex.mobile.browser.multilaser.R.string.action_new_tab), linkDialog)
                            .setNegativeButton(getResources().getString(
                                    com.seldedex.mobile.browser.multilaser.R.string.action_open), linkDialog)
                            .setNeutralButton(getResources().getString(
                                    com.seldedex.mobile.browser.multilaser.R.string.action_copy), linkDialog);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    DialogHelper.DialogStyler.style(activity, dialog);
                } else {
                    final DownloadDialogClickListener downloadDialog = new DownloadDialogClickListener(this, url);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(url.replace("http://", ""))
                            .setMessage(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.dialog_image))
                            .setPositiveButton(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.action_new_tab), downloadDialog)
                            .setNegativeButton(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.action_open), downloadDialog)
                            .setNeutralButton(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.action_download), downloadDialog);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    DialogHelper.DialogStyler.style(activity, dialog);
                }
            } else {
                // No hit result is available, so the URL is offered as a link.
                final CopyLinkDialogListener copyLinkDialog = new CopyLinkDialogListener(this, url);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(url)
                        .setMessage(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.dialog_link))
                        .setPositiveButton(getResources().getString(
                                com.seldedex.mobile.browser.multilaser.R.string.action_new_tab), copyLinkDialog)
                        .setNegativeButton(getResources().getString(
                                com.seldedex.mobile.browser.multilaser.R.string.action_open), copyLinkDialog)
                        .setNeutralButton(getResources().getString(
                                com.seldedex.mobile.browser.multilaser.R.string.action_copy), copyLinkDialog);

                AlertDialog dialog = builder.create();
                dialog.show();
                DialogHelper.DialogStyler.style(activity, dialog);
            }
        } else if (result != null && result.getExtra() != null) {
            // With no URL from the handler, the hit result's extra is used. If it has no extra, no
            // dialog appears.
            final String newUrl = result.getExtra();
            if (result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                    && result.getType() != WebView.HitTestResult.IMAGE_TYPE) {
                final CopyUrlDialogListener copyUrlDialog = new CopyUrlDialogListener(this, newUrl);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(newUrl)
                        .setMessage(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.dialog_link))
                        .setPositiveButton(getResources().getString(
                                com.seldedex.mobile.browser.multilaser.R.string.action_new_tab), copyUrlDialog)
                        .setNegativeButton(getResources().getString(
                                com.seldedex.mobile.browser.multilaser.R.string.action_open), copyUrlDialog)
                        .setNeutralButton(getResources().getString(
                                com.seldedex.mobile.browser.multilaser.R.string.action_copy), copyUrlDialog);

                AlertDialog dialog = builder.create();
                dialog.show();
                DialogHelper.DialogStyler.style(activity, dialog);
            } else {
                final AttachmentDownloadListener download = new AttachmentDownloadListener(this,
                        newUrl);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(newUrl.replace("http://", ""))
                        .setMessage(getResources().getString(com.seldedex.mobile.browser.multilaser.R.string.dialog_image))
                        .setPositiveButton(getResources().getString(
                                com.seldedex.mobile.browser.multilaser.R.string.action_new_tab), download)
                        .setNegativeButton(getResources().getString(
                                com.seldedex.mobile.browser.multilaser.R.string.action_open), download)
                        .setNeutralButton(getResources().getString(
                                com.seldedex.mobile.browser.multilaser.R.string.action_download), download);

                AlertDialog dialog = builder.create();
                dialog.show();
                DialogHelper.DialogStyler.style(activity, dialog);
            }
        }
    }

    final void showIdleIcon() {
        // While the URL bar has focus the right icon is left alone, so it does not change under
        // the user's typing.
        if (!urlBar.hasFocus()) {
            rightIcon = deleteIcon;
            urlBar.setCompoundDrawables(leftIcon, null, rightIcon, null);
        }
    }

    /**
     * Always re-applies the current left icon with it, so the lock is kept.
     */
    final void showMicIcon() {
        rightIcon = micIcon;
        urlBar.setCompoundDrawables(leftIcon, null, rightIcon, null);
    }

    /**
     * A small negative margin tolerates float rounding. A slid-out toolbar has a clearly negative
     * translation, while zero or any positive value counts as shown.
     */
    public final boolean isToolbarShown() {
        return toolbarLayout.getTranslationY() > -0.01;
    }

    /**
     * REORDER_TO_FRONT brings a running instance forward instead of creating another, and the
     * extra marks the launch as internal.
     */
    public static Intent newInternalIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("com.seldedex.mobile.browser.intent.extra.INTERNAL", true);
        return intent;
    }

    /**
     * Same as the form above, with an action and data URI.
     */
    public static Intent newInternalIntent(String action, Uri uri, Context context, Class<?> activityClass) {
        Intent intent = new Intent(action, uri, context, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("com.seldedex.mobile.browser.intent.extra.INTERNAL", true);
        return intent;
    }

    /**
     * Also asks the target to open a new tab.
     */
    public static Intent newOpenTabIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("com.seldedex.mobile.browser.intent.extra.INTERNAL", true);
        intent.putExtra("com.seldedex.mobile.browser.intent.extra.OPEN_NEW_TAB", true);
        return intent;
    }

    /**
     * Hides the SSL warning and the interstitial view depending on the navigation source.
     */
    final void dispatchNavigationSource(int source) {
        // Menu and search hide the SSL warning and then fall through to remove the interstitial.
        // Stop and back only remove the interstitial.
        switch (source) {
            case NavigationSource.ACTION_MENU:
            case NavigationSource.ACTION_SEARCH:
                hideSslWarning();
                // falls through
            case NavigationSource.ACTION_STOP:
            case NavigationSource.ACTION_BACK:
                removeInterstitial();
                break;
            // A page load while the warning is on screen hides it and moves past the blocked
            // entries.
            case NavigationSource.ACTION_LOAD:
                if (sslWarningLayout != null && sslWarningLayout.isShown()) {
                    hideSslWarning();
                    handleBackForwardBlock();
                }
                break;
            // Pausing removes the interstitial, like stop and back.
            case NavigationSource.ACTION_PAUSE:
                removeInterstitial();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the reply to requestFocusNodeHref() and passes the focused link's URL to the
     * controller.
     */
    static final class UrlHandler extends Handler {

        private BrowserViewCallbacks controller;

        /**
         * Fails early with a clear message when the context does not implement the callbacks.
         */
        public UrlHandler(Context context) {
            try {
                controller = (BrowserViewCallbacks) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context + " must implement BrowserController");
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The "url" entry may be missing, and showLinkDialog() then falls back to the hit
            // test.
            Bundle bundle = msg.getData();
            String url = bundle.getString("url");
            controller.showLinkDialog(url);
        }
    }

    static final class TouchBlockingFrameLayout extends FrameLayout {

        /**
         * The black background hides the web content behind the custom view.
         */
        public TouchBlockingFrameLayout(Context context) {
            super(context);
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        }

        /**
         * Consumes all touches so they don't reach the views below.
         *
         * @param motionEvent the passed Motion Event.
         * @return true.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouchEvent(MotionEvent motionEvent) {
            return true;
        }
    }

    /**
     * Plain int constants used by dispatchNavigationSource().
     */
    public static final class NavigationSource {

        public static final int ACTION_MENU = 1;
        public static final int ACTION_SEARCH = 2;
        public static final int ACTION_LOAD = 3;
        public static final int ACTION_PAUSE = 4;
        public static final int ACTION_STOP = 5;
        public static final int ACTION_BACK = 6;
        /**
         * values() returns a copy, so callers cannot change this array.
         */
        private static final int[] ACTION_VALUES = {
                ACTION_MENU, ACTION_SEARCH, ACTION_LOAD, ACTION_PAUSE, ACTION_STOP, ACTION_BACK
        };

        protected NavigationSource() {
        }

        public static int[] values() {
            return ACTION_VALUES.clone();
        }
    }

    /**
     * While the toolbar is hidden, touches go straight to the web view and are consumed, so the
     * refresh layout does not act on them. While it is shown, they pass through.
     */
    private final class ContentTouchListener implements View.OnTouchListener {

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (!isToolbarShown()) {
                LightningView tab = currentTab;
                if (tab.webView != null) {
                    tab.webView.dispatchTouchEvent(event);
                }
                return true;
            }
            return false;
        }

    }

    private final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public final void onRefresh() {
            // A pull while the toolbar is hidden only stops the spinner and shows the toolbar
            // again.
            if (!isToolbarShown()) {
                swipeRefresh.setRefreshing(false);
                showToolbar();
            } else if (currentTab != null) {
                // A pull while the toolbar is shown reloads the current tab.
                currentTab.reload();
            }
        }
    }
}
