/*
 * Binds one comic chooser row's check box to its slot in the adapter's checked array. Each row
 * gets its own listener carrying its position.
 */
package com.seldedex.mobile.browser.cards;

import android.widget.CompoundButton;

import com.seldedex.mobile.browser.cards.HumorCard.ComicChooserAdapter;

/**
 * Keeps a comic chooser row's tick in the adapter until the choice is applied.
 */
final class FeedCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ComicChooserAdapter adapter;
    final int position;

    FeedCheckedChangeListener(ComicChooserAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // position must be less than checked.length. Only the tick is recorded here, and applying
        // the choice happens elsewhere.
        adapter.checked[position] = isChecked;
    }
}
