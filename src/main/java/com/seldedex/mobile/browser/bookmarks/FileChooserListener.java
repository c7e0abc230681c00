package com.seldedex.mobile.browser.bookmarks;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.io.File;

/**
 * {@link DialogInterface.OnClickListener} for browsing files: opens a chosen directory or imports
 * a chosen file.
 */
final class FileChooserListener implements DialogInterface.OnClickListener {
  final AlertDialog.Builder builder;
  final BookmarkActivity activity;

  FileChooserListener(BookmarkActivity activity, AlertDialog.Builder builder) {
    this.activity = activity;
    this.builder = builder;
  }

  public final void onClick(DialogInterface dialog, int which) {
    // Negative values and out-of-range indices are ignored. files and fileNames must line up by
    // index.
    if (which >= 0 && which < this.activity.files.length) {
      if (this.activity.files[which].isDirectory()) {
        this.activity.loadDirectory(this.activity.files[which]);
        this.builder.setItems(this.activity.fileNames, this);
        this.builder.show();
      } else {
        // The chosen file is imported off the main thread through ImportTask.
        this.activity.new ImportTask().execute(new File[]{this.activity.files[which]});
      }
    }
  }
}
