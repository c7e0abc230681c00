/*
 * Opens a cancelable birthday dialog at the card's current date, which is today when none is
 * stored. OK is wired to DateSetListener and Cancel to DialogCancelListener.
 */
package com.seldedex.mobile.browser.cards;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.seldedex.mobile.browser.multilaser.R;

final class PickDateClickListener implements View.OnClickListener {
    final AstrologyCard owner;

    PickDateClickListener(AstrologyCard astrologyCard) {
        owner = astrologyCard;
    }

    @Override
    public final void onClick(View view) {
        // No date-set callback is passed; the positive button set below handles OK and reads the
        // picker itself.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.owner.getContext(), null, this.owner.year, this.owner.month, this.owner.day);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.owner.getResources().getText(R.string.action_ok), new DateSetListener(this, datePickerDialog));
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.owner.getResources().getText(R.string.action_cancel), new DialogCancelListener(this));
        datePickerDialog.show();
        // The click is logged when the dialog opens, not when a date is chosen.
        this.owner.logClick();
    }
}
