/*
 * Wraps the saved pages adapter and places header rows between its page rows. Positions are mapped
 * through the sections array: header i sits at its section's firstPosition plus i, because of the
 * headers before it. View type 0 marks headers, and the wrapped adapter's types are shifted up by
 * one and shifted back before its holders are created. A data observer on the wrapped adapter
 * turns a full change there into a full refresh here.
 */
package com.seldedex.mobile.browser.savedpages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldedex.mobile.browser.multilaser.R;

/**
 * Shows the rows of a SavedPagesAdapter with a header row before each section. It follows the
 * wrapped adapter, so notifying that adapter refreshes this one.
 */
public final class SectionedPagesAdapter extends RecyclerView.Adapter {
    private static final int SECTION_TYPE = 0;

    /**
     * A header shown before the page at firstPosition of the wrapped adapter.
     */
    public static class Section {
        final int firstPosition;
        final String title;

        public Section(int firstPosition, String title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private static final class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        SectionViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.section_title);
        }
    }

    /**
     * Only onChanged is overridden, so range notifications from the wrapped adapter do not reach
     * this adapter.
     */
    private final class PagesObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    }

    private final LayoutInflater inflater;
    private final SavedPagesAdapter baseAdapter;
    private Section[] sections = new Section[0];

    public SectionedPagesAdapter(Context context, SavedPagesAdapter baseAdapter) {
        inflater = LayoutInflater.from(context);
        this.baseAdapter = baseAdapter;
        baseAdapter.registerAdapterDataObserver(new PagesObserver());
    }

    /**
     * Sections in order of firstPosition. The list shows them once the wrapped adapter is notified.
     */
    public void setSections(Section[] sections) {
        this.sections = sections;
    }

    /** The section whose header is at position, or null for a page row. */
    private Section sectionAt(int position) {
        // Example: sections at 0 and 3 put headers at positions 0 and 4, since the first header
        // pushes the second down by one.
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].firstPosition + i == position) {
                return sections[i];
            }
        }
        return null;
    }

    /** The wrapped adapter's position of the page row at position. */
    private int pagePosition(int position) {
        int headers = 0;
        // Counts the headers before position. With sections at 0 and 3, position 5 passes the
        // headers at 0 and 4 and maps to page 3, while position 1 passes one header and maps to
        // page 0.
        for (int i = 0; i < sections.length && sections[i].firstPosition + i < position; i++) {
            headers++;
        }
        return position - headers;
    }

    @Override
    public int getItemCount() {
        // Each section adds exactly one row, even when it covers no pages.
        return baseAdapter.getItemCount() + sections.length;
    }

    @Override
    public int getItemViewType(int position) {
        // The +1 keeps page types clear of SECTION_TYPE; onCreateViewHolder subtracts it again.
        return sectionAt(position) != null ? SECTION_TYPE
                : baseAdapter.getItemViewType(pagePosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(inflater.inflate(R.layout.saved_pages_section, parent, false));
        }
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        if (section != null) {
            ((SectionViewHolder) holder).titleView.setText(section.title);
        } else {
            // This holder came from the wrapped adapter's onCreateViewHolder through its shifted
            // type, so that adapter can bind it.
            baseAdapter.onBindViewHolder(holder, pagePosition(position));
        }
    }
}
