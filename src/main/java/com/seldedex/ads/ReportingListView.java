package com.seldedex.ads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A simple subclass of ListView that detects scroll events and automatically sends impressions
 * and clicks.
 */
public class ReportingListView extends ListView {
  /**
   * ListView only supports one OnScrollListener.
   *
   * Expose the listener internally for delegation since we can't use the public setter.
   */
  private AbsListView.OnScrollListener scrollListener;

  /**
   * A ReportingListView can accept either a ListViewAdAdapter or a
   * com.mopub.nativeads.MoPubAdAdapter.  Only the former is tracked here.
   */
  private ListViewAdAdapter adAdapter;

  /**
   * Both constructors install the internal ScrollListener. A listener set later by a caller is
   * stored in scrollListener and called from it, and is never registered with ListView itself.
   */
  public ReportingListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOnScrollListener(new ScrollListener());
  }

  public ReportingListView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    setOnScrollListener(new ScrollListener());
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // Any other adapter type, or null, stops the tracking.
    adAdapter = adapter instanceof ListViewAdAdapter ? (ListViewAdAdapter) adapter : null;
    super.setAdapter(adapter);
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener listener) {
    // Only the internal listener reaches ListView. Any other listener replaces the stored
    // delegate, and null clears it.
    if (listener instanceof ScrollListener) {
      // call super to avoid recursion.
      super.setOnScrollListener(listener);
    } else {
      scrollListener = listener;
    }
  }

  private final class ScrollListener implements AbsListView.OnScrollListener {
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
      if (scrollListener != null) {
        scrollListener.onScrollStateChanged(view, scrollState);
      }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
      if (scrollListener != null) {
        scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
      }
      // Check all the views to see if an impression needs to be sent.
      if (adAdapter != null) {
        ListViewAdAdapter localRef = adAdapter;
        // i is an adapter position and children are indexed from the first visible item. For
        // example, position 12 with firstVisibleItem 10 is child 2.
        for (int i = firstVisibleItem; i < visibleItemCount + firstVisibleItem; i++) {
          final boolean isAd = localRef.isAd(i);
          View child = getChildAt(i - firstVisibleItem);
          if (child instanceof ReportingFrameLayout) {
            ReportingFrameLayout frame = (ReportingFrameLayout) child;
            Boolean sent = localRef.impressionsSent.get(i);
            if (sent == null || !sent) {
              // Try logging an impression!
              if (frame.isMostlyVisible()) {
                // Go ahead and mark the impression as sent, but only log impressions of the adLogger
                // if it's an ad.
                localRef.impressionsSent.put(i, true);
                // Delayed Handler
                Handler handler = new Handler();
                // The position is marked sent before the delay, so later scroll callbacks do not
                // schedule duplicate tasks. The task runs one second later on the thread that
                // created the Handler.
                handler.postDelayed(new ListImpressionTask(localRef, frame, isAd, i), 1000);
              }
            }
          }
        }
      }
    }
  }
}
