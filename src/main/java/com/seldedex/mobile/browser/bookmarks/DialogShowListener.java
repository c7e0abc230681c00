package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.DialogHelper;

/** {@link DialogInterface.OnShowListener} that styles the buttons of {@link AddBookmarkDialog}. */
final class DialogShowListener implements DialogInterface.OnShowListener {
  final AddBookmarkDialog fragment;

  DialogShowListener(AddBookmarkDialog fragment) {
    this.fragment = fragment;
  }

  /**
   * Buttons are available only once the dialog is shown, which is why they are captured here.
   */
  public final void onShow(final DialogInterface dialog) {
    //The menu ok button needs to be disabled in edit mode

    this.fragment.okButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
    this.fragment.okButton.setTextColor(DialogHelper.DialogStyler.getThemeColor(this.fragment.getActivity(), R.attr.colorAccent));
    if (this.fragment.mode == AddBookmarkDialog.DialogMode.EDIT) {
      // Nothing in this listener re-enables it.
      this.fragment.okButton.setEnabled(false);
    } else {
      // Otherwise it is enabled only while both the title and the url are filled in.
      this.fragment.updateOkButtonState();
    }
    this.fragment.cancelButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
    this.fragment.cancelButton.setTextColor(DialogHelper.DialogStyler.getThemeColor(this.fragment.getActivity(), R.attr.colorAccent));
  }
}
