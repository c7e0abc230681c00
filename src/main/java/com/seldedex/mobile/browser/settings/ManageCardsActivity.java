/*
 * Lets the user reorder the content cards of the tab named by the tabName intent extra and switch
 * them on or off. The order comes from BrowserPreferences, or from the config's card states when
 * none is stored, and cards the config marks hidden are left out of the list shown. CardAdapter
 * binds the list, and touching a card's handle starts a move through ItemTouchHelper, whose
 * callback calls onItemMove to swap entries and set the change flags. On pause the order is
 * written back with hidden cards restored, and SaveCardsTask runs on a new thread.
 */
package com.seldedex.mobile.browser.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.seldedex.android.support.AnalyticsManager;
import com.seldedex.mobile.browser.BaseActivity;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.util.DragReorderCallback;
import com.seldedex.mobile.browser.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ManageCardsActivity extends BaseActivity
        implements DragReorderCallback.DragReorderListener {

    private String TAG = "ManageCardsActivity";
    BrowserPreferences cardStore;
    private String tabName;

    /**
     * Card name to config state; "hidden" keeps a card off the screen and "read_only" shows it
     * checked and locked.
     */
    private Map<String, String> cardStates;
    private List<String> cardNames;
    private ItemTouchHelper touchHelper;
    private DragReorderCallback dragCallback;

    /**
     * Set by any move, and when set, onPause rebuilds and stores the full order including hidden
     * cards.
     */
    private boolean hiddenChanged;

    boolean orderChanged;

    @Override
    public final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // begins dragging the item if the helper accepts it and the item belongs to its list
        touchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cardStore = BrowserPreferences.getInstance(this);

        tabName = getIntent().getStringExtra("tabName");
        cardStates = AppConfig.getInstance().getCardStates(tabName);

        List<String> cards = cardStore.getCardOrder(tabName);
        // With no stored order, the config's key order is used and stored at once, before hidden
        // cards are filtered out, so the stored list keeps them.
        if (cards.size() == 0) {
            cards = new ArrayList<>(cardStates.keySet());
            cardStore.setCardOrder(tabName, cards);
        }

        // Removal goes through the iterator to avoid a ConcurrentModificationException. Cards with
        // no config entry give null, which never equals "hidden", so they stay.
        Iterator<String> iter = cards.iterator();
        while (iter.hasNext()) {
            String cardName = iter.next();
            if ("hidden".equalsIgnoreCase(cardStates.get(cardName))) {
                iter.remove();
            }
        }
        // The adapter gets this same list object, so swaps made on cardNames in onItemMove show up
        // in its items.
        cardNames = cards;

        CardAdapter ca = new CardAdapter(cardNames, this);

        RecyclerView rv = (RecyclerView) findViewById(R.id.manage_cards_recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(ca);
        rv.addItemDecoration(new DividerItemDecoration(this));

        dragCallback = new DragReorderCallback(ca);
        // With long-press dragging off, a drag starts only when the handle's touch listener calls
        // onStartDrag.
        dragCallback.longPressDragEnabled = false;
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(rv);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The changed flag is only ever written as true here.
        if (orderChanged) {
            cardStore.setCardOrderChanged(tabName, orderChanged);
        }

        // put hidden cards back at their config positions, if changed (saves order too)
        if (hiddenChanged) {
            // i advances for every config entry, hidden or not, so each hidden card returns to its
            // index in the config's iteration order. For config A, B(hidden), C and list [A, C], B
            // is inserted at 1, giving [A, B, C]. They go into a copy, so the list on screen keeps
            // only the cards that are not hidden and a second pause does not insert them twice.
            List<String> order = new ArrayList<>(cardNames);
            int i = 0;
            for (Map.Entry<String, String> entry: cardStates.entrySet()) {
                if ("hidden".equalsIgnoreCase(entry.getValue())) {
                    // hidden card
                    order.add(i, entry.getKey());
                }
                i++;
            }

            cardStore.setCardOrder(tabName, order);
        }

        // Saving runs on a new thread whenever either flag is set.
        if (hiddenChanged || orderChanged) {
            new Thread(new SaveCardsTask(this)).start();
        }
    }

    /**
     * Turns spaces into underscores and looks up a string resource, so "top sites" looks for
     * top_sites. A missing name gives id 0, getString throws, and the raw key is returned.
     */
    private String getLocalizedString(String key) {
        String ret = key;
        try {
            int id = getResources().getIdentifier(key.replace(" ", "_"), "string", getPackageName());
            ret = getResources().getString(id);
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.manage_cards_activity;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        finish();
        return true;
    }

    /**
     * For enabled cards A and C the parameter is { "cards" : ["A", "C"] }.
     */
    final void reportContentCardSettings() {
        Map<String, String> params = new HashMap<>();
        params.put("set", "{ \"cards\" : " + getCardsJson() + " }");
        AnalyticsManager.getInstance(this).tracker.logEvent(this, "SpeedDialSettings", params);
    }

    /**
     * Only enabled cards in screen order are included; hidden cards are not in cardNames and never
     * appear. Arrays.toString joins the quoted names with ", " inside brackets.
     */
    final String getCardsJson() {
        List<String> cards = new ArrayList<>();
        for (String name : cardNames) {
            if (cardStore.isCardEnabled(name)) {
                cards.add("\"" + name + "\"");
            }
        }

        return Arrays.toString(cards.toArray());
    }

    public final class CardAdapter extends RecyclerView.Adapter implements DragReorderCallback.ItemMoveAdapter {

        private List<String> items;
        final DragReorderCallback.DragReorderListener dragListener;
        final ManageCardsActivity activity = ManageCardsActivity.this;

        public CardAdapter(List<String> items, DragReorderCallback.DragReorderListener dragListener) {
            this.dragListener = dragListener;
            this.items = items;
        }

        @Override
        public final boolean onItemMove(int oldPos, int newPos) {

            // Setting hiddenChanged as well is what makes onPause store the new order, since the
            // order is written only in that branch.
            Collections.swap(cardNames, oldPos, newPos);
            notifyItemMoved(oldPos, newPos);
            hiddenChanged = true;
            orderChanged = true;
            return true;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inf = LayoutInflater.from(parent.getContext());
            View v = inf.inflate(R.layout.manage_cards_item, parent, false);
            return new CardViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CardViewHolder cvh = (CardViewHolder)holder;

            String name = items.get(position);
            cvh.nameView.setText(getLocalizedString(name));

            // Read-only cards are disabled and always shown checked, whatever their stored flag.
            if ("read_only".equalsIgnoreCase(cardStates.get(name))) {
                cvh.nameView.setEnabled(false);
                cvh.nameView.setChecked(true);    // read only are always visible
            } else {
                cvh.nameView.setEnabled(true);
                cvh.nameView.setChecked(cardStore.isCardEnabled(name));
            }

            // The card name travels in the tags so the click and touch listeners know which card
            // they act on.
            cvh.nameView.setTag(name);
            cvh.handleView.setTag(name);

            // New listeners are attached on every bind, replacing those left on a recycled holder.
            cvh.nameView.setOnClickListener(new CardNameClickListener(this));
            cvh.handleView.setOnTouchListener(new HandleTouchListener(this, cvh));
        }

        public final class CardViewHolder extends RecyclerView.ViewHolder implements DragReorderCallback.ItemSelectionViewHolder {
            public CheckedTextView nameView;
            public ImageView handleView;

            public CardViewHolder(View itemView) {
                super(itemView);

                nameView = (CheckedTextView) itemView.findViewById(R.id.card_name);

                handleView = (ImageView) itemView.findViewById(R.id.manage_cards_handle);
            }

            @Override
            public final void onItemSelected() {
                // Clears the callback's pending flag once the row is picked up, and the grey
                // background marks the dragged row until onItemClear.
                dragCallback.selectionPending = false;
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            @Override
            public final void onItemClear() {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
