/*
 * Sends the bookmarks-updated broadcast on to BookmarkActivity.refreshBookmarks, keeping a strong
 * reference to the activity it was built with.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Reloads the list of {@link BookmarkActivity} when the bookmarks-updated broadcast arrives. */
final class UpdateReceiver extends BroadcastReceiver {
  final BookmarkActivity activity;

  UpdateReceiver(BookmarkActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Every matching intent triggers a reload, and its extras are never read.
    this.activity.refreshBookmarks();
  }
}
