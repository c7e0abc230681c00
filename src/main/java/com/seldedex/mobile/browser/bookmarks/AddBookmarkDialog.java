/*
 * Shows a dialog for adding a bookmark or editing one: it takes a title, a url and a folder picked
 * from a spinner. onCreateDialog builds an AlertDialog around an inflated layout and then calls
 * inflateViews. inflateViews attaches the listeners, fills the folder spinner and preloads the
 * fields from the fragment arguments. An edit loads its item off the UI thread in
 * PreloadFieldsTask, which switches the mode to EDIT. doAddBookmark and doUpdateBookmarkItem hand
 * their store writes to new threads. When enabled, SuggestionLoadTask fills a panel of clickable
 * history entries, and a local broadcast receiver is registered only between onResume and onPause.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldedex.mobile.browser.model.BookmarkEntry;
import com.seldedex.mobile.browser.model.HistoryManager;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.ColorUtils;
import com.seldedex.mobile.browser.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  Dialog fragment to add or edit Bookmarks
 */
public class AddBookmarkDialog extends DialogFragment {
    /**
     * TAG
     */
    static final String TAG = AddBookmarkDialog.class.getSimpleName();

    /**
     * dialog modes
     */
    public static final class DialogMode {
        /**
         * Values held in mode, with EDIT equal to 2. The mode field starts at 0, which is neither
         * value, until doPreLoadFields or PreloadFieldsTask assigns it.
         */
        public static final int ADD = 1;
        public static final int EDIT = ADD + 1;
        private static final int[] VALUES = {ADD, EDIT};

        protected DialogMode() {
        }
    }

    /**
     * Returns a dialog with no arguments. The argument keys read in onCreateDialog and
     * doPreLoadFields are what select add or edit and whether suggestions appear.
     */
    public static AddBookmarkDialog newInstance() {
        return new AddBookmarkDialog();
    }

    /**
     * last title read from the title field
     */
    private String titleText = "";

    /**
     * last url read from the url field
     */
    private String urlText = "";

    /**
     * last folder read from the folder spinner
     */
    private BookmarkFolder selectedFolder = null;

    /**
     * dialog mode
     */
    int mode;

    /**
     * Set to true when the arguments contain the key "show_suggestions", whatever value it holds.
     */
    private boolean showSuggestions;

    /**
     * Created in onCreateDialog before inflateViews runs, because inflateViews takes its layout
     * inflater from this dialog.
     */
    private Dialog dialog;

    EditText titleField;
    EditText urlField;
    Button okButton;
    Button cancelButton;
    private Spinner folderSpinner;
    /**
     * Shared store instance. onCreateDialog obtains it with the application context, and
     * populateFolders obtains it again with the activity.
     */
    BookmarkStore bookmarkStore;

    private Context context;

    int textChangeCount;

    /**
     * Bookmark being edited, assigned by PreloadFieldsTask. It is null in add mode and is reset to
     * null in each onCreateDialog.
     */
    Bookmark editedItem = null;

    /**
     * Folder that held editedItem when it was loaded. doUpdateBookmarkItem only considers moving
     * the bookmark while this is non-null.
     */
    BookmarkFolder parentFolder = null;

    SuggestionLoadTask suggestionTask;

    private LinearLayout suggestionsContainer;

    /**
     * Root of the dialog layout. inflateViews empties and refills it, so field and spinner
     * references are replaced on every call.
     */
    private View contentView;

    /**
     * Title carried across an orientation change. inflateViews writes it into each new title
     * field, so the field starts out empty the first time.
     */
    private String savedTitle = "";

    /**
     * Receives bookmark update broadcasts.
     */
    private final BroadcastReceiver updateReceiver = new BookmarksUpdatedReceiver(this);

    /**
     * Listens for text input in the title field.
     */
    private final TextWatcher titleWatcher = new TitleInputWatcher(this);

