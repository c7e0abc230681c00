/*
 * Applies the one-off page list that SavedPagesActivity.onCreate loads through
 * LoadAllPagesOnSubscribe, doing the same work as SavedPagesLoadAction. It assigns each page by
 * timestamp to today, the last seven days, the last month or older, and builds section headers
 * from the running counts. It then switches between the list and the empty view, refills the
 * adapter's pages, redraws and invalidates the options menu. It runs on the main thread, where the
 * load observes.
 */
package com.seldedex.mobile.browser.savedpages;

import android.view.View;

import com.seldedex.mobile.browser.multilaser.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.functions.Action1;

/**
 * A raw Action1: call gets an Object, which is cast to a List of SavedPage without a check.
 */
final class SavedPagesUpdateAction implements Action1 {
    final SavedPagesActivity activity;

    SavedPagesUpdateAction(SavedPagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object object) {
        List<SavedPage> pages = (List<SavedPage>) object;

        SectionedPagesAdapter sectionAdapter = activity.sectionAdapter;

        Calendar today = Calendar.getInstance();
        // Today's date at 00:00:00.000 local time; only later timestamps count as today.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar thisWeek = Calendar.getInstance();
        // Seven days back from this moment, and one month back for thisMonth, rather than the
        // start of the calendar week or month.
        thisWeek.add(Calendar.WEEK_OF_YEAR, -1);

        Calendar thisMonth = Calendar.getInstance();
        thisMonth.add(Calendar.MONTH, -1);

        int todayCount = 0;
        int thisWeekCount = 0;
        int thisMonthCount = 0;
        int pastCount = 0;

        for (SavedPage page : pages) {
            long timestamp = page.timestamp;

            // The first matching window wins, so each page is counted exactly once.
            if (today.getTimeInMillis() < timestamp) {
                todayCount++;
            } else if (thisWeek.getTimeInMillis() < timestamp) {
                thisWeekCount++;
            } else if (thisMonth.getTimeInMillis() < timestamp) {
                thisMonthCount++;
            } else {
                pastCount++;
            }
        }

        // position adds up the counts and assumes the pages are ordered newest first. Example: 1
        // today, 0 this week, 2 this month and 1 older yield headers at 0, 1 and 3.
        int position = 0;
        List<SectionedPagesAdapter.Section> sectionList = new ArrayList<>();

        if (todayCount > 0) {
            sectionList.add(new SectionedPagesAdapter.Section(position, activity.getString(R.string.today)));
            position += todayCount;
        }

        if (thisWeekCount > 0) {
            sectionList.add(new SectionedPagesAdapter.Section(
                    position, activity.getString(R.string.earlier_this_week)));
            position += thisWeekCount;
        }

        if (thisMonthCount > 0) {
            sectionList.add(new SectionedPagesAdapter.Section(
                    position, activity.getString(R.string.earlier_this_month)));
            position += thisMonthCount;
        }

        if (pastCount > 0) {
            sectionList.add(new SectionedPagesAdapter.Section(position, activity.getString(R.string.past)));
        }

        // Construct Sections
        SectionedPagesAdapter.Section[] sections = new SectionedPagesAdapter.Section[sectionList.size()];
        sections = sectionList.toArray(sections);

        // The sections are set before the pages are replaced and notifyDataSetChanged is called.
        sectionAdapter.setSections(sections);

        // Show an EmptyView if there are no Saved Pages
        if (!pages.isEmpty()) {
            activity.pagesList.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
        } else {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.pagesList.setVisibility(View.GONE);
        }

        // Clear old items and add all fetched items at once,
        // instead of adding them one by one and calling notifyItemInserted.
        SavedPagesAdapter adapter = activity.adapter;
        // Cleared and refilled in place because adapter.pages is final and the activity's menu
        // code reads it.
        adapter.pages.clear();
        adapter.pages.addAll(pages);
        adapter.notifyDataSetChanged();
        // The remove items are enabled from the pages, in onPrepareOptionsMenu.
        activity.invalidateOptionsMenu();
    }
}
