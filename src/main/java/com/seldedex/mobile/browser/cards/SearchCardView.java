/*
 * Start-page search card: an autocomplete box fed by SuggestAdapter inside a CardView whose
 * margins animate. The expanded flag is shared with the listener classes: gaining focus expands
 * the card, and collapse() undoes it on focus loss or a Back press. Searches go to the host, which
 * is the context cast to BrowserViewCallbacks. Of the SpeedDialCardHost callbacks, only
 * onCardShown, onPageChanged and getCardView do anything here.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.seldedex.mobile.browser.BrowserViewCallbacks;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.suggest.SuggestAdapter;
import com.seldedex.mobile.browser.suggest.SuggestionFetcher;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.UrlUtils;

public final class SearchCardView extends FrameLayout implements SpeedDialCardHost {
    /**
     * Set by a long press so the focus listener skips exactly one focus change.
     */
    boolean ignoreNextFocus;
    boolean expanded;
    BrowserViewCallbacks host;
    AutoCompleteTextView searchBox;
    CardView card;
    private boolean centerInScreen;

    public SearchCardView(Context context, Bundle extras) {
        super(context);
        if (extras != null) {
            // Without extras, centerInScreen stays false.
            centerInScreen = extras.getBoolean("centerInScreen", false);
        }
        // The context must implement BrowserViewCallbacks or this cast throws.
        host = (BrowserViewCallbacks) context;
        searchBox = (AutoCompleteTextView) LayoutInflater.from(context).inflate(R.layout.search_box, this)
                .findViewById(R.id.search_box);
        searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchBox.setOnFocusChangeListener(new SearchFocusListener(this));
        searchBox.setOnLongClickListener(new SearchLongClickListener(this));
        searchBox.setOnItemClickListener(new SearchItemClickListener(this));
        card = (CardView) findViewById(R.id.speed_dial_card);
        // Sets the suggest base URL statically before the adapter is built.
        SuggestionFetcher.setBaseUrl(AppConfig.getInstance().getSuggestUrl());
        SuggestAdapter adapter = new SuggestAdapter(context, true, host.isIncognito());
        searchBox.setAdapter(adapter);
        findViewById(R.id.search_button).setOnClickListener(new SearchButtonListener(this));
    }

    @Override
    public final void onCardShown() {
        if (centerInScreen) {
            // Clearing focus fires SearchFocusListener, which collapses an expanded card unless
            // ignoreNextFocus is set.
            searchBox.clearFocus();
            requestLayout();
        }
    }

    @Override
    public final void onCardHidden() {

    }

    @Override
    public final void setEditable(boolean editable) {

    }

    public final void collapse() {
        if (expanded) {
            // Clearing the flag first makes the collapse that clearFocus triggers through the
            // focus listener return at once instead of running twice.
            expanded = false;
            clearSearch();
            host.unfocusSearchBox();
            animateCard(expanded);
        }
    }

    /**
     * Requires the card's grandparent to be a ScrollView, which it scrolls back to the top.
     */
    private void clearSearch() {
        if (searchBox != null) {
            UrlUtils.hideKeyboard(searchBox, getContext());
            searchBox.setText("");
            searchBox.clearFocus();
            ((ScrollView) getParent().getParent()).smoothScrollTo(0, 0);
        }
    }

    final void animateCard(boolean visible) {
        if (card != null) {
            // Both targets are the same dimension; when expanding, the current margins are the
            // animation's starting point.
            float cardMarginStart = getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
            float cardMarginEnd = getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
            float currentMarginStart = layoutParams.leftMargin;
            float currentMarginEnd = layoutParams.rightMargin;

            Animation cardAnimation = new CardMarginAnimation(this, visible, layoutParams,
                    currentMarginStart, cardMarginStart, currentMarginEnd, cardMarginEnd);
            cardAnimation.setDuration(250);
            cardAnimation.setInterpolator(new DecelerateInterpolator());
            cardAnimation.setAnimationListener(null);
            card.startAnimation(cardAnimation);
        }
    }

    @Override
    public final void hideCard() {

    }

    @Override
    public final void onCardEnabled() {

    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final void onCardDisabled() {

    }

    @Override
    public final boolean dispatchKeyEventPreIme(KeyEvent event) {

        if (getContext() == null) {
            return super.dispatchKeyEventPreIme(event);
        }

        final int keyCode = event.getKeyCode();

        // Only Back is intercepted; every other key goes to the default pre-IME dispatch.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEventPreIme(event);
        }

        final KeyEvent.DispatcherState keyDispatcherState = getKeyDispatcherState();
        if (keyDispatcherState != null && expanded) {
            // Runs before the keyboard sees the key, and only while expanded; a collapsed card
            // lets Back through. Down with no repeat starts tracking and is consumed. Up collapses
            // only for that same tracked, uncanceled press, so a held or foreign Back does nothing.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                keyDispatcherState.startTracking(event, this);
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP
                    && !event.isCanceled() && keyDispatcherState.isTracking(event)) {
                collapse();
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public final void onPageChanged(int i) {
        if (expanded) {
            // clearFocus normally collapses the card through the focus listener; if
            // ignoreNextFocus swallowed that change, expanded stays true and clearSearch still
            // empties the box and scrolls up.
            searchBox.clearFocus();
            clearSearch();
        }
    }

    @Override
    public final CardView getCardView() {
        return card;
    }
}
