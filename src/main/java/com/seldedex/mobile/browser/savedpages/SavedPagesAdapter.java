/*
 * Binds saved pages into list rows and handles actions on a single row. The activity's update
 * actions refill the pages list in place and call notifyDataSetChanged. onBindViewHolder then
 * stores each row's SavedPage in its holder and sets the title, domain and favicon, dimming the
 * title of read pages. Each holder installs a SavedPageClickListener that opens the page and a
 * PageMenuClickListener on the options icon. SavedPageMenuListener handles the popup items: it
 * changes read state or removes the page through the repository, or shares its URL. Listeners read
 * holder.page when they fire, so they follow whichever page a recycled row currently shows.
 */
package com.seldedex.mobile.browser.savedpages;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.DialogHelper;
import com.seldedex.mobile.browser.util.UrlUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public final class SavedPagesAdapter extends RecyclerView.Adapter {

    public final class SavedPageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Handles one popup item for its holder's current page. Unknown item ids do nothing but
         * are still reported as handled.
         */
        final class SavedPageMenuListener implements PopupMenu.OnMenuItemClickListener {
            /** The row the menu was opened on. */
            final SavedPageViewHolder holder = SavedPageViewHolder.this;

            @Override
            public final boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    // The state write runs on an IO thread and is not awaited; this method does
                    // not redraw the row itself.
                    case R.id.action_mark_as_unread:
                        store.updateState(page.id, SavedPage.STATE_UNREAD)
                                .subscribeOn(Schedulers.io())
                                .subscribe();
                        break;
                    case R.id.action_mark_as_read:
                        store.updateState(page.id, SavedPage.STATE_READ)
                                .subscribeOn(Schedulers.io())
                                .subscribe();
                        break;
                    case R.id.action_saved_page_share:
                        UrlUtils.shareUrl(itemView.getContext(), page.url, page.title);
                        break;
                    // Removal needs confirmation. Both dialog buttons receive this menu listener,
                    // through which the holder and its page can be reached.
                    case R.id.action_saved_page_remove:
                        Context context = itemView.getContext();

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.remove_single_page_title));
                        builder.setMessage(context.getString(R.string.remove_single_page_message));
                        builder.setPositiveButton(context.getString(R.string.remove_page_positive_button_text), new DeleteConfirmListener(this));
                        builder.setNegativeButton(context.getString(R.string.remove_page_negative_button_text), new CancelListener(this));
                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        DialogHelper.DialogStyler.style(context, dialog);
                        break;
                }

                return true;
            }
        }

        private final LinearLayout itemLayout;
        final TextView titleView;
        final TextView domainView;
        private final ImageView optionsView;
        final ImageView faviconView;

        /**
         * Set on every bind and null until the first one; the click and menu listeners read it
         * when they fire.
         */
        SavedPage page;

        public SavedPageViewHolder(View v) {
            super(v);

            itemLayout = (LinearLayout) v.findViewById(R.id.saved_page_item);
            // Created once per holder; because it reads page at click time, it stays correct when
            // the row is recycled.
            itemLayout.setOnClickListener(new SavedPageClickListener(this, SavedPagesAdapter.this));

            titleView = (TextView) v.findViewById(R.id.saved_page_title);

            domainView = (TextView) v.findViewById(R.id.saved_page_domain);

            faviconView = (ImageView) v.findViewById(R.id.saved_page_favicon);

            optionsView = (ImageView) v.findViewById(R.id.saved_page_options);
            optionsView.setOnClickListener(new PageMenuClickListener(this, SavedPagesAdapter.this));
        }
    }

    private final LayoutInflater inflater;
    /**
     * Final and changed in place by SavedPagesLoadAction and SavedPagesUpdateAction;
     * SavedPagesActivity reads it to enable menu items.
     */
    final List<SavedPage> pages;
    final SavedPagesRepository store;
    /**
     * Selects IncognitoActivity over MainActivity when a page is opened.
     */
    final boolean incognito;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder below, so this cast holds.
        SavedPageViewHolder pageViewHolder = (SavedPageViewHolder) holder;

        SavedPage page = pages.get(position);
        pageViewHolder.page = page;

        String title = page.title;
        pageViewHolder.titleView.setText(title);

        String domain = page.domain;
        pageViewHolder.domainView.setText(domain);

        String faviconPath = page.faviconPath;
        // Shows the placeholder until the favicon is loaded, and for a page saved without one.
        Picasso.with(pageViewHolder.faviconView.getContext())
                .load(faviconPath == null ? null : Uri.fromFile(new File(faviconPath)))
                .placeholder(R.drawable.ic_public_black_18dp)
                .into(pageViewHolder.faviconView, null);

        // Read pages get a title alpha of 0.54 and unread ones 0.87, so read state shows as a
        // lighter title.
        if (page.state == SavedPage.STATE_READ) {
            pageViewHolder.titleView.setAlpha(0.54f);
        } else {
            pageViewHolder.titleView.setAlpha(0.87f);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.saved_page_list_item, parent, false);

        return new SavedPageViewHolder(view);
    }

    public SavedPagesAdapter(Context context, boolean incognito) {
        inflater = LayoutInflater.from(context);
        store = SavedPagesRepository.getInstance(context);
        this.incognito = incognito;
        // Starts empty, so getItemCount returns 0 until an update action fills the list.
        pages = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return pages.size();
    }
}
