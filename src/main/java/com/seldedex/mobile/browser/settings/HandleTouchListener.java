/*
 * Touch handler on a card row's drag handle that asks the adapter's drag listener to start
 * dragging the holder's row as soon as a finger goes down.
 */
package com.seldedex.mobile.browser.settings;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching a row's handle starts dragging the row.
 */
final class HandleTouchListener implements View.OnTouchListener {
    final ManageCardsActivity.CardAdapter adapter;
    final ManageCardsActivity.CardAdapter.CardViewHolder holder;

    HandleTouchListener(ManageCardsActivity.CardAdapter adapter, ManageCardsActivity.CardAdapter.CardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            adapter.dragListener.onStartDrag(holder);
        }
        // Returning false leaves the event unconsumed, so the handle's other touch handling still
        // runs.
        return false;
    }
}
