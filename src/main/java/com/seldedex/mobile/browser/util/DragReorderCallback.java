/*
 * ItemTouchHelper callback for vertical reordering: moves go to the ItemMoveAdapter. Rows
 * implementing ItemSelectionViewHolder are told when an action starts on them and when they are
 * let go. The public flags are set from outside, and longPressDragEnabled switches long-press
 * dragging on or off.
 */
package com.seldedex.mobile.browser.util;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the rows of a list be dragged up and down to reorder them; rows cannot be swiped away.
 */
public class DragReorderCallback extends ItemTouchHelper.Callback {

    /**
     * Asked to start dragging a row, e.g. when its handle is touched.
     */
    public interface DragReorderListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * The adapter whose rows are moved.
     */
    public interface ItemMoveAdapter {
        /** Moves the row at fromPosition to toPosition; true when it moved. */
        boolean onItemMove(int fromPosition, int toPosition);
    }

    /**
     * A row told when it is picked up and when it is let go.
     */
    public interface ItemSelectionViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    private final ItemMoveAdapter adapter;

    /** Whether a long press on a row starts a drag. */
    public boolean longPressDragEnabled = true;

    /** Whether a drag was asked for and no row has been picked up yet; a row clears it when picked up. */
    public boolean selectionPending;

    public DragReorderCallback(ItemMoveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With this false, a drag starts only when ItemTouchHelper.startDrag is called, as a
        // DragReorderListener would do from a handle.
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up and down only; the 0 swipe flags match swiping being switched off.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // The adapter must move its data and notify the list; its return value tells
        // ItemTouchHelper whether the move happened.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // swiping is off
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when returning to idle, which the instanceof check
        // also rejects.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof ItemSelectionViewHolder) {
            ((ItemSelectionViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class restores the row's view first, then the row is told it was let go.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemSelectionViewHolder) {
            ((ItemSelectionViewHolder) viewHolder).onItemClear();
        }
    }
}
