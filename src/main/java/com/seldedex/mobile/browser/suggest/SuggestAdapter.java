/*
 * Feeds the browser's URL autocomplete list with BookmarkEntry rows. A SuggestFilter asks the
 * SuggestionFetcher for matches to the typed text. publishResults swaps the result list into items
 * and tells the list to redraw. getView then inflates a one- or two-line row and fills in its
 * title, URL and icon. The oneLine flag decides both the row layout and whether suggestions come
 * only from the network or from merged network, bookmark and history sources.
 */
package com.seldedex.mobile.browser.suggest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.BrowserViewCallbacks;
import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.multilaser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SuggestAdapter extends BaseAdapter implements Filterable {
	
	/**
	 * Created in the constructor, which also starts its first bookmark load.
	 */
	private SuggestionFetcher fetcher;
	/**
	 * Replaced as a whole by publishResults and set to null when a pass finds no suggestions;
	 * getCount reports 0 in that case.
	 */
	private List<BookmarkEntry> items = new ArrayList<BookmarkEntry>();

	private BrowserViewCallbacks browser;
	private Context context;
	private boolean oneLine;
	
	private boolean tinted;

	/**
	 * context must be the BrowserActivity, because it is cast to it for browser callbacks and to
	 * Activity for the layout inflater.
	 */
	public SuggestAdapter(Context context, boolean oneLine, boolean tinted) {

        this.fetcher = new SuggestionFetcher(context);
		this.context = context;
        this.tinted = tinted;
		this.oneLine = oneLine;
		
		/* get a reference to the browser */
		browser = (BrowserActivity) context;
	}

    /**
     * Reloads bookmarks in the background so that later lookups see bookmark changes.
     */
    public final void refresh() {
        if (fetcher != null)
        {
            this.fetcher.loadBookmarks();
        }
    }
	
	public final int getCount() {
		return (items != null) ? items.size() : 0;
	}

	public final Object getItem(int position) {
		return (position >= items.size()) ? null : items.get(position);
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		BookmarkEntry item = items.get(position);

		ViewHolder holder;

		int icon = item.iconResId;

		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			if (oneLine) {
				convertView = inflater.inflate(R.layout.one_line_autocomplete, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.two_line_autocomplete, parent, false);
			}

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.url = (TextView) convertView.findViewById(R.id.url);
			holder.icon = (ImageView) convertView.findViewById(R.id.suggestionIcon);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		/* required check to prevent force close */
		if (position <= items.size()) {

			holder.title.setText(item.title);
			// url is null when the inflated layout has no view with that id.
			if (holder.url != null) {
				holder.url.setText(item.url);
			}

			try {
				Drawable drawable = ContextCompat.getDrawable(context, icon);
                if (tinted && drawable != null) {
                    // mutate() gives this drawable its own state, so the white tint does not
                    // spread to other drawables loaded from the same resource.
                    drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
				holder.icon.setImageDrawable(drawable);
			} catch (Exception e) {
				// a missing icon leaves the row without one
			}
		}

		return convertView;
	}
	
	@Override
    public final Filter getFilter() {

        // oneLine is passed as useNetwork: one-line lists get network suggestions only, and
        // two-line lists get the merged, sorted set.
        return new SuggestFilter(oneLine);
    }
	
	
	/* class for suggestion holder */
	private final class ViewHolder {
		ImageView icon;
		TextView title;
		TextView url;
	}

	public final class SuggestFilter extends Filter {

        private boolean useNetwork;

		SuggestFilter(boolean useNetwork) {
			this.useNetwork = useNetwork;
		}

		protected final FilterResults performFiltering(CharSequence constraint) {

			FilterResults filterResults = new FilterResults();

			// After text the browser set itself, or with a null constraint, the result stays empty with count 0,
			// and publishResults then clears the list.
			if (!browser.consumeUrlTextSet() && constraint != null) {

				// Lowercased with the default locale because bookmark titles are compared in
				// lowercase.
				String queryString = constraint.toString().toLowerCase(Locale.getDefault());

				List<BookmarkEntry> suggestions;
				if (useNetwork) {
					suggestions = fetcher.fetchSuggestions(queryString, context);
				} else {
					suggestions = fetcher.suggest(queryString, context);
				}

				filterResults.count = suggestions.size();
				filterResults.values = suggestions;
			}

			return filterResults;
		}

		@Override
		public final CharSequence convertResultToString(Object resultValue) {

			// Choosing a row converts it to its url rather than its title.
			return ((BookmarkEntry) resultValue).url;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected final void publishResults(CharSequence constraint, FilterResults results) {
			// A null result or a count of 0 clears items and invalidates the list; otherwise the
			// new list replaces the old one.
			if (results != null && results.count > 0) {
				items = (List<BookmarkEntry>) results.values;
				notifyDataSetChanged();
			} else {
				items = null;
				notifyDataSetInvalidated();
			}
		}
	}
	
	public final BroadcastReceiver receiver = new SuggestReceiver(this);

}
