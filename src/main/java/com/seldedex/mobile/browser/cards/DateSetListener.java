/*
 * Handles the OK button of the birthday dialog by reading the picker directly, because the dialog
 * was built with no date-set callback.
 */
package com.seldedex.mobile.browser.cards;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.GregorianCalendar;

final class DateSetListener implements DialogInterface.OnClickListener {
    final PickDateClickListener parentListener;
    final DatePickerDialog dialog;

    DateSetListener(PickDateClickListener pickDateClickListener, DatePickerDialog datePickerDialog) {
        this.parentListener = pickDateClickListener;
        this.dialog = datePickerDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DatePicker datePicker = this.dialog.getDatePicker();
        this.parentListener.owner.year = datePicker.getYear();
        this.parentListener.owner.month = datePicker.getMonth();
        this.parentListener.owner.day = datePicker.getDayOfMonth();
        // The birthday state is set before showSign() so the lookup uses the new date. If the feed
        // has not loaded, showSign() does nothing, and the sign opens after the next load.
        this.parentListener.owner.hasBirthday = true;
        this.parentListener.owner.showSign();
        // Saved as local midnight of the chosen date, which the card's constructor reads back.
        this.parentListener.owner.preferences.edit().putLong("selectedBirthday", new GregorianCalendar(this.parentListener.owner.year, this.parentListener.owner.month, this.parentListener.owner.day).getTimeInMillis()).apply();
    }
}
