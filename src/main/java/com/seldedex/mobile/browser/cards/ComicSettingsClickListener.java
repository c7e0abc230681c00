/*
 * Opens the comic chooser for a HumorCard: a multi-select dialog list whose rows come from a
 * ComicChooserAdapter. OK hands that adapter to ApplySelectionListener, and Cancel uses a listener
 * that does nothing. Styling and the adapter swap happen after show().
 */
package com.seldedex.mobile.browser.cards;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.DialogHelper;

final class ComicSettingsClickListener implements View.OnClickListener {
    final HumorCard card;

    ComicSettingsClickListener(HumorCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(card.getContext());
        // One null label per feed URL. It only sizes the list and turns on multi-choice mode; the
        // visible rows come from comicsAdapter.
        final String[] choices = new String[card.feedUrls.size()];
        final HumorCard.ComicChooserAdapter comicsAdapter = card.new ComicChooserAdapter(card.context);
        final AlertDialog.Builder titledBuilder = builder.setTitle(R.string.choose_your_comics);
        // multi-choice list; the rows themselves come from the adapter set after show()
        titledBuilder.setMultiChoiceItems(choices, null, new ChoiceChangeListener(card));
        titledBuilder
                .setPositiveButton(R.string.action_ok, new ApplySelectionListener(card, comicsAdapter))
                .setNegativeButton(R.string.action_cancel, new NoOpDialogListener(card));
        final AlertDialog dialog = builder.create();
        // The dialog's list view is built when the dialog is shown, so styling and setAdapter must
        // come after show().
        dialog.show();
        DialogHelper.DialogStyler.style(card.context, dialog);
        dialog.getListView().setAdapter(comicsAdapter);
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
}
