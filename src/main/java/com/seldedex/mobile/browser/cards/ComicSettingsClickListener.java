package com.seldedex.mobile.browser.cards;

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
        final android.support.v7.app.i.a_2 builder = new android.support.v7.app.i.a_2(card.getContext());
        final String[] choices = new String[card.feedUrls.size()];
        final HumorCard.ComicChooserAdapter comicsAdapter = card.new ComicChooserAdapter(card.context);
        final android.support.v7.app.i.a_2 titledBuilder = builder.a(R.string.choose_your_comics);
        // multi-choice list; the rows themselves come from the adapter set after show()
        titledBuilder.a.s = choices;
        titledBuilder.a.G = new ChoiceChangeListener(card);
        titledBuilder.a.C = null;
        titledBuilder.a.D = true;
        titledBuilder
                .a(R.string.action_ok, new ApplySelectionListener(card, comicsAdapter))
                .b(R.string.action_cancel, new NoOpDialogListener(card));
        final android.support.v7.app.i dialog = builder.b();
        dialog.show();
        DialogHelper.DialogStyler.applyStyle(card.context, dialog);
        dialog.a.f.setAdapter(comicsAdapter);
        dialog.a.f.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
}
