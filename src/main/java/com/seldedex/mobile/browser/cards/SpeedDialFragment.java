/*
 * Builds and drives one start-page tab of cards. onCreate reads the tab name and incognito flag
 * from the arguments and loads that tab's CardInfo map. onCreateView inflates the scroll layout
 * with a loading or no-internet message, and on the speedDial tab only it adds a default-browser
 * prompt. The first onResume, or one after a card-order change, builds the card views in the saved
 * order. Each built view becomes its CardInfo's callback, and the lifecycle and tab methods loop
 * over components to forward their events to those callbacks.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldedex.android.support.net.NetworkUtils;
import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.BrowserViewCallbacks;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.defaultbrowser.DefaultBrowserResolver;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.BrowserHost;
import com.seldedex.mobile.browser.util.ScrollTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment holding a scrollview with all speeddial components
 */
public final class SpeedDialFragment extends Fragment
		implements CardCallbacks, StartPageTabs.TabCallback, BrowserHost {

	/**
	 * Created in onCreateView over scrollView; it is reset whenever the tab becomes selected after
	 * it exists.
	 */
	private ScrollTracker scrollTracker;

	UsageTracker analytics;

	BrowserPreferences preferences;

	private ScrollView scrollView;

	/**
	 * Maps card name to CardInfo for this tab and is loaded in onCreate. A CardInfo's callback
	 * stays null until populateComponents builds its view, and every loop here skips null
	 * callbacks.
	 */
	Map<String, CardInfo> components;

	LinearLayout componentsContainer;

	/**
	 * Holds the last selection passed to setTabSelected; the selection may arrive before the view
	 * exists and is re-applied in onCreateView.
	 */
	private boolean visible;

	/**
	 * Built card views keyed by component name; entries survive container rebuilds, so a reorder
	 * reuses the views instead of creating new cards.
	 */
	private Map<String, View> componentViews;

	/**
	 * Starts at 0, which equals STATE_BLANK; once STATE_CONTENT is stored, setDisplayState ignores
	 * every further call.
	 */
	private int displayState;

	private static final int STATE_CONTENT = 1;

	private static final int STATE_BLANK = 0;

	private static final int STATE_NO_INTERNET = -1;

	private String tabName;

	private boolean incognito;

	private boolean speedDialTab;

	private TextView stateTitle, stateMessage;

	private Context appContext;

	/**
	 * True until the first onResume builds the cards.
	 */
	private boolean initialLoad = true;

	/**
	 * The argument keys must match those read back in onCreate, which falls back to a
	 * non-incognito "speedDial" tab when no arguments exist.
	 */
	static SpeedDialFragment newInstance(boolean incognito, String name) {
		SpeedDialFragment fragment = new SpeedDialFragment();
		Bundle args = new Bundle();
		args.putBoolean("isIncognito", incognito);
		args.putString("tabName", name);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getActivity().getApplicationContext();

		if (getArguments() != null){
			incognito = getArguments().getBoolean("isIncognito");
			tabName = getArguments().getString("tabName");
		}else{
			incognito = false;
			tabName = "speedDial";
		}

		components = AppConfig.getInstance().getComponents(appContext, tabName);
		preferences = BrowserPreferences.getInstance(appContext);
		analytics = UsageTracker.getInstance();
		// The match ignores case, so a tab named "SpeedDial" also gets the default-browser prompt.
		speedDialTab = "speedDial".equalsIgnoreCase(tabName);
		componentViews = new HashMap<>();
	}

	@Override
	public void onDestroy() {
		for(String id : components.keySet()){
			CardInfo c = components.get(id);
			// Only callbacks that also implement CardLifecycle receive onDestroy, onPause and
			// onResume.
			if(c.callback != null && c.callback instanceof CardLifecycle){
				((CardLifecycle)c.callback).onDestroy();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		for (String id : components.keySet()) {
			CardInfo c = components.get(id);
			if (c.callback != null && c.callback instanceof CardLifecycle) {
				((CardLifecycle) c.callback).onPause();
			}
		}
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();

		// check for changes in card order & reload cards if necessary
		if (preferences.sharedPreferences.getBoolean(tabName + "cardOrderedChanged", false)) {
			// The flag is cleared before the rebuild so that later resumes do not rebuild again.
			// onTabScrolled(0) then applies each card's enabled state to the new views.
			preferences.setCardOrderChanged(tabName, false);
			populateComponents();
			onTabScrolled(0);
		}
		else if (initialLoad) {
			// The first resume after creation builds the cards, because onCreateView never
			// calls populateComponents.
			initialLoad = false;
			populateComponents();
			onTabScrolled(0);
		}

		for (String id : components.keySet()) {
			// Runs after any rebuild, so newly built cards also receive onResume.
			CardInfo c = components.get(id);
			if (c.callback != null && c.callback instanceof CardLifecycle) {
				((CardLifecycle) c.callback).onResume();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View sdContainer = inflater.inflate(R.layout.speed_dial, container, false);

		componentsContainer = (LinearLayout) sdContainer.findViewById(R.id.speed_dial_components_container);
		scrollView = (ScrollView) sdContainer.findViewById(R.id.speed_dial_view);
		stateTitle = (TextView) sdContainer.findViewById(R.id.speed_dial_state_title);
		stateMessage = (TextView) sdContainer.findViewById(R.id.speed_dial_state_message);

		// initialize state to LOADING
		setDisplayState(STATE_BLANK);
		// scrollTracker is still null here, so only the visible flag and card editability are
		// applied.
		setTabSelected(visible);
		sdContainer.setOnClickListener(new SearchBoxClickListener(this));

		// scroll listener on innerscrollview
		scrollTracker = new ScrollTracker(scrollView, SpeedDialFragment.this);

		// On first creation no card has a callback yet. After the view is rebuilt, the cached
		// callbacks get their enabled state and an offset of 0.
		onTabScrolled(0);

		// Default browser prompt
		if(speedDialTab) {
			final FragmentActivity activity = getActivity();
			AppConfig config = AppConfig.getInstance();
			if (config.isEnabled("defaultBrowser")
					&& preferences.sharedPreferences.getBoolean("showDefaultBrowserPrompt", true)) {
				//Resolve if app is already default browser
				if (!DefaultBrowserResolver.getDefaultPackage(appContext).equals(appContext.getPackageName())) {
					// Reached only when the feature is enabled, the prompt was never declined, and
					// the resolved default package is not this app.
					analytics.sessionValues.put("defBrShown", "1");

					// With attachToRoot true, inflate returns componentsContainer, so the lookups
					// below search the whole container. populateComponents and both listeners find
					// the prompt by the speed_dial_def_browser_prompt id.
					View defaultBrowserPrompt = inflater.inflate(R.layout.default_browser_prompt, componentsContainer, true);

					TextView declineButton = (TextView) defaultBrowserPrompt.findViewById(R.id.sd_btn_decline);
					TextView acceptButton = (TextView) defaultBrowserPrompt.findViewById(R.id.sd_btn_accept);

					TextView promptTitle = ((TextView) defaultBrowserPrompt.findViewById(R.id.sd_def_browser_prompt_text));
					String text = appContext.getString(R.string.default_browser_prompt);
					//Inject app name into prompt
					text = String.format(text, appContext.getString(R.string.app_name));
					promptTitle.setText(text);

					// 0 records that the prompt was shown but not yet answered; the accept and
					// decline listeners overwrite it with 1 or 2.
					analytics.putSessionInt("defBrUserAction", 0);

					//Actions
					declineButton.setOnClickListener(new DefaultBrowserDeclineListener(this));

					// The listener that starts the chooser gets the activity rather than the
					// application context.
					acceptButton.setOnClickListener(new DefaultBrowserAcceptListener(this, activity));
				}
			}
		}

		// If not connected to Internet
		if (!NetworkUtils.isConnected(appContext)) {
			// Replaces the loading text unless content was already shown.
			setDisplayState(STATE_NO_INTERNET);
		}

		componentsContainer.addOnLayoutChangeListener(new ContainerLayoutChangeListener(this));

		// Switches to content at once when the tab has no cards or a cached card view is already
		// visible.
		onTabShown();

		return sdContainer;
	}

	private void populateComponents() {
		List<String> cardOrder = preferences.getCardOrder(tabName);

		// If this is first run, create default card order for current tab
		if (cardOrder.size() == 0) {
			// An empty saved order is replaced by the names of the configured components and
			// saved, so later runs read it from preferences.
			cardOrder = new ArrayList<>(AppConfig.getInstance().getComponents(tabName).keySet());
			preferences.setCardOrder(tabName, cardOrder);
		}
		// Views are detached here but stay in componentViews, so a rebuild after a reorder reuses
		// them. The default-browser prompt inflated in onCreateView stays, above the cards.
		View defaultBrowserPrompt = componentsContainer.findViewById(R.id.speed_dial_def_browser_prompt);
		componentsContainer.removeAllViews();
		if (defaultBrowserPrompt != null) {
			componentsContainer.addView(defaultBrowserPrompt);
		}

		for (String cardName : cardOrder) {
			// don't render disabled cards
			if (!preferences.isCardEnabled(cardName)) {
				continue;
			}

			// Nothing is added when a name in the saved order has no CardInfo or the type is
			// unknown. The same holds for a recent card in incognito or with a layoutType other
			// than grid or list, and for a disabled searchbox; each leaves componentView null.
			CardInfo component = components.get(cardName);
			View componentView = null;
			if (component != null) {
				final Bundle extras = component.extras;
				// Views are cached by component name, so a rebuild reuses the view made for the same
				// card.
				if (componentViews.containsKey(component.name)) {
					componentView = componentViews.get(component.name);
				}
				else {
					switch (component.type) {
						case "bookmark":
							// This writes into the CardInfo's own extras bundle, so the flag stays
							// there for later reads.
							extras.putBoolean("isIncognito", incognito);
							componentView = new BookmarkListCard(getActivity(), extras, this);
							break;
						case "recommended":
							componentView = new RecommendedAppsCard(getActivity(), extras, this);
							break;
						case "recent":
							// create recent view
							// if not incognito mode, and layouttype key set
							if (!incognito) {
								String layoutType = extras.getString("layoutType");
								//if type equal grid
								if ("grid".equalsIgnoreCase(layoutType)) {
									// create gridview
									componentView = new RecentsCard(getActivity(), extras);
								}
								//if type equal list
								else if ("list".equalsIgnoreCase(layoutType)) {
									// create listview
									componentView = new RecentsView(getActivity(), extras);
								}
							}
							break;
						case "rsscard":
							componentView = new RssPagerCard(getActivity(), extras, scrollView);
							break;
						case "appwall":
							componentView = new AppsWallCard(getActivity(), extras, this);
							break;
						case "ad":
							componentView = new SpeedDialAdCard(getActivity(), extras, this);
							break;
						case "partnericon":
							componentView = new PartnerIconView(getActivity(), extras);
							break;
						case "astrologycard":
							componentView = new AstrologyCard(getActivity(), extras, scrollView);
							break;
						case "humorcard":
							componentView = new HumorCard(getActivity(), extras, scrollView);
							break;
						case "searchbox":
							// the A/B pref setting may disable the searchbox
							AppConfig config = AppConfig.getInstance();
							// The A/B preference is read once per AppConfig instance. -1 (absent)
							// keeps searchBoxEnabled as configured, 1 enables it, and any other
							// stored value, such as 0, disables it.
							if (!config.searchBoxChecked) {
								config.searchBoxChecked = true;
								int abBoxSetting = BrowserPreferences.getInstance(appContext).sharedPreferences.getInt("abSearchboxEnabled", -1);
								if (abBoxSetting != -1) {
									config.searchBoxEnabled = (abBoxSetting == 1);
								}
							}
							if (!config.searchBoxEnabled) {
								break;
							}
							((BrowserViewCallbacks) getActivity()).setSearchCardCallbacks(SpeedDialFragment.this);
							componentView = new SearchCardView(getActivity(), extras);
							break;
						default:
							break;
					}
				}
			}
			if (componentView != null) {
				// The view becomes the card's callback for all tab and lifecycle loops and is
				// cached by name for later rebuilds.
				component.callback = (SpeedDialCardHost) componentView;
				componentViews.put(component.name, componentView);
				// A view still attached elsewhere is detached first, because addView throws for a
				// child that already has a parent.
				if(componentView.getParent() != null) {
					((ViewGroup)componentView.getParent()).removeView(componentView);
				}
				componentsContainer.addView(componentView);
			}
		}
	}

	/**
	 * Passes the scroll offset to all cards and applies their enabled state
	 * @param xOffset
	 */
	@Override
	public void onTabScrolled(int xOffset) {
		for (String id : components.keySet()) {
			CardInfo c = components.get(id);

			if (c.callback != null) {
				// Call onCardDisabled if card not enabled
				if (preferences.isCardEnabled(c.name)) {
					c.callback.onCardEnabled();
				}
				else {
					c.callback.onCardDisabled();
				}
				c.callback.onPageChanged(xOffset);

				// If tab is loading and this card is already loaded
				if (stateTitle.getVisibility() == View.VISIBLE && ((View) c.callback).getVisibility() == View.VISIBLE) {
					// The loading title hides as soon as any visible card is seen; stateMessage is
					// left as it is.
					stateTitle.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onTabHidden() {
		// Each built card is marked shown and its CardView's horizontal margins are reset to the
		// default dimension. The enabled state is then re-applied through onTabScrolled(0).
		int horizontalMargin = (int)getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
		for (String id : components.keySet()) {
			CardInfo c = components.get(id);
			if (c.callback != null) {
				c.callback.onCardShown();
				CardView cardView = c.callback.getCardView();
				if (cardView != null) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)cardView.getLayoutParams();
					params.leftMargin = horizontalMargin;
					params.rightMargin = horizontalMargin;
					cardView.requestLayout();
				}
			}
		}
		onTabScrolled(0);
	}

	@Override
	public void onTabPaused() {
		for(String id : components.keySet()){
			CardInfo c = components.get(id);
			if(c.callback != null){
				// For grid cards, hideCard sets suspended, which stops setItems from showing or
				// registering the card.
				c.callback.hideCard();
			}
		}
	}

	@Override
	public void onTabScrollSettled() {
		for (CardInfo c : components.values()) {
			if (c.callback != null) {
				c.callback.onCardHidden();
			}
		}
	}

	@Override
	public void onTabResumed() {
		for(String id : components.keySet()) {
			CardInfo c = components.get(id);
			if (c.callback != null) {
				// For grid cards, onRefresh only clears suspended; the card shows again on its
				// next setItems.
				c.callback.onRefresh();
			}
		}
		onTabScrolled(0);
	}

	private void setDisplayState(int state) {
		// Once STATE_CONTENT is reached, requests are ignored, including the blank and no-internet
		// calls of a later onCreateView.
		if (displayState != STATE_CONTENT) {
			switch (state) {
				case STATE_NO_INTERNET:
					stateTitle.setVisibility(View.VISIBLE);
					stateMessage.setVisibility(View.GONE);
					stateTitle.setText(getActivity().getResources().getString(R.string.no_internet));
					break;
				case STATE_BLANK:
					stateTitle.setVisibility(View.VISIBLE);
					stateMessage.setVisibility(View.VISIBLE);
					stateTitle.setText(getActivity().getResources().getString(R.string.speeddial_loading_title));
					stateMessage.setText(getActivity().getResources().getString(R.string.speeddial_loading_message));
					break;
				case STATE_CONTENT:
					componentsContainer.setVisibility(View.VISIBLE);
					stateTitle.setVisibility(View.GONE);
					stateMessage.setVisibility(View.GONE);
					break;
			}
			displayState = state;
		}
	}

	@Override
	public void setTabSelected(boolean selected) {
		visible = selected;
		// When called before onCreate has loaded components, only the flag is stored.
		if (components == null) {
			return;
		}
		for (String id : components.keySet()) {
			CardInfo c = components.get(id);
			if (c.callback != null) {
				c.callback.setEditable(selected);
			}
		}
		if(selected && scrollTracker != null) {
			scrollTracker.reset();
		}
	}

	@Override
	public void onTabShown() {
		// A tab with no cards counts as loaded, so it never stays on the loading text; otherwise
		// one visible card view is enough.
		boolean isLoaded = components.size() == 0;
		if (!isLoaded) {
			for (String id : components.keySet()) {
				CardInfo c = components.get(id);
				if (c.callback == null) {
					continue;
				}
				if (((View) c.callback).getVisibility() == View.VISIBLE) {
					isLoaded = true;
					break;
				}
			}
		}
		if (isLoaded) setDisplayState(STATE_CONTENT);
	}

	@Override
	public boolean isTabSelected() {
		return visible;
	}

	@Override
	public ScrollView getScrollView() {
		return scrollView;
	}
}