    /**
     * Listens for text input in the URL field.
     */
    private final TextWatcher urlWatcher = new UrlInputWatcher(this);

    /**
     * Listens for selection of items in the Folder selector Spinner.
     */
    private final AdapterView.OnItemSelectedListener folderSelectedListener = new FolderSelectionListener(this);

    /**
     * Updates the title, url and folder of the given bookmark and saves it if anything changed.
     */
    final void doUpdateBookmarkItem(final Bookmark item) {

        // item.title and item.url must not be null, since equals is called on them. The item is
        // changed in place before any write starts.
        boolean changed = false;

        if (!item.title.equals(getTitleText())) {
            item.title = getTitleText();
            changed = true;
        }

        if (!item.url.equals(getUrlText())) {
            item.url = getUrlText();
            changed = true;
        }

        // Compares the stored parent id with parentFolder, but the new id comes from the spinner's
        // current selection.
        if (parentFolder != null && item.parentId != parentFolder.id) {
            item.parentId = getSelectedFolder().id;
            changed = true;
        }

        if (changed) {
            // The store write runs on a new thread, and only when at least one field differs; an
            // unchanged item causes no write.
            new Thread(new UpdateBookmarkRunnable(this, item)).start();
        }
    }

    /**
     * Adds a bookmark with the given url and title to the given folder.
     */
    final void doAddBookmark(String url, final String title, final BookmarkFolder folder) {
        // A null or blank url adds nothing; folder is dereferenced below, so it must not be null
        // when url is set.
        if (url != null && url.trim().length() > 0) {

            // Digits separated by dots, e.g. an IP address.
            final boolean isIpAddress = TextUtils.isDigitsOnly(url.replace(".", ""))
                    && url.replace(".", "").length() >= 4 && url.contains(".");

            // isIpAddress counts as a scheme here. For example, "123.45" becomes "12345" once the
            // dots are removed: that is all digits, five long and had a dot, so it is treated as
            // an IP address.
            final boolean hasScheme = url.startsWith("http://") || url.startsWith("https://")
                    || url.startsWith("file://") || url.startsWith("ftp://") || isIpAddress;

            if (url.startsWith("www.") || isIpAddress || !hasScheme) {
                url = "http://" + url;
            }

            // Folder, title and the possibly prefixed url go to the store on a new thread.
            new Thread(new AddBookmarkRunnable(this, folder, title, url)).start();
        }
    }

