/*
 * Applies the choices from a HumorCard's comic chooser dialog when the user confirms. The checked
 * flags pick which feed URLs become selected. The selection is saved, then the card's items,
 * feeds, pager and page indicator are rebuilt, starting from the first page.
 */
package com.seldedex.mobile.browser.cards;

import android.content.DialogInterface;

import com.seldedex.mobile.browser.cards.HumorCard.ComicChooserAdapter;

final class ApplySelectionListener implements DialogInterface.OnClickListener {

    final HumorCard owner;
    final ComicChooserAdapter selection;

    ApplySelectionListener(HumorCard owner, ComicChooserAdapter selection) {
        this.owner = owner;
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The page listener is detached during the rebuild and re-attached at the end, so the
        // adapter change and the jump to page 0 do not reach it.
        owner.pager.removeOnPageChangeListener(owner.pageListener);
        owner.selectedFeeds.clear();
        // checked needs an entry for each feed URL; the rebuilt selection keeps feedUrls order.
        for (int i = 0; i < owner.feedUrls.size(); i++) {
            if (selection.checked[i]) {
                owner.selectedFeeds.add(owner.feedUrls.get(i));
            }
        }
        owner.comicPrefs.setSelectedComics(owner.selectedFeeds);
        owner.items.clear();
        owner.reloadFeeds();
        owner.pagerAdapter.notifyDataSetChanged();
        owner.buildPageIndicator(owner.pagerAdapter.getCount());
        owner.pager.setCurrentItem(0);
        owner.cardOffset = 0;
        owner.registerFeeds();
        owner.reportContentCardSettings();
        owner.pager.addOnPageChangeListener(owner.pageListener);
    }
}
