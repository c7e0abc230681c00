/*
 * Binds each tab switcher row to the tab at the same position in the fragment's current TabStack.
 * The stack is read afresh for every bind and count, so changes show only after the fragment calls
 * notifyDataSetChanged. Row taps and close taps go back to the fragment as selectTab or closeTab
 * with the row's position.
 */
package com.seldedex.mobile.browser.tabs;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldedex.mobile.browser.LightningView;
import com.seldedex.mobile.browser.multilaser.R;

/**
 * The rows of the tab switcher: title and URL of each tab, the selected tab marked.
 */
final class TabListAdapter extends RecyclerView.Adapter<TabListAdapter.TabHolder> {
    final TabSwitcherFragment fragment;

    TabListAdapter(TabSwitcherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_switcher_item, parent, false);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        TabStack tabs = fragment.getTabs();
        // TabStack.get returns null outside the list, so such a row binds empty texts.
        LightningView tab = tabs.get(position);
        String url = tab != null ? tab.getUrl() : null;
        String title = tab != null ? tab.getTitle() : null;
        // An empty or null title falls back to the URL, e.g. a page without a title shows its URL
        // on both lines.
        holder.title.setText(TextUtils.isEmpty(title) ? url : title);
        holder.url.setText(url);
        holder.itemView.setSelected(position == tabs.selectedIndex);
    }

    @Override
    public int getItemCount() {
        return fragment.getTabs().size();
    }

    final class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView url;

        TabHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tab_item_title);
            url = (TextView) view.findViewById(R.id.tab_item_url);
            view.setOnClickListener(this);
            // The row and its close button share this listener; onClick tells them apart by view
            // id.
            view.findViewById(R.id.tab_item_close).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION while the adapter is updating or the row was removed; the tap is
            // dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (view.getId() == R.id.tab_item_close) {
                fragment.closeTab(position);
            } else {
                fragment.selectTab(position);
            }
        }
    }
}
