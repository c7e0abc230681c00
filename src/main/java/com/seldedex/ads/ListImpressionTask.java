package com.seldedex.ads;

final class ListImpressionTask implements Runnable {

  final ListViewAdAdapter adapter;

  final ReportingFrameLayout layout;

  final boolean isAd;

  final int position;

  ListImpressionTask(ListViewAdAdapter adapter, ReportingFrameLayout layout, boolean isAd,
                     int position) {
    this.adapter = adapter;
    this.layout = layout;
    this.isAd = isAd;
    this.position = position;
  }

  @Override
  public final void run() {
    // Non-ad positions are logged only through fallbackLogger when one is set. If the frame is no
    // longer half visible, the mark is cleared so a later scroll can try again.
    if (layout.isMostlyVisible()) {
      if (isAd) {
        adapter.adLogger.recordImpression();
      } else if (adapter.fallbackLogger != null) {
        adapter.fallbackLogger.recordImpression();
      }
      adapter.impressionsSent.put(position, true);
    } else {
      adapter.impressionsSent.put(position, false);
    }
  }
}
