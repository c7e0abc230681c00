/*
 * Builds a fresh popup anchored on the tapped view on every click, hides one of the read or unread
 * actions based on the page's state, and hands item clicks to a new SavedPageMenuListener bound to
 * the row's holder.
 */
package com.seldedex.mobile.browser.savedpages;

import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;

import com.seldedex.mobile.browser.multilaser.R;

/**
 * Opens a row's options menu: mark as read or unread, share, remove.
 */
final class PageMenuClickListener implements View.OnClickListener {
    final SavedPagesAdapter.SavedPageViewHolder viewHolder;
    final SavedPagesAdapter adapter;

    PageMenuClickListener(SavedPagesAdapter.SavedPageViewHolder viewHolder, SavedPagesAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.inflate(R.menu.saved_page_options);
        // Only the state change that applies to the page is offered.
        Menu menu = popup.getMenu();
        // Any state other than STATE_READ counts as unread, so mark as read is the action offered.
        boolean read = viewHolder.page.state == SavedPage.STATE_READ;
        menu.findItem(R.id.action_mark_as_read).setVisible(!read);
        menu.findItem(R.id.action_mark_as_unread).setVisible(read);
        // Created per popup as an inner instance of the holder, which the dialog listeners later
        // reach through its holder field.
        popup.setOnMenuItemClickListener(viewHolder.new SavedPageMenuListener());
        popup.show();
    }
}
