/*
 * Wraps a MoPubRecyclerAdapter and also owns the tracking state that the reporting classes share.
 * holders records each created holder for ReportingRecyclerView to walk while scrolling.
 * impressionsSent and clickedPositions are keyed by adapter position, and adLogger receives the
 * events. When the wrapped adapter is null, onCreateViewHolder returns null and the count, id and
 * view type queries return 0. When items are bound, ReportingFrameLayout item views get a
 * RecyclerClickListener tied to their holder.
 */
package com.seldedex.ads;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Forwards every call to the wrapped adAdapter and behaves as an empty adapter while it is null.
 */
public class AdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * adAdapter may be null, which makes every override take its empty branch; adLogger is stored
   * unchecked.
   */
  public AdRecyclerAdapter(MoPubRecyclerAdapter adAdapter, AdLogger adLogger) {
    this.adAdapter = adAdapter;
    this.adLogger = adLogger;
    holders = new ArrayList<>();
    impressionsSent = new HashMap<>();
    clickedPositions = new HashMap<>();
  }


  private static final String TAG = AdRecyclerAdapter.class.getSimpleName();

  /**
   * Holds the list of ViewHolders managed by the wrapped adapter.
   */
  List<RecyclerView.ViewHolder> holders;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    if (adAdapter == null) {
      return null;
    }
    RecyclerView.ViewHolder holder = adAdapter.onCreateViewHolder(viewGroup, viewType);
    // Holders are only ever added, so the list keeps every holder created, including recycled ones
    // that are off screen.
    holders.add(holder);
    return holder;
  }

  /**
   * Only forwards; the click listener is attached in the payload overload below.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (adAdapter != null) {
      adAdapter.onBindViewHolder(holder, position);
    }
  }

  @Override
  public int getItemCount() {
    return adAdapter == null ? 0 : adAdapter.getItemCount();
  }

  @Override
  public long getItemId(int position) {
    return adAdapter == null ? 0L : adAdapter.getItemId(position);
  }

  @Override
  public int getItemViewType(int position) {
    return adAdapter == null ? 0 : adAdapter.getItemViewType(position);
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    if (adAdapter != null) {
      adAdapter.onAttachedToRecyclerView(recyclerView);
    }
  }

  /**
   * RecyclerView binds through this overload, so this is where the click listener is set. Setting
   * it again on a recycled frame replaces the old one.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    if (adAdapter != null) {
      adAdapter.onBindViewHolder(holder, position, payloads);
      if (holder.itemView instanceof ReportingFrameLayout) {
        ReportingFrameLayout frame = (ReportingFrameLayout) holder.itemView;
        // The listener keeps the holder rather than the position, so the position is read when the
        // click happens.
        frame.setOnClickSuperListener(new RecyclerClickListener(this, holder));
      }
    }
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    if (adAdapter != null) {
      adAdapter.onDetachedFromRecyclerView(recyclerView);
    }
  }

  @Override
  public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
    // Returns false while there is no wrapped adapter.
    return adAdapter != null && adAdapter.onFailedToRecycleView(holder);
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    if (adAdapter != null) {
      adAdapter.onViewAttachedToWindow(holder);
    }
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    if (adAdapter != null) {
      adAdapter.onViewDetachedFromWindow(holder);
    }
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    if (adAdapter != null) {
      adAdapter.onViewRecycled(holder);
    }
  }

  /**
   * Observers go straight to the wrapped adapter so its change notifications reach the
   * RecyclerView; while it is null they are dropped.
   */
  @Override
  public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    if (adAdapter != null) {
      adAdapter.registerAdapterDataObserver(observer);
    }
  }

  @Override
  public void setHasStableIds(boolean hasStableIds) {
    if (adAdapter != null) {
      adAdapter.setHasStableIds(hasStableIds);
    }
  }

  @Override
  public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    if (adAdapter != null) {
      adAdapter.unregisterAdapterDataObserver(observer);
    }
  }

  /**
   * Set only in the constructor.
   */
  private MoPubRecyclerAdapter adAdapter;

  /**
   * A map from positions to sent impressions.
   * This also serves as the marker map so we don't continuously ping.
   */
  Map<Integer, Boolean> impressionsSent;

  /**
   * A map of adapter positions to ad clicks.
   */
  Map<Integer, Boolean> clickedPositions;

  /**
   * Read by RecyclerClickListener and RecyclerImpressionTask.
   */
  AdLogger adLogger;
}
