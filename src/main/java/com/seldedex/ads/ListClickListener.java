/*
 * Logs at most one click per list position until the adapter clears its maps. The first touch
 * release marks the position. The click then goes to adLogger for ad rows, or to fallbackLogger
 * otherwise.
 */
package com.seldedex.ads;

final class ListClickListener implements OnClickSuperListener {

  final ListViewAdAdapter adapter;

  final int position;

  ListClickListener(ListViewAdAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void onClickSuper() {
    Boolean clicked = adapter.clickedPositions.get(position);
    // A missing entry or false counts as not yet clicked.
    if (clicked == null || !clicked) {
      adapter.clickedPositions.put(position, true);
      if (adapter.isAd(position)) {
        adapter.adLogger.recordClick();
      } else if (adapter.fallbackLogger != null) {
        adapter.fallbackLogger.recordClick();
      }
    }
  }
}
