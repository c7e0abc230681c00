/*
 * Backs a two-level bookmark list: top-level items become groups, and only the children of folders
 * that are not hidden become child rows. Each bookmark's icon is read from a cache file named from
 * its URL, falling back to a shared default bitmap on an accent background. Inner listener classes
 * turn clicks into UrlOpener calls, long presses into action dialogs, and expand or collapse into
 * a folder state change that a background task writes to the shared store. The delete, edit and
 * shortcut listeners reach back into this adapter's context and store.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldedex.mobile.browser.UrlOpener;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.ColorUtils;
import com.seldedex.mobile.browser.util.DialogHelper;
import com.seldedex.mobile.browser.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookmarkListAdapter extends BaseExpandableListAdapter
{
    private static final String TAG = BookmarkListAdapter.class.getSimpleName();

    /**
     * Shared with the dialog listeners and tasks, which read it directly; the dialog code also
     * casts it to Activity, so it must be one wherever showBookmarkDialog runs.
     */
    final Context context;
    private final UrlOpener browser;
    private final LayoutInflater inflater;
    /**
     * Obtained once; background tasks reach the store through this field to delete bookmarks and
     * persist folder expand state.
     */
    final BookmarkStore store;
    /**
     * Decoded once here and reused for every bookmark row that has no cached icon file.
     */
    private final Bitmap defaultIcon;
    /**
     * Top-level rows in display order; group positions index straight into it. The constructor
     * copies the caller's list, so later additions or removals there do not reach the adapter.
     */
    List<BookmarkItem> items = new ArrayList<>();

    public BookmarkListAdapter(Context context, List<BookmarkItem> data)
    {
        this.context = context;
        // Throws ClassCastException unless the context implements UrlOpener.
        // Bookmark clicks are written through it.
        this.browser = (UrlOpener) context;
        this.store = BookmarkStore.getInstance(context);
        defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_speed_dial_white_icon);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items.addAll(data);
    }

    @Override
    public int getGroupCount()
    {
        return items.size();
    }

    /**
     * Counts children only for a folder that is not hidden; a bookmark or a hidden folder reports
     * zero. Example: a visible folder with three children returns 3, and the same folder with
     * hidden set returns 0.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        int count = 0;
        BookmarkItem item = getGroupItem(groupPosition);
        if (item instanceof BookmarkFolder && !((BookmarkFolder) item).hidden)
        {
            count = ((BookmarkFolder) item).children.size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return getGroupItem(groupPosition);
    }

    /**
     * Direct index into items with no range check, so a position outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public final BookmarkItem getGroupItem(int groupPosition)
    {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return getChildItem(groupPosition, childPosition);
    }

    /**
     * Returns null when the group is a bookmark, a hidden folder, or a folder whose child list is
     * null or empty; otherwise returns the child at childPosition, which throws if that index is
     * past the end.
     */
    public final BookmarkItem getChildItem(int groupPosition, int childPosition)
    {
        BookmarkItem item = getGroupItem(groupPosition);
        if (item instanceof BookmarkFolder && !((BookmarkFolder) item).hidden)
        {
            List<BookmarkItem> children = ((BookmarkFolder) item).children;
            if (children != null && !children.isEmpty())
            {
                return children.get(childPosition);
            }
        }
        return null;
    }

    /**
     * The id is the row position itself, so an item's id changes when items before it are inserted
     * or removed.
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    /**
     * Only the child position is used, so the first child of every group gets id 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Builds a new row on every call: getGroupRowType returns 0 for any non-folder and 1 for a
     * folder, so one of the two switch cases always inflates and replaces convertView. The folder
     * block then fills the header and the bookmark block fills the title and icon; each block
     * checks both its holder and the row type.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent)
    {
        BookmarkViewHolder bookmarkViewHolder = null;
        BookmarkFolderViewHolder bookmarkFolderViewHolder = null;

        int rowType = getGroupRowType(groupPosition);
        final BookmarkItem item = getGroupItem(groupPosition);

        View view = convertView;

        switch (rowType)
        {
            case 0:
                // Inflated without a parent, so the row is not attached here; the list attaches
                // the returned view.
                view = inflater.inflate(R.layout.bookmark_list_item, null);
                bookmarkViewHolder = new BookmarkViewHolder(view);
                view.setTag(bookmarkViewHolder);
                break;
            case 1:
                view = inflater.inflate(R.layout.bookmark_folder_list_header, null);
                bookmarkFolderViewHolder = new BookmarkFolderViewHolder(view);
                view.setTag(bookmarkFolderViewHolder);
                break;
            default:
                break;
        }

        if (bookmarkFolderViewHolder != null && rowType == 1)
        {
            if (item instanceof BookmarkFolder)
            {
                BookmarkFolder folder = (BookmarkFolder) item;
                bookmarkFolderViewHolder.title.setText(folder.title);
                // The folder icon is tinted with the theme's accent colour, resolved from the
                // context theme on each bind.
                bookmarkFolderViewHolder.icon.setColorFilter(DialogHelper.DialogStyler.getThemeColor(context, R.attr.colorAccent));
                // Zero also covers every hidden folder, since getChildrenCount reports none for
                // it; such a folder loses its title too, while a visible but empty folder keeps
                // its title and only drops the indicator.
                if (getChildrenCount(groupPosition) == 0)
                {
                    if (((BookmarkFolder) item).hidden)
                    {
                        bookmarkFolderViewHolder.title.setVisibility(View.GONE);
                    }
                    bookmarkFolderViewHolder.indicator.setVisibility(View.GONE);
                }
                else
                {
                    bookmarkFolderViewHolder.indicator.setVisibility(View.VISIBLE);
                    // The arrow follows the expansion state passed in by the list: less when open,
                    // more when closed.
                    if (isExpanded)
                    {
                        bookmarkFolderViewHolder.indicator.setImageResource(R.drawable.ic_expand_less);
                    }
                    else
                    {
                        bookmarkFolderViewHolder.indicator.setImageResource(R.drawable.ic_expand_more);
                    }
                }
            }

            if (item instanceof Bookmark)
            {
                view = inflater.inflate(R.layout.bookmark_list_item, parent);
                bookmarkViewHolder = new BookmarkViewHolder(view);
                view.setTag(bookmarkViewHolder);
                Bookmark bookmarkItem = (Bookmark) item;
                bookmarkViewHolder.title.setText(bookmarkItem.title);

                File cachedIcon = bookmarkItem.url != null ? new File(context.getCacheDir(), UrlUtils.toFileName(bookmarkItem.url)) : null;
                if (cachedIcon != null && cachedIcon.exists())
                {
                    bookmarkViewHolder.icon.setImageBitmap(BitmapFactory.decodeFile(cachedIcon.getPath()));
                }
                else
                {
                    bookmarkViewHolder.icon.setImageBitmap(defaultIcon);
                    bookmarkViewHolder.icon.setBackgroundColor(bookmarkViewHolder.defaultColor);
                }
            }
        }

        if (bookmarkViewHolder != null && rowType == 0)
        {
            if (item instanceof Bookmark)
            {
                Bookmark bookmarkItem = (Bookmark) item;
                bookmarkViewHolder.title.setText(bookmarkItem.title);

                // Icon files live in the app cache directory under a name UrlUtils derives from
                // the URL; a bookmark with a null URL has no file and gets the default icon.
                File cachedIcon = null;
                if (bookmarkItem.url != null)
                    cachedIcon = new File(context.getCacheDir(),
                            UrlUtils.toFileName(bookmarkItem.url));

                if (cachedIcon != null && cachedIcon.exists())
                {
                    bookmarkViewHolder.icon.setImageBitmap(BitmapFactory
                            .decodeFile(cachedIcon.getPath()));
                }
                else
                {
                    // The fallback pairs the shared default bitmap with the accent background
                    // colour parsed when the holder was made.
                    bookmarkViewHolder.icon.setImageBitmap(defaultIcon);
                    bookmarkViewHolder.icon.setBackgroundColor(bookmarkViewHolder.defaultColor);
                }
            }
        }
        return view;
    }

    /**
     * Reuses convertView when its tag is a BookmarkViewHolder; any other tag leaves holder null,
     * and the view is returned without its title or icon being set.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        BookmarkViewHolder holder;
        View view;
        if (convertView == null)
        {
            // Passing the parent with attachToRoot false lets the layout parameters resolve
            // against the list without adding the row to it; the list adds it.
            view = inflater.inflate(R.layout.bookmark_folder_list_item, parent, false);
            holder = new BookmarkViewHolder(view);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            Object tag = view.getTag();
            if (tag instanceof BookmarkViewHolder)
            {
                holder = (BookmarkViewHolder) view.getTag();
            }
            else
            {
                holder = null;
            }
        }
        // May be null for a hidden or empty folder, in which case the row is returned unfilled.
        BookmarkItem item = getChildItem(groupPosition, childPosition);
        if (item != null && item instanceof Bookmark && holder != null)
        {
            holder.title.setText(item.title);
            Bitmap icon = null;
            if (item instanceof Bookmark)
            {
                Bookmark bookmarkItem = (Bookmark) item;

                File cachedIcon = bookmarkItem.url != null ? new File(context.getCacheDir(), UrlUtils.toFileName(bookmarkItem.url)) : null;

                // Decoding runs on the calling thread each time the row is bound; a file that
                // exists but does not decode leaves icon null, so the default is used.
                if (cachedIcon != null && cachedIcon.exists())
                {
                    icon = BitmapFactory.decodeFile(cachedIcon.getPath());
                }
            }

            if (icon != null)
            {
                holder.icon.setImageBitmap(icon);
                // A recycled row may still carry the default icon's accent background.
                holder.icon.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                holder.icon.setImageBitmap(defaultIcon);
                // The default bitmap is drawn on the holder's accent colour.
                holder.icon.setBackgroundColor(holder.defaultColor);
            }
        }
        return view;
    }

    /**
     * Only rows that getChildItem can resolve are selectable, so positions under a hidden or empty
     * folder are not.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return getChildItem(groupPosition, childPosition) != null;
    }

    /**
     * Opens the add dialog prefilled from the item: a bookmark passes URL, title, node id and
     * parent id, and a folder passes the same keys without a URL. Both cast the context to
     * Activity for the fragment manager, and parentId is unboxed into putInt, so it must be
     * non-null. Items of any other type show nothing.
     */
    synchronized void showBookmarkDialog(BookmarkItem item)
    {
        AddBookmarkDialog addDialog = AddBookmarkDialog.newInstance();
        if (item instanceof Bookmark)
        {
            Bookmark bookmarkItem = (Bookmark) item;
            Bundle bundle = new Bundle();
            bundle.putString("pref_bookmark_url", bookmarkItem.url);
            bundle.putString("pref_bookmark_title", bookmarkItem.title);
            bundle.putInt("pref_node_id", bookmarkItem.id);
            bundle.putInt("pref_parent_node_id", bookmarkItem.parentId);
            addDialog.setArguments(bundle);
            addDialog.show(((Activity) context).getFragmentManager(), null);
        }
        if (item instanceof BookmarkFolder)
        {
            BookmarkFolder folder = (BookmarkFolder) item;
            Bundle bundle = new Bundle();
            bundle.putString("pref_bookmark_title", folder.title);
            bundle.putInt("pref_node_id", folder.id);
            bundle.putInt("pref_parent_node_id", folder.parentId);
            addDialog.setArguments(bundle);
            addDialog.show(((Activity) context).getFragmentManager(), null);
        }
    }

    /**
     * Row type 1 marks a folder and 0 marks everything else; getGroupView and the long-press
     * handler both switch on this value.
     */
    private int getGroupRowType(int position)
    {
        BookmarkItem item = items.get(position);
        if (item instanceof BookmarkFolder)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Holds the title and icon views of a bookmark row so binding avoids repeated lookups; the
     * same ids are looked up in both bookmark row layouts.
     */
    static final class BookmarkViewHolder
    {
        final TextView title;
        final ImageView icon;
        final int defaultColor;

        BookmarkViewHolder(View view)
        {
            title = (TextView) view.findViewById(R.id.text1);
            icon = (ImageView) view.findViewById(R.id.favicon1);
            // The accent colour is parsed from its hex string once per holder and is used as the
            // background behind the default icon.
            defaultColor = Color.parseColor(ColorUtils.getAccentColorHex());
        }
    }

    /**
     * Header views of a folder row: the title, the expand indicator, and the folder icon that gets
     * the accent tint.
     */
    static final class BookmarkFolderViewHolder
    {
        final TextView title;
        final ImageView indicator;
        final ImageView icon;

        BookmarkFolderViewHolder(View view)
        {
            title = (TextView) view.findViewById(R.id.bookmark_folder_list_header_title);
            indicator = (ImageView) view.findViewById(R.id.bookmark_folder_indicator);
            icon = (ImageView) view.findViewById(R.id.favicon1);
        }
    }

    /**
     * Returning true for a bookmark marks the click as handled, so the list does not try to expand
     * it. Returning false for a folder lets the list expand or collapse it, which fires the expand
     * and collapse listeners below.
     */
    public final class GroupClickListener implements ExpandableListView.OnGroupClickListener
    {
        /**
         * Fixed at true, so group clicks always pass true to openUrl.
         */
        private final boolean openInNewTab = true;

        @Override
        public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
        {
            BookmarkItem item = getGroupItem(groupPosition);
            if (item instanceof Bookmark)
            {

                Bookmark bookmarkItem = (Bookmark) item;
                if (openInNewTab)
                {
                    // The bookmark URL is the key passed to UrlOpener, and
                    // openInNewTab is the value.
                    browser.openUrl(bookmarkItem.url, true);
                }
                else
                {
                    browser.openUrl(bookmarkItem.url, false);
                }
                return true;

            }
            return false;
        }
    }

    /**
     * Opens a child bookmark through UrlOpener; a null child or a folder child returns false and
     * leaves the click to the list.
     */
    public final class ChildClickListener implements ExpandableListView.OnChildClickListener
    {
        private final boolean openInNewTab = true;

        @Override
        public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        {
            BookmarkItem item = getChildItem(groupPosition, childPosition);
            if (item instanceof Bookmark)
            {
                Bookmark bookmarkItem = (Bookmark) item;
                browser.openUrl(bookmarkItem.url, openInNewTab);
                return true;
            }
            return false;
        }
    }

    /**
     * Sets expandState to 0 on the UI thread, then persists it on a new thread; the task reaches
     * the store through the adapter field below.
     */
    public final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener
    {
        /**
         * Reference to the enclosing adapter, read by GroupExpandTask to get to the store.
         */
        final BookmarkListAdapter adapter = BookmarkListAdapter.this;

        @Override
        public final void onGroupExpand(int groupPosition)
        {
            BookmarkItem item = getGroupItem(groupPosition);
            if (item != null && item instanceof BookmarkFolder)
            {
                ((BookmarkFolder) item).expandState = 0;
                // One thread is started per expand event; the in-memory state is already set
                // before it runs.
                new Thread(new GroupExpandTask(this, item)).start();
            }
        }
    }

    /**
     * Maps the long-pressed flat position to a group or child and shows the matching dialog: a
     * shortcut option, plus delete and edit for bookmarks that are not read-only, or the folder
     * editor for a top-level folder. Returns true when one of these paths ran.
     */
    public final class LongClickListener implements AdapterView.OnItemLongClickListener
    {
        public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            ExpandableListView listView = (ExpandableListView) parent;
            // The flat position counts the rows of expanded groups. Example: with group 0 expanded
            // and holding two children, flat position 2 is child 1 of group 0, and flat position 3
            // is group 1.
            long packedPosition = listView.getExpandableListPosition(position);
            int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
            int groupType = ExpandableListView.getPackedPositionType(packedPosition);

            if (groupType == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
            {
                // Child rows exist only under a folder that is not hidden, so the group at a child
                // position is a BookmarkFolder here.
                BookmarkFolder groupItem = (BookmarkFolder) items.get(groupPosition);
                // Checks the raw child before getChildItem; a folder nested inside a folder gets
                // no dialog, and the press ends at return false.
                int childRowType = groupItem.children.get(childPosition) instanceof BookmarkFolder ? 1 : 0;
                BookmarkItem childItem = getChildItem(groupPosition, childPosition);
                if (childRowType == 0 && childItem instanceof Bookmark)
                {
                    Bookmark bookmarkItem = (Bookmark) childItem;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.action_bookmarks));
                    builder.setMessage(context.getResources().getString(R.string.dialog_bookmark)).setCancelable(true).
                            setPositiveButton(context.getResources().getString(R.string.action_add_shortcut), new AddShortcutListener(BookmarkListAdapter.this, bookmarkItem));
                    // Add to home screen is always offered; delete and edit only for a bookmark that
                    // is not read-only.
                    if (!bookmarkItem.isReadOnly())
                    {
                        builder.setNegativeButton(context.getResources().getString(R.string.action_delete), new DeleteBookmarkListener(BookmarkListAdapter.this, bookmarkItem))
                                .setNeutralButton(context.getResources().getString(R.string.action_edit), new EditBookmarkListener(BookmarkListAdapter.this, bookmarkItem));
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    DialogHelper.DialogStyler.style(context, dialog);
                    return true;
                }
            }
            else if (groupType == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
            {
                // For a group row the type decides the dialog: 0 for a bookmark, 1 for a folder.
                int rowType = getGroupRowType(groupPosition);
                BookmarkItem item = getGroupItem(groupPosition);

                switch (rowType)
                {
                    case 0:
                        if (item instanceof Bookmark)
                        {
                            Bookmark bookmarkItem = (Bookmark) item;
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.action_bookmarks));
                            builder.setMessage(context.getResources().getString(R.string.dialog_bookmark)).setCancelable(true).
                                    setPositiveButton(context.getResources().getString(R.string.action_add_shortcut), new AddShortcutListener(BookmarkListAdapter.this, bookmarkItem));
                            if (!bookmarkItem.isReadOnly())
                            {
                                builder.setNegativeButton(context.getResources().getString(R.string.action_delete), new DeleteBookmarkListener(BookmarkListAdapter.this, bookmarkItem))
                                        .setNeutralButton(context.getResources().getString(R.string.action_edit), new EditBookmarkListener(BookmarkListAdapter.this, bookmarkItem));
                            }
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            DialogHelper.DialogStyler.style(context, dialog);
                            return true;
                        }
                    case 1:
                        if (item instanceof BookmarkFolder)
                        {
                            // The folder is set on the dialog's field directly, not through
                            // arguments; the fragment manager comes from the pressed view's
                            // context, which must be an Activity.
                            EditFolderDialog editFolder = EditFolderDialog.newInstance();
                            editFolder.folder = item;
                            editFolder.show(((Activity) view.getContext()).getFragmentManager(), null);
                        }
                        else
                        {
                            if (item instanceof Bookmark)
                            {
                                Bookmark bookmarkItem = (Bookmark) item;
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(context.getResources().getString(R.string.action_bookmarks));
                                builder.setMessage(context.getResources().getString(R.string.dialog_bookmark)).setCancelable(true).
                                        setPositiveButton(context.getResources().getString(R.string.action_add_shortcut), new AddShortcutListener(BookmarkListAdapter.this, bookmarkItem));
                                if (!bookmarkItem.isReadOnly())
                                {
                                    builder.setNegativeButton(context.getResources().getString(R.string.action_delete), new DeleteBookmarkListener(BookmarkListAdapter.this, bookmarkItem))
                                            .setNeutralButton(context.getResources().getString(R.string.action_edit), new EditBookmarkListener(BookmarkListAdapter.this, bookmarkItem));
                                }
                                AlertDialog dialog = builder.create();
                                dialog.show();
                                DialogHelper.DialogStyler.style(context, dialog);
                            }
                        }
                        // A type 1 row always reports the press as handled, even when no dialog is
                        // shown.
                        return true;
                }
            }
            // Reached for a child that is not a plain bookmark, and for positions the list reports
            // as neither child nor group.
            return false;
        }
    }

    /**
     * Counterpart of the expand listener: sets expandState to 1 and persists it on a new thread.
     */
    public final class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener
    {
        final BookmarkListAdapter adapter = BookmarkListAdapter.this;

        @Override
        public final void onGroupCollapse(int groupPosition)
        {
            BookmarkItem item = getGroupItem(groupPosition);
            if (item != null && item instanceof BookmarkFolder)
            {
                ((BookmarkFolder) item).expandState = 1;
                // The in-memory state changes first, and the store catches up when this thread
                // runs.
                new Thread(new GroupCollapseTask(this, item)).start();
            }
        }
    }
}
