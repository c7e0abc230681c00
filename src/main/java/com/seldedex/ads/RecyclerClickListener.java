/*
 * Logs at most one click per adapter position through the adapter's adLogger. The position is read
 * from the holder when the touch is released, so it reflects the holder's current binding.
 */
package com.seldedex.ads;

import android.support.v7.widget.RecyclerView;

final class RecyclerClickListener implements OnClickSuperListener {

  final AdRecyclerAdapter adapter;

  final RecyclerView.ViewHolder holder;

  RecyclerClickListener(AdRecyclerAdapter adapter, RecyclerView.ViewHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public final void onClickSuper() {
    Boolean clicked = adapter.clickedPositions.get(holder.getAdapterPosition());
    if (clicked == null || !clicked) {
      adapter.clickedPositions.put(holder.getAdapterPosition(), true);
      adapter.adLogger.recordClick();
    }
  }
}
