package com.seldedex.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.RequestParameters;

import java.util.HashMap;
import java.util.Map;

public class ListViewAdAdapter extends MoPubAdAdapter {

  private static final String TAG = ListViewAdAdapter.class.getSimpleName();

  /**
   * Wraps the caller's adapter. adLogger logs the ad positions, fallbackLogger (may be null) the
   * other rows.
   */
  public ListViewAdAdapter(Context context, Adapter originalAdapter, AdLogger adLogger, AdLogger fallbackLogger) {
    super(context, originalAdapter);
    impressionsSent = new HashMap<>();
    clickedPositions = new HashMap<>();
    this.adLogger = adLogger;
    this.fallbackLogger = fallbackLogger;
  }

  @Override
  public void loadAds(String adUnitId) {
    super.loadAds(adUnitId);
    // Each load or refresh starts a new funnel and clears both maps, so every position can report
    // one impression and one click again.
    adLogger.recordRequest();
    impressionsSent.clear();
    clickedPositions.clear();
  }

  @Override
  public void loadAds(String adUnitId, RequestParameters requestParameters) {
    super.loadAds(adUnitId, requestParameters);
    adLogger.recordRequest();
    impressionsSent.clear();
    clickedPositions.clear();
  }

  @Override
  public void refreshAds(ListView listView, String adUnitId) {
    super.refreshAds(listView, adUnitId);
    adLogger.recordRequest();
    impressionsSent.clear();
    clickedPositions.clear();
  }

  @Override
  public void refreshAds(ListView listView, String adUnitId, RequestParameters requestParameters) {
    super.refreshAds(listView, adUnitId, requestParameters);
    adLogger.recordRequest();
    impressionsSent.clear();
    clickedPositions.clear();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {
    View retval = super.getView(position, convertView, viewGroup);
    if (retval instanceof ReportingFrameLayout) {
      ReportingFrameLayout frame = (ReportingFrameLayout) retval;
      // A new listener is created on each call and captures this position, replacing whatever
      // listener a recycled frame held.
      frame.setOnClickSuperListener(new ListClickListener(this, position));
    }
    return retval;
  }

  /**
   * A map from positions to sent impressions.  This also serves as the marker map
   * so we don't continuously ping.
   */
  Map<Integer, Boolean> impressionsSent;

  /**
   * A map of adapter positions to clicks.
   */
  Map<Integer, Boolean> clickedPositions;

  /**
   * The AdLogger used for positions that are not ads.  May be null.
   */
  AdLogger fallbackLogger;

  /**
   * The AdLogger for this Unit.
   */
  AdLogger adLogger;
}
