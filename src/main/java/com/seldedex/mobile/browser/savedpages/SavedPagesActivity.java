/*
 * Shows saved pages as a date-sectioned list and offers menu actions that remove all pages or only
 * the read ones. onCreate wires the RecyclerView to a SectionedPagesAdapter wrapping
 * SavedPagesAdapter, then starts a one-off load through LoadAllPagesOnSubscribe whose result goes
 * to SavedPagesUpdateAction on the main thread. While resumed, the activity also subscribes to the
 * repository's pagesSubject and hands each emission to SavedPagesLoadAction; onPause drops that
 * subscription. Both actions refill adapter.pages and invalidate the menu, and
 * onPrepareOptionsMenu enables the remove items from that list. The fields are package-private
 * because the dialog listeners and the update actions in this package read them directly.
 */
package com.seldedex.mobile.browser.savedpages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.seldedex.mobile.browser.BaseActivity;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.DialogHelper;
import com.seldedex.mobile.browser.views.DividerItemDecoration;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SavedPagesActivity extends BaseActivity {

    /**
     * Holds the rows; the update actions refill its pages and the menu reads them.
     */
    SavedPagesAdapter adapter;
    /**
     * The adapter actually set on the RecyclerView; the update actions pass it the section
     * headers.
     */
    SectionedPagesAdapter sectionAdapter;
    /**
     * Shown instead of pagesList when there are no pages.
     */
    ViewGroup emptyView;
    RecyclerView pagesList;

    /**
     * Read by RemoveAllClickListener and RemoveAllReadClickListener to run their deletes.
     */
    SavedPagesRepository store;
    private Observable<List<SavedPage>> pagesObservable;
    /**
     * Non-null only between onResume and onPause.
     */
    private Subscription subscription;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_saved_pages;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyView = (ViewGroup) findViewById(R.id.no_pages_layout);
        pagesList = (RecyclerView) findViewById(R.id.saved_pages_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        pagesList.setHasFixedSize(true);

        // use a linear layout manager
        pagesList.setLayoutManager(new LinearLayoutManager(this));
        pagesList.addItemDecoration(new DividerItemDecoration(this));

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // False when the intent has no extras or lacks the flag; it decides which browser activity
        // a tapped page opens in.
        boolean isIncognito = bundle != null
                && bundle.getBoolean("com.seldedex.mobile.browser.savedpages.intent.extra.IS_INCOGNITO");

        store = SavedPagesRepository.getInstance(this);

        pagesObservable = store.pagesSubject;

        // Both adapters are assigned before the load below starts, because its result handler
        // reads them from this activity.
        adapter = new SavedPagesAdapter(this, isIncognito);
        sectionAdapter = new SectionedPagesAdapter(this, adapter);
        pagesList.setAdapter(sectionAdapter);

        // Load the list now, since the subscription only starts in onResume
        Observable.create(new LoadAllPagesOnSubscribe(store))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SavedPagesUpdateAction(SavedPagesActivity.this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resubscribe every time activity becomes visible.
        subscription = pagesObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SavedPagesLoadAction(SavedPagesActivity.this));
    }

    @Override
    protected void onPause() {
        // Unsubscribe everytime activity is not visible
        if (subscription != null) {
            // Setting the field to null makes the check above skip a second unsubscribe, and it
            // stops updates from reaching the views while the activity is hidden.
            subscription.unsubscribe();
            subscription = null;
        }

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.saved_pages, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Enable remove_all when there are pages, and remove_all_read when any page is read
        List<SavedPage> pages = adapter.pages;
        // Uses whatever adapter.pages holds at this moment. Before the first load delivers, the
        // list is empty, so both remove items start disabled.
        final int pageCount = pages.size();
        boolean readPagesFound = false;

        for (SavedPage page : pages) {
            if (page.state == SavedPage.STATE_READ) {
                readPagesFound = true;
                break;
            }
        }

        // Example: two pages, both unread, enable remove-all and leave remove-all-read disabled.
        menu.findItem(R.id.action_remove_all).setEnabled(pageCount > 0);
        menu.findItem(R.id.action_remove_all_read).setEnabled(readPagesFound);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigate back to parent activity
                finish();
                break;
            case R.id.action_remove_all_read:
                AlertDialog.Builder builderRemoveAllRead
                        = new AlertDialog.Builder(SavedPagesActivity.this);
                builderRemoveAllRead.setTitle(getString(R.string.saved_pages_remove_all_read));
                builderRemoveAllRead.setMessage(getString(R.string.remove_all_read_message));
                builderRemoveAllRead.setPositiveButton(getString(R.string.remove_page_positive_button_text), new RemoveAllReadClickListener(this));
                builderRemoveAllRead.setNegativeButton(getString(R.string.remove_page_negative_button_text), new CancelClickListener(this));
                AlertDialog dialogRemoveAllRead = builderRemoveAllRead.create();
                // Touching outside does not close the dialog; a button does, and so does back,
                // since setCancelable is left unchanged.
                dialogRemoveAllRead.setCanceledOnTouchOutside(false);
                dialogRemoveAllRead.show();
                DialogHelper.DialogStyler.style(SavedPagesActivity.this, dialogRemoveAllRead);
                break;
            case R.id.action_remove_all:
                AlertDialog.Builder builderRemoveAll
                        = new AlertDialog.Builder(SavedPagesActivity.this);
                builderRemoveAll.setTitle(getString(R.string.remove_all_title));
                builderRemoveAll.setMessage(getString(R.string.remove_all_message));
                builderRemoveAll.setPositiveButton(getString(R.string.remove_page_positive_button_text), new RemoveAllClickListener(this));
                builderRemoveAll.setNegativeButton(getString(R.string.remove_page_negative_button_text), new CancelRemoveAllClickListener(this));
                AlertDialog dialogRemoveAll = builderRemoveAll.create();
                dialogRemoveAll.setCanceledOnTouchOutside(false);
                dialogRemoveAll.show();
                DialogHelper.DialogStyler.style(SavedPagesActivity.this, dialogRemoveAll);
                break;
            default:
                // Unhandled items go to the base class, which decides the result; handled items
                // fall through to return true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
