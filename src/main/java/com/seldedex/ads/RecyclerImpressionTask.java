/*
 * Runs after the scroll listener's one-second delay. It logs an ad impression if the frame is
 * still at least half visible; otherwise it unmarks the position so a later scroll can try again.
 */
package com.seldedex.ads;

final class RecyclerImpressionTask implements Runnable {

  final AdRecyclerAdapter adapter;

  final ReportingFrameLayout layout;

  final int position;

  RecyclerImpressionTask(AdRecyclerAdapter adapter, ReportingFrameLayout layout, int position) {
    this.adapter = adapter;
    this.layout = layout;
    this.position = position;
  }

  @Override
  public final void run() {
    if (layout.isMostlyVisible()) {
      adapter.adLogger.recordImpression();
    } else {
      adapter.impressionsSent.put(position, false);
    }
  }
}
