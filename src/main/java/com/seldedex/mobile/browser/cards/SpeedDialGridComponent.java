/*
 * A card view that shows BookmarkEntry items as a tiled grid inside a CardView and opens an item's
 * URL on tap. setItems must be called first: its first call inflates the layout and wires the more
 * and less buttons and an ItemAdapter over the items list. Later calls refill that list in place
 * and recompute the layout. updateGridLayout derives the row counts from the screen width,
 * resizeGrid sets the collapsed height, and the more and less listeners switch between collapsed
 * and full height. suspended, set by hideCard and cleared by onRefresh, stops setItems from
 * showing the card.
 */
package com.seldedex.mobile.browser.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedex.mobile.browser.UrlOpener;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.ColorUtils;
import com.seldedex.mobile.browser.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpeedDialGridComponent extends LinearLayout implements AdapterView.OnItemClickListener, SpeedDialCardHost {
	
	protected Context context;
	
	/**
	 * The same list the ItemAdapter wraps, so it may be replaced only before the adapter exists
	 * and must otherwise be changed in place.
	 */
	private List<BookmarkEntry> items;
	
	private CardView cardView;

	protected GridView gridView;
	
	protected ImageView moreButton;
	
	protected ImageView lessButton;
	
	protected BaseAdapter adapter;

	protected int layoutResId;

	private String title;
	
	/**
	 * Rows needed for all items at the current screen width, set by updateGridLayout.
	 */
	protected int totalRows;
	
	/**
	 * The smaller of totalRows and rowsToDisplay; the collapsed grid height is this times
	 * rowHeight.
	 */
	protected int visibleRows;
	
	/**
	 * Taken from the rowsToDisplay option; it is 0 when absent, which collapses the grid to zero
	 * height.
	 */
	protected int rowsToDisplay;
	
	protected int rowHeight;

	/**
	 * Set at the end of the first setItems, after the layout and adapter exist.
	 */
	protected boolean initialized = false;

	protected boolean paused;
	
	/**
	 * While true, setItems neither makes the card visible nor registers it through UrlUtils.show.
	 */
	private boolean suspended;

	private String searchDomain;
	private String partnerCode;

	/**
	 * Decoded once here and shared by every cell without a cached favicon.
	 */
	private Bitmap placeholderIcon;

	public SpeedDialGridComponent(Context context, Bundle options) {
		super(context);
		this.context = context;
		if (options != null) {
			rowsToDisplay = options.getInt("rowsToDisplay");
		}
		layoutResId = R.layout.speed_dial_item;
		placeholderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_speed_dial_white_icon);
	}
	
	protected int getDisplayRows() {
		return rowsToDisplay;
	}

	public void setComponentTitle(String title) {
		this.title = title;
	}

	protected BaseAdapter getAdapter(){
		return adapter;
	}

	protected void setGridViewAdapter(BaseAdapter adapter){
		gridView.setAdapter(adapter);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Cells without an ItemHolder tag, or whose URL or domain is null, are ignored.
		if (view.getTag() == null) {
			return;
		}
		ItemHolder holder = (ItemHolder) view.getTag();
		String url = holder.url;
		if (url == null) {
			return;
		}
		String domain = UrlUtils.extractDomain(url);
		if (domain == null) {
			return;
		}

		//Add O-code if search URL
		if ((domain.equals("mysearch.com") || domain.equals(searchDomain))
				&& !url.contains("o=")){
			// Picks the joiner for the partner parameters: "?" when the URL has no query, nothing
			// when it ends in "?", and "&" otherwise. For example, a URL ending in "?q=cats" gains
			// "&o=", the partner code and "&mgct=icon". URLs to other domains, or ones already
			// containing "o=", open unchanged.
			String separator = "?";
			String mgct = "icon";
			if (url.contains("?")) {
				if(url.endsWith("?")) {
					separator = "";
				}
				else {
					separator = "&";
				}
			}
			url += ( separator + "o=" + partnerCode + "&mgct=" + mgct);
		}

		// hide keyboard if it's visible
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard before handing the URL to the context, which must implement
		// UrlOpener.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		((UrlOpener) getContext()).openUrl(url, false);
	}

	public final void onCardShown() {
	}

	public void onPageChanged(int scrollX) {

	}

	@Override
	public CardView getCardView() {
		return cardView;
	}

	@Override
	public final void onRefresh(){
		// Only clears suspended; the card becomes visible again on the next setItems with entries.
		suspended = false;
	}

	public final void hideCard(){
		suspended = true;
		UrlUtils.hide(this);
	}

	/**
	 * The first call adopts the given list as the adapter's backing list. Later calls copy into
	 * that same list in place, so the caller's first list is changed. Null or empty hides the card
	 * and keeps the old entries; a null first call adopts a new empty list.
	 */
	protected final void setItems(List<BookmarkEntry> items){
		if(initialized) {
			if (items == null || items.isEmpty()) {
				// hide list
				setVisibility(View.GONE);
			}
			else{
				// The list is refilled in place because the adapter holds it; refreshGrid
				// recomputes the rows before the adapter is notified.
				this.items.clear();
				this.items.addAll(items);
				refreshGrid();
				adapter.notifyDataSetChanged();
				if (!suspended) {
					// Registration is skipped while suspended; hideCard unregisters.
					UrlUtils.show(this);
				}
			}
		}
		else{
			// The ItemAdapter built below wraps this field, so it must be set first.
			this.items = items != null ? items : new ArrayList<BookmarkEntry>();
			// get search domain from searchurl
			String searchUrl = AppConfig.getInstance().getSearchUrl();
			if (searchUrl != null) {
				searchDomain = UrlUtils.extractDomain(searchUrl);
			}
			// default searchdomain
			if (searchDomain == null || searchDomain.isEmpty()) {
				// Falls back when the search URL is missing or has no domain.
				searchDomain = "mysearch.com";
			}
			// get partner ocode
			AppConfig appConfig = AppConfig.getInstance();
			partnerCode = appConfig.partner.partnerCode;

			LayoutInflater inflater = LayoutInflater.from(getContext());
			inflater.inflate(R.layout.speed_dial_component, this);
			cardView = (CardView)findViewById(R.id.speed_dial_card);
			gridView = (GridView)findViewById(R.id.sd_list_grid);
			TextView titleView = (TextView) findViewById(R.id.sd_list_label);
			titleView.setText(title);
			moreButton = (ImageView)findViewById(R.id.sd_list_more);
			moreButton.setOnClickListener(new MoreClickListener(this));
			lessButton = (ImageView)findViewById(R.id.sd_list_less);
			lessButton.setOnClickListener(new LessClickListener(this));
			gridView.setOnItemClickListener(this);
			gridView.setOnTouchListener(new GridTouchListener(this));
			adapter = new ItemAdapter(getContext());
			gridView.setAdapter(adapter);
			// Needs moreButton, lessButton and gridView, so it must follow the lookups above.
			refreshGrid();
			initialized = true;
		}
		// show card
		if (items == null || items.isEmpty()) {
			setVisibility(View.GONE);
		}
		else {
			// A suspended card keeps its current visibility.
			if (!suspended) {
				setVisibility(View.VISIBLE);
			}
		}
	}

	protected void updateGridLayout(){
		final Point size = new Point();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);

		float margin = getResources().getDimension(R.dimen.speeddial_gridview_margin);
		float cardMargin = getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
		// All sizes are in pixels. For example, a 1080 px screen with margins of 16 and 8 gives a
		// gridWidth of 1032, and 200 px columns give 5 columns. 12 items then need 2.4 rows, so 3
		// total rows, and a rowsToDisplay of 2 gives 2 visible rows.
		float gridWidth = (size.x - (margin * 2) - (cardMargin * 2));
		float columnWidth = getContext().getResources().getDimension(R.dimen.speeddial_column_width);
		float maxColumns = (float) Math.floor(gridWidth / columnWidth);
		float maxRows = gridView.getAdapter().getCount() / maxColumns;
		totalRows = (int) Math.ceil(maxRows);
		visibleRows = (totalRows < rowsToDisplay ? totalRows : rowsToDisplay);
		rowHeight = (int) getContext().getResources().getDimension(R.dimen.speeddial_row_height);
	}

	protected final void refreshGrid(){
		// Both buttons start hidden; more shows only when rows are cut off, and less stays hidden
		// until the more button is tapped.
		moreButton.setVisibility(View.GONE);
		lessButton.setVisibility(View.GONE);

		updateGridLayout();
		resizeGrid();
		if (totalRows > visibleRows) {
			moreButton.setVisibility(View.VISIBLE);
			lessButton.setVisibility(View.GONE);
		}
		else {
			moreButton.setVisibility(View.GONE);
		}
	}

	protected final void resizeGrid(){
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// This is the collapsed height; MoreClickListener uses totalRows for the full height
		// instead.
		params.height = rowHeight * visibleRows;
		gridView.setLayoutParams(params);
	}
	
	public void setEditable(boolean editable){

	}

	protected void onUrlBound(String url){

	}

	protected View getItemView(int position, View cell, ViewGroup parent) {
		ItemHolder holder;
		// A cell is inflated fresh when none is recycled or the recycled one lacks a holder tag.
		if (cell == null || cell.getTag() == null) {
			LayoutInflater vi = ((Activity) getContext()).getLayoutInflater();
			cell = vi.inflate(layoutResId, parent, false);
			holder = new ItemHolder();
			holder.titleView = (TextView)cell.findViewById(R.id.bookmark_title);
			holder.iconView = (ImageView)cell.findViewById(R.id.bookmark_favicon);
			holder.defaultColor = Color.parseColor(ColorUtils.getAccentColorHex());
			View domainView = cell.findViewById(R.id.bookmark_domain);
			if(domainView != null) {
				holder.domainView = (TextView) domainView;
			}
			cell.setTag(holder);
		}
		else {
			holder = (ItemHolder)cell.getTag();
			// Reset color and padding in case this view was previously at the "plus button" position
			holder.iconView.clearColorFilter();
			holder.iconView.setPadding(0,0,0,0);
			holder.iconView.setBackground(null);
		}
		// position indexes the same list the adapter wraps.
		BookmarkEntry item = items.get(position);
		if (item != null) {
			holder.titleView.setText(item.title);
			holder.url = item.url;
			if (item.icon == null) {
				// lookup icon in cache if exists
				File f = null;
				if (item.url != null) {
					// Get an app private cache directory. This is internal storage.
					f = new File(getContext().getCacheDir(), UrlUtils.toFileName(item.url));
				}
				// A favicon cached in the app's cache directory under UrlUtils.toFileName wins
				// over the placeholder; the placeholder gets the accent background.
				if (f != null && f.exists()) {
					holder.iconView.setImageBitmap(
							BitmapFactory.decodeFile(f.getPath()));
					holder.iconView.setBackgroundColor(Color.TRANSPARENT);
				}
				else {
					holder.iconView.setImageBitmap(placeholderIcon);

					// set background color
					holder.iconView.setBackgroundColor(holder.defaultColor);
				}
			}
			else {
				holder.iconView.setImageBitmap(item.icon);
				// The add tile gets a white tint, the fab_background drawable and 8 dp padding,
				// which the recycled-cell branch above clears.
				if ("about:bookmark/add".equals(item.url)) {
					holder.iconView.setColorFilter(Color.WHITE);
					holder.iconView.setBackground(getResources().getDrawable(R.drawable.fab_background));
					int padding = UrlUtils.dpToPx(8);
					holder.iconView.setPadding(padding, padding, padding, padding);
				}
			}
			// Domain labels exist only in layouts that contain bookmark_domain.
			if (holder.domainView != null) holder.domainView.setText(getTitleForDomainView(holder.url).trim());
			onUrlBound(holder.url);
		}
		return cell;
	}

	// Second-level domain label of the url, e.g. "example" for "www.example.com"
	private String getTitleForDomainView(String url) {
		String label = "";
		if (!TextUtils.isEmpty(url)) {
			String domain = UrlUtils.extractDomain(url);
			if (!TextUtils.isEmpty(domain)) {
				String[] parts = domain.split("\\.");
				label = parts.length > 1 ? parts[parts.length - 2] : parts[0];
			}
		}
		return label;
	}

	/**
	 * Stored as each cell's tag; onItemClick reads url from it.
	 */
	final class ItemHolder {
		TextView titleView;
		TextView domainView;
		ImageView iconView;
		int defaultColor;
		String url;
	}
	
	public final class ItemAdapter extends ArrayAdapter<BookmarkEntry> {
		public ItemAdapter(Context context) {
			// Passes the outer items list, so setItems must assign that list before constructing
			// the adapter.
			super(context, layoutResId, items);
		}
		
		public final View getView(int position, View convertView, ViewGroup parent) {
			return getItemView(position, convertView, parent);
		}
	}

	public final void onCardEnabled(){
		// paused follows onCardEnabled and onCardDisabled and is separate from suspended.
		paused = false;
	}

	public final void onCardDisabled(){
		paused = true;
	}

	@Override
	public final void onCardHidden() {

	}
}
