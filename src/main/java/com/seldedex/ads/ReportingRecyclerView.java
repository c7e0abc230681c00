package com.seldedex.ads;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A simple subclass of RecyclerView that detects scroll events and automatically sends impressions
 * and clicks.
 */
public class ReportingRecyclerView extends RecyclerView {
  /**
   * The listener supplied by callers.
   *
   * Expose the listener internally so we can delegate scroll events afterwards.
   */
  private RecyclerView.OnScrollListener scrollListener;

  /**
   * A ReportingRecyclerView can accept either an AdRecyclerAdapter or a
   * com.mopub.nativeads.MoPubRecyclerAdapter.  Only the former is tracked here.
   */
  private AdRecyclerAdapter adapter;

  public ReportingRecyclerView(Context context, AttributeSet attrs, int defStyleAttrs) {
    super(context, attrs, defStyleAttrs);
    // Both constructors pass the internal ScrollListener to addOnScrollListener(). Listeners passed
    // to it later are stored and called from it.
    addOnScrollListener(new ScrollListener());
  }

  public ReportingRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    addOnScrollListener(new ScrollListener());
  }


  @Override
  public void setAdapter(RecyclerView.Adapter adapter) {
    this.adapter = adapter instanceof AdRecyclerAdapter ? (AdRecyclerAdapter) adapter : null;
    super.setAdapter(adapter);
  }

  @Override
  public final void addOnScrollListener(RecyclerView.OnScrollListener listener) {
    // Only the internal listener reaches super.addOnScrollListener. Any other listener replaces the
    // stored delegate.
    if (listener instanceof ScrollListener) {
      // call super to avoid recursion.
      super.addOnScrollListener(listener);
    } else {
      scrollListener = listener;
    }
  }

  private final class ScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      if (scrollListener != null) {
        scrollListener.onScrolled(recyclerView, dx, dy);
      }
      if (adapter != null) {
        AdRecyclerAdapter localRef = adapter;
        // Every holder the adapter ever created is checked, not only visible ones. isMostlyVisible
        // filters out those off screen.
        for (RecyclerView.ViewHolder holder : localRef.holders) {
          if (holder.itemView instanceof ReportingFrameLayout) {
            ReportingFrameLayout frame = (ReportingFrameLayout) holder.itemView;
            // A holder without an adapter position (an item being removed) is skipped.
            final int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
              continue;
            }
            Boolean sent = localRef.impressionsSent.get(pos);
            if (sent == null || !sent) {
              // Try logging an impression!
              if (frame.isMostlyVisible()) {
                // Go ahead and mark the impression as sent.
                localRef.impressionsSent.put(pos, true);
                // Delayed Handler
                Handler handler = new Handler();
                // If the frame is no longer half visible when the task runs, it resets this mark
                // so a later scroll can try again.
                handler.postDelayed(new RecyclerImpressionTask(localRef, frame, pos), 1000);
              }
            }
          }
        }
      }
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      if (scrollListener != null) {
        scrollListener.onScrollStateChanged(recyclerView, newState);
      }
    }
  }
}