    /**
     * Enables the OK button only when both the title and the url are filled in.
     */
    final void updateOkButtonState() {
        // Does nothing until okButton has been assigned. Text made only of whitespace counts as
        // empty, so a title of three spaces keeps OK disabled.
        if (okButton != null) {
            if (titleField.getText().toString().trim().length() > 0
                    && urlField.getText().toString().trim().length() > 0) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent. This view is the container that inflateViews clears and
        // refills.
        contentView = getActivity().getLayoutInflater().inflate(R.layout.add_bookmark_dialog, null);

        builder
                .setView(contentView)
                .setPositiveButton(R.string.action_ok, new SaveClickListener(this))
                .setNegativeButton(R.string.cancel, new SoftInputHideListener(this));

        dialog = builder.create();

        // The keyboard starts hidden. onResume forces it visible only once mode is EDIT.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        dialog.setOnShowListener(new DialogShowListener(this));

        // Clears edit state, so the dialog behaves as an add until PreloadFieldsTask completes.
        editedItem = null;
        parentFolder = null;
        context = getActivity();

        bookmarkStore = BookmarkStore.getInstance(context.getApplicationContext());

        final Bundle arguments = getArguments();

        // Only the presence of the key matters.
        if (arguments != null && arguments.containsKey("show_suggestions")) {
            showSuggestions = true;
        }

        // Must come after the dialog and contentView exist, because inflateViews uses both of
        // them.
        inflateViews();

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so update broadcasts are received only while
        // the fragment is resumed.
        LocalBroadcastManager
                .getInstance(getActivity())
                    .unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager
                .getInstance(getActivity())
                    .registerReceiver(updateReceiver,
                        new IntentFilter("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));

        // Puts the caret at the end of the title. On an early onResume, mode may still be 0
        // because PreloadFieldsTask has not finished.
        if (titleField.requestFocus()) {
            titleField.setSelection(titleField.getText().length());

            if (mode == DialogMode.EDIT) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Handle device orientation change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The title goes into the field that inflateViews reads back. The url and folder
            // position are kept in locals and reapplied after rebuilding.
            savedTitle = titleField.getText().toString();

            final String url = urlField.getText().toString();
            final int folderIndex = folderSpinner.getSelectedItemPosition();

            // Since doPreLoadFields cleared the arguments on the first pass, this second pass only
            // resets the spinner to position 0, which the next lines then overwrite.
            inflateViews();

            urlField.setText(url);

            folderSpinner.setSelection(folderIndex);
        }

        super.onConfigurationChanged(newConfig);
    }

    private void inflateViews() {
        final ViewGroup container = (ViewGroup)contentView;
        final LayoutInflater inflater = dialog.getLayoutInflater();
        final Bundle arguments;

        // Removes the previous child views before the field layout is inflated again into the same
        // container.
        container.removeAllViews();

        inflater.inflate(R.layout.add_bookmark_dialog_views, container);

        titleField = (EditText)contentView.findViewById(R.id.bookmark_title);

        // Watchers are attached before the text is set, so restoring savedTitle already triggers
        // titleWatcher and the other title listeners.
        titleField.addTextChangedListener(titleWatcher);
        titleField.setText(savedTitle);

        urlField = (EditText)contentView.findViewById(R.id.bookmark_url);

        urlField.addTextChangedListener(urlWatcher);

        folderSpinner = (Spinner)contentView.findViewById(R.id.bookmark_folder_spinner);

        folderSpinner.setOnItemSelectedListener(folderSelectedListener);

        if (showSuggestions) {
            suggestionsContainer =
                    (LinearLayout)contentView.findViewById(R.id.suggestions_container);

            // A single watcher instance follows both the url and the title field.
            final SearchTextWatcher suggestionWatcher = new SearchTextWatcher(this);

            urlField.addTextChangedListener(suggestionWatcher);
            titleField.addTextChangedListener(suggestionWatcher);
        }

        arguments = getArguments();

        //
        // Initialize the folder Spinner.
        //
        populateFolders();

        doPreLoadFields(arguments);
    }

    /**
     * load fields for edit
     *
     * @param arguments
     */
    private void doPreLoadFields(final Bundle arguments) {

        if (arguments != null) {
            // Both ids are needed to start an edit. Without them the spinner selects position 0,
            // the "select a folder" entry.
            if (arguments.containsKey("pref_parent_node_id") &&
                    arguments.containsKey("pref_node_id")) {

                // Load parent and selected BookmarkItems asynchronously.
                new PreloadFieldsTask()
                    .execute(arguments.getInt("pref_node_id"),
                            arguments.getInt("pref_parent_node_id"));
            } else {
                folderSpinner.setSelection(0);
            }

            // A url argument sets add mode unless mode is already EDIT. That is only the case if
            // an earlier PreloadFieldsTask has finished, because that task runs asynchronously.
            if (arguments.containsKey("pref_bookmark_url")) {
                urlField.setText(arguments.getString("pref_bookmark_url"));

                if (mode != DialogMode.EDIT) {
                    dialog.setTitle(getResources().getString(R.string.title_add_bookmark));

                    mode = DialogMode.ADD;
                }
            }

            if (arguments.containsKey("pref_bookmark_title")) {
                titleField.setText(arguments.getString("pref_bookmark_title"));
            }

            // Arguments are consumed once. Later inflateViews calls see an empty bundle, so they
            // neither repeat the preload nor overwrite typed text.
            arguments.clear();
        }
    }

    /**
     * populate folders
     */
    final void populateFolders() {
        context = getActivity();
        bookmarkStore = BookmarkStore.getInstance(context);

        // Copied under the store's lock, as getBookmarks copies, since refreshCache clears and
        // refills the store's folder list.
        final ArrayList<BookmarkFolder> folders;
        synchronized (bookmarkStore) {
            folders = new ArrayList<>(bookmarkStore.folders);
        }

        // Two placeholder entries with id -1 bracket the visible folders. For example, store
        // folders A, hidden B and C give the list: select entry, A, C, new-folder entry.
        BookmarkFolder selectItem = new BookmarkFolder(-1, -1, getResources().getString(R.string.action_select_a_folder), -1, true, 0);
        BookmarkFolder newFolderItem = new BookmarkFolder(-1, -1, getResources().getString(R.string.action_new_folder), -1, true, 0);

        final List<BookmarkFolder> folderList = new ArrayList<>();

        folderList.add(selectItem);

        for (final BookmarkFolder folder : folders) {
            if (!folder.hidden) {
                folderList.add(folder);
            }
        }

        folderList.add(newFolderItem);

        // Initialize the folder Spinner.
        final FolderAdapter adapter = new FolderAdapter(getActivity(), folderList);

        folderSpinner.setAdapter(adapter);

        // Static folder set by AddFolderRunnable after it creates a folder. indexOf relies on
        // BookmarkFolder's equals, and a result of -1 leaves the selection unchanged.
        if (NewFolderDialog.folder != null) {
            FolderAdapter folderAdapter = (FolderAdapter)folderSpinner.getAdapter();
            BookmarkFolder selFolder = NewFolderDialog.folder;

            final int position = folderAdapter.folders.indexOf(selFolder);

            if (position >= 0) {
                folderSpinner.setSelection(position);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Without a field, the title last read is returned; it is initially "".
     */
    final String getTitleText() {
        if (titleField != null) {
            titleText = titleField.getText().toString();
        }

        return titleText;
    }

    /**
     * Both paths return the cached item, so a placeholder with id -1 is returned unchanged.
     * Without a spinner, the last value read comes back, and it may be null.
     */
    final BookmarkFolder getSelectedFolder() {
        if (folderSpinner != null) {
            selectedFolder = (BookmarkFolder)folderSpinner.getSelectedItem();

            if (selectedFolder != null && selectedFolder.id >= 0) {
                return selectedFolder;
            }
        }

        return selectedFolder;
    }

    final String getUrlText() {
        if (urlField != null) {
            urlText = urlField.getText().toString();
        }

        return urlText;
    }

    /**
     * Adapter to display the bookmark folders in the spinner
     */
    final class FolderAdapter extends ArrayAdapter<BookmarkFolder> {
        /**
         * The adapter's own copy of the list. getCount, getItem, getPosition and bindView all read
         * from it instead of from ArrayAdapter's storage.
         */
        final ArrayList<BookmarkFolder> folders = new ArrayList<>();

        /**
         * Adds to both the ArrayAdapter storage and the local list so they stay in step.
         */
        @Override
        public final void add(final BookmarkFolder folder) {
            super.add(folder);
            folders.add(folder);
        }

        @Override
        public final BookmarkFolder getItem(int position) {
            return getFolderAt(position);
        }

        @Override
        public final int getPosition(BookmarkFolder folder) {
            return indexOfFolder(folder);
        }

        public FolderAdapter(Context context, List<BookmarkFolder> folders) {
            super(context, R.layout.bookmark_spinner_item, folders);
            this.folders.addAll(folders);
        }

        @Override
        public final int getCount() {
            return folders.size();
        }

        private BookmarkFolder getFolderAt(int position) {
            return folders.get(position);
        }

        public final int indexOfFolder(final BookmarkFolder folder) {
            return folders.indexOf(folder);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView, parent);
        }

        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView, parent);
        }

        /**
         * Closed and drop-down rows share one layout, and a recycled row reuses the holder stored
         * in its tag.
         */
        private View bindView(int position, View convertView, ViewGroup parent) {
            final FolderViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.bookmark_spinner_item, parent, false);

                viewHolder = new FolderViewHolder(convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FolderViewHolder)convertView.getTag();
            }

            viewHolder.label.setText(getFolderAt(position).title);

            return convertView;
        }
    }

    /**
     * View Holder Pattern
     */
    static final class FolderViewHolder {
        final TextView label;

        FolderViewHolder(final View view) {
            label = (TextView)view.findViewById(R.id.bookmark_spinner_item);
        }
    }

    /**
     * pre populate add/edit dialog fields
     */
    private final class PreloadFieldsTask extends AsyncTask<Integer, Void, BookmarkItem> {
        /**
         * Assigned in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the UI thread.
         */
        BookmarkItem parentNode;

        @Override
        protected final BookmarkItem doInBackground(final Integer... params) {
            final int nodeId = params[0];
            final int parentNodeId = params[1];
            final BookmarkItem item = bookmarkStore.getBookmarkByIdAndParent(nodeId, Integer.valueOf(parentNodeId));


            // Only a bookmark has its parent looked up. For a folder item, parentNode stays null.
            if (item instanceof Bookmark) {
                parentNode = bookmarkStore.getBookmarkById(item.parentId);
            }

            return item;
        }

        @Override
        protected final void onPostExecute(final BookmarkItem item) {
            // The dialog may have been dismissed while the item was read; its resources are not
            // reachable then.
            if (!isAdded()) return;

            if (item != null) {
                if (item instanceof BookmarkFolder) {
                    final BookmarkFolder folder = (BookmarkFolder)item;

                } else if (item instanceof Bookmark) {
                    editedItem = (Bookmark)item;


                    titleField.setText(editedItem.title);

                    urlField.setText(editedItem.url);

                    // Focus moves to the url with the caret at its end, taking focus away from the
                    // title chosen in onResume.
                    if (urlField.requestFocus()) {
                        urlField.setSelection(editedItem.url.length());
                    }

                    final int parentId = editedItem.parentId;

                    if (parentNode instanceof BookmarkFolder) {
                        parentFolder = (BookmarkFolder)parentNode;
                    }


                    //
                    // Set the folder currently containing the edited bookmark.
                    //

                    if (parentNode == null || parentId == 0) {
                        // Bookmarks without a parent, or with parent id 0, show the "select a
                        // folder" entry.
                        folderSpinner.setSelection(0);
                    } else if (parentNode instanceof BookmarkFolder) {


                        if (folderSpinner != null) {
                            final FolderAdapter folderAdapter = (FolderAdapter)folderSpinner.getAdapter();

                            if (folderAdapter != null) {
                                // Looked up in the adapter's list, which contains only non-hidden
                                // folders and the two placeholders.
                                final int position = folderAdapter.indexOfFolder(parentFolder);

                                folderSpinner.setSelection(position);
                            }
                        }
                    }
                }
            }

            // The title and EDIT mode are set even when the item is null or a folder.
            dialog.setTitle(getResources().getString(R.string.title_edit_bookmark));

            mode = DialogMode.EDIT;
        }
    }

    /**
     * Load suggestions for auto complete
     */
    final class SuggestionLoadTask extends AsyncTask<String, Void, List<BookmarkEntry>> {

        @Override
        protected final List<BookmarkEntry> doInBackground(final String... params) {
            // params[0] must be non-null. An empty query returns the five most recent history
            // items instead of running a search.
            final String query = params[0];

            if (query.length() > 0) {
                return HistoryManager.getInstance(context).findItemsContaining(query);
            } else {
                return HistoryManager.getInstance(context).getLastNItems(5, false);
            }
        }

        @Override
        protected final void onPostExecute(final List<BookmarkEntry> suggestions) {
            // Results arriving after the dialog is gone are dropped.
            if (!isAdded()) return;

            // Layout is adjusted only in landscape. Without suggestions, the fields take the whole
            // row at half the visible width; with them, the two panels split evenly at 90%. A 1000
            // px frame gives 500 or 900.
            if (getActivity().getResources()
                    .getConfiguration()
                       .orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (suggestions.isEmpty()) {
                    final LinearLayout fieldsContainer =
                            (LinearLayout) contentView.findViewById(R.id.bookmark_fields);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.weight = 0.0f;
                    suggestionsContainer.setLayoutParams(params);

                    params = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.weight = 2.0f;

                    fieldsContainer.setLayoutParams(params);

                    Rect rect = new Rect();

                    getActivity()
                            .getWindow()
                            .getDecorView()
                            .getWindowVisibleDisplayFrame(rect);

                    contentView.setMinimumWidth((int)(rect.width() * 0.5f));

                } else {
                    final LinearLayout fieldsContainer =
                            (LinearLayout) contentView.findViewById(R.id.bookmark_fields);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.weight = 1.0f;
                    suggestionsContainer.setLayoutParams(params);

                    params = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.weight = 1.0f;

                    fieldsContainer.setLayoutParams(params);

                    Rect rect = new Rect();

                    getActivity()
                            .getWindow()
                            .getDecorView()
                            .getWindowVisibleDisplayFrame(rect);

                    contentView.setMinimumWidth((int)(rect.width() * 0.9f));
                }
            }

            final LayoutInflater inflater = getActivity().getLayoutInflater();

            // An empty result hides the panel in either orientation.
            if (suggestions.isEmpty()) {
                suggestionsContainer.setVisibility(View.GONE);
            } else {
                // Clears earlier results so each query replaces the list instead of appending to
                // it.
                suggestionsContainer.removeAllViews();

                final String suggestionsTitle = getString(R.string.add_bookmark_choose_title);
                final TextView suggestionsTitleView = (TextView)inflater
                        .inflate(R.layout.add_bookmark_dialog_suggestions_title, null);

                suggestionsTitleView.setText(suggestionsTitle);

                suggestionsContainer.addView(suggestionsTitleView);

                for (final BookmarkEntry suggestion : suggestions) {
                    final View suggestionContainer = inflater.inflate(R.layout.add_bookmark_dialog_suggested_item, null);

                    ImageView imageView = (ImageView)suggestionContainer
                            .findViewById(R.id.suggested_item_image);

                    TextView textView = (TextView)suggestionContainer
                            .findViewById(R.id.suggested_item_text);

                    textView.setText(suggestion.title);
                    // The entry is set as the tag on both the text and the image, so the click
                    // listener can recover it from either view.
                    textView.setTag(suggestion);

                    // Use the entry's icon, else a cached image, else the default icon.
                    if (suggestion.icon == null) {
                        File imageFile = null;

                        if (suggestion.url != null) {
                            // Cached images are looked up in the cache directory, under a name
                            // derived from the url by UrlUtils.toFileName.
                            imageFile = new File(
                                    context.getCacheDir(), UrlUtils.toFileName(suggestion.url));
                        }

                        if (imageFile != null && imageFile.exists()) {
                            imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
                            imageView.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            imageView.setImageBitmap(BitmapFactory.decodeResource(
                                    context.getResources(), R.drawable.default_speed_dial_white_icon));

                            imageView.setBackgroundColor(Color.parseColor(ColorUtils.getAccentColorHex()));
                        }
                    } else {
                        imageView.setImageBitmap(suggestion.icon);
                    }

                    imageView.setTag(suggestion);

                    // Each row gets its own listener tied to this dialog.
                    final SuggestionClickListener listener = new SuggestionClickListener(AddBookmarkDialog.this);

                    textView.setOnClickListener(listener);
                    imageView.setOnClickListener(listener);

                    suggestionsContainer.addView(suggestionContainer);
                }

                suggestionsContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
