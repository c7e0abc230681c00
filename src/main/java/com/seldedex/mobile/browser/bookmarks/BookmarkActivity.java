/*
 * Lists the bookmarks from the shared BookmarkStore in an expandable list, and lets the user open,
 * import and export them. After each load it expands or collapses every folder group to match that
 * folder's saved expand state. The list is reloaded in onResume, after an import finishes, and
 * through refreshBookmarks. The update receiver listens for the bookmarks-updated local broadcast
 * only between onResume and onPause. Export and file import run on AsyncTasks through
 * BookmarkManager; browser import reports back through the ImportListener callbacks; the file
 * chooser is built from the arrays that loadDirectory fills.
 */
package com.seldedex.mobile.browser.bookmarks;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.seldedex.mobile.browser.BaseActivity;
import com.seldedex.mobile.browser.UrlOpener;
import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.settings.SettingsActivity;
import com.seldedex.mobile.browser.util.DialogHelper;
import com.seldedex.mobile.browser.util.DismissListener;
import com.seldedex.mobile.browser.util.UrlUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the saved bookmarks grouped in folders and opens the chosen
 * bookmark in the browser. Bookmarks can also be imported and exported.
 */
public class BookmarkActivity extends BaseActivity implements
        BookmarkManager.ImportListener, UrlOpener {
    private final static String TAG = BookmarkActivity.class
            .getSimpleName();

    private BookmarkListAdapter adapter;
    private ExpandableListView bookmarkList;
    private BookmarkManager manager;
    private BookmarkStore store;
    /**
     * Set only from the launching intent's extra; openUrl uses it to choose between the incognito
     * and main browser activities.
     */
    private boolean isIncognito;
    /**
     * True between onPause and onResume; while it is true the import callbacks skip all UI work.
     */
    private boolean isPaused;
    /**
     * Default directory for loadDirectory when it is given null; the path is read once, when the
     * activity is constructed.
     */
    private final File externalStorage = new File(
            Environment.getExternalStorageDirectory().toString());

    private final BroadcastReceiver updateReceiver = new UpdateReceiver(this);

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle b = getIntent().getExtras();
        // A missing bundle or an absent or false extra leaves isIncognito at its default of false.
        if(b!=null && b.getBoolean("com.seldedex.mobile.browser.bookmarks.intent.extra.IS_INCOGNITO")){
            isIncognito = true;
        }

        // Create manager for bookmark import/export operations
        manager = BookmarkManager.getInstance(this);

        store=BookmarkStore.getInstance(this);
        // Setup the list
        bookmarkList = (ExpandableListView) findViewById(R.id.bookmark_list);
        List<BookmarkItem> array=store.getBookmarks();

        adapter = new BookmarkListAdapter(this, array);
        bookmarkList.setAdapter(adapter);
        // Must follow setAdapter, because it reads the adapter's group count and expands or
        // collapses groups of the list.
        restoreGroupStates();
        adapter.notifyDataSetChanged();
        // These listeners are inner instances of this particular adapter, which is why
        // refreshBookmarks swaps the adapter's items instead of creating a new adapter.
        bookmarkList.setOnChildClickListener(adapter.new ChildClickListener());
        bookmarkList.setOnGroupClickListener(adapter.new GroupClickListener());
        bookmarkList.setOnGroupExpandListener(adapter.new GroupExpandListener());
        bookmarkList.setOnGroupCollapseListener(adapter.new GroupCollapseListener());
        bookmarkList.setOnItemLongClickListener(adapter.new LongClickListener());
    }

    @Override
    public final int getLayoutId() {
        return R.layout.bookmark_activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before unregistering, so an import that finishes after this point no longer touches
        // the UI.
        isPaused = true;
        // important: unregister!
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // important: register!
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                new IntentFilter("com.seldedex.mobile.browser.INTENT_BOOKMARKS_UPDATED"));
        // Changes announced while the receiver was not registered (such as the store's first load
        // after a process start) are read now.
        refreshBookmarks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bookmark_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Any item id not listed below finishes the activity.
        switch (id) {
            case R.id.action_add_bookmark_folder:
                FragmentManager fm = getFragmentManager();
                NewFolderDialog dialog = NewFolderDialog.newInstance();
                dialog.show(fm, null);
                break;
            case R.id.action_export_bookmarks:
                new ExportTask().execute();
                break;
            case R.id.action_import_bookmarks:
                // Order matters: loadDirectory fills files and fileNames from external storage,
                // and onCreateDialog(1000) then builds and shows the chooser from those arrays.
                loadDirectory(null);
                onCreateDialog(1000);
                break;
            case R.id.action_import_browser_bookmarks:
                // The outcome comes back through onImported or onImportFailed.
                manager.importFromBrowser(this);
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                finish();
                break;
        }
        return true;
    }


    @Override
    public final void onImported(int result) {
        // A result that arrives while paused shows no message; the list itself is reloaded by
        // onResume.
        if(!isPaused) {
            refreshBookmarks();
            // For a result of 12 the message is "12 " followed by the message_import string.
            String message = result + " " + getResources().getString(R.string.message_import);
            UrlUtils.showMessage(this, message);
        }
    }

    @Override
    public final void onImportFailed() {
        if (!isPaused) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String errorTitle = getResources().getString(R.string.title_error);
            String errorMessage = getResources().getString(R.string.dialog_import_error);

            builder.setTitle(errorTitle);
            builder.setMessage(errorMessage).setCancelable(true).setPositiveButton(
                    android.R.string.ok, new CancelClickListener(this));

            final AlertDialog dialog = builder.create();
            dialog.show();
            DialogHelper.DialogStyler.style(this, dialog);
        }
    }

    /**
     * Updates the current adapter with the latest bookmarks.
     */
    final void refreshBookmarks() {
        // The new list replaces the adapter's items in place. Group positions can then change, so
        // the expand states are applied again afterwards.
        List<BookmarkItem> array = store.getBookmarks();
        if (adapter != null) {
            adapter.items = array;
            adapter.notifyDataSetChanged();
        }
        restoreGroupStates();
    }

    private void restoreGroupStates() {
        int size = adapter.getGroupCount();
        for (int i = 0; i < size; i++) {
            BookmarkItem item = adapter.getGroupItem(i);
            // Only BookmarkFolder groups carry an expandState; other group items are left as the
            // list has them.
            if (!(item instanceof BookmarkFolder)) {
                continue;
            }
            int state = ((BookmarkFolder) item).expandState;
            // 1 marks a collapsed folder, anything else is shown expanded
            if (state == 1) {
                bookmarkList.collapseGroup(i);
            } else {
                bookmarkList.expandGroup(i);
            }
        }
    }

    @Override
    public final void openUrl(String key, boolean value) {
        // key is parsed as the URI to view, and value is passed as the open-in-new-tab flag. This
        // activity finishes after starting the browser.
        Intent newOpenIntent = BrowserActivity.newInternalIntent(
                Intent.ACTION_VIEW,
                Uri.parse(key),
                this,
                (isIncognito ? IncognitoActivity.class : MainActivity.class));
        newOpenIntent.putExtra("com.seldedex.mobile.browser.intent.extra.OPEN_NEW_TAB", value);
        startActivity(newOpenIntent);
        finish();
    }


    /**
     * Parallel arrays shared by loadDirectory and onCreateDialog: fileNames[n] is the name of
     * files[n].
     */
    File[] files;
    String[] fileNames;
    /*
  Loads dir into "File[] files" and "String[] filenames"
   */
    void loadDirectory(File dir){
        File d=dir;
        if(d==null)  d=externalStorage;
        try{
            // Creates the directory if it is missing. A SecurityException is only printed, and the
            // exists check below decides what happens next.
            d.mkdirs();
        }catch(SecurityException se){
            se.printStackTrace();
        }
        if (d.exists()){
            // listFiles returns null when the path is not a directory or cannot be read; that case
            // is handled below.
            files = d.listFiles();
        } else {
            files = new File[0];
        }

        if (files != null) {
            Arrays.sort(files, new FileComparator());
        }

        // A null listing becomes two empty arrays, so the loop below and the chooser both see
        // length 0.
        if( files  == null){
            fileNames = new String[0];
            files = new File[0];
        }else{
            fileNames  = new String[files.length];
        }

        for(int n=0; n<files.length; n++)
            fileNames[n] = files[n].getName();
    }

  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog d = null;
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    switch(id){
      // Once loadDirectory has run, files is never null, so setItems is used. With no break,
      // control then falls through to default, where b.show() creates and displays the dialog.
      // When files is null, the dialog is only created, never shown.
      case(1000):
            b.setTitle(R.string.title_chooser);
          if (files == null) {
              d = b.create();
              break;
          }
          else
              b.setItems(fileNames, new FileChooserListener(this,b));
      default:
        d = b.show();
    }
    return d;
  }

    /**
     * The inner class that exports the saved bookmarks into a file
     * and shows the path of the exported file.
     */
    private final class ExportTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            // exportBookmarks returns the export path as a String, which onPostExecute casts back.
            return manager.exportBookmarks();
        }

        @Override
        protected final void onPostExecute(Object result) {
            String success = (String)result;
                    // The toast text is the bookmark_export_path string, a space, and the returned
                    // path.
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.bookmark_export_path) + " " + success,
                            Toast.LENGTH_SHORT
                    ).show();
        }
    }

    /**
     * The inner class that imports data from a user-chosen source.
     * The result is a status of the success/failure of the import task.
     */
    final class ImportTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            // The first element of params is taken as the file chosen in the file dialog.
            return manager.importFromFile(((File[]) params)[0]);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Integer status = (Integer)result;
            // A positive status is the count of imported bookmarks; zero or less is treated as a
            // failed import.
            if (status > 0) {
                Toast.makeText(BookmarkActivity.this, status +
                                " " + getString(R.string.message_import), Toast.LENGTH_SHORT).show();
            } else {
                // display error
                String errorTitle = getString(R.string.title_error);
                String errorMessage = getString(R.string.import_bookmark_error);

                Context c = BookmarkActivity.this;
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setTitle(errorTitle);
                builder.setMessage(errorMessage).setCancelable(true).setPositiveButton(
                        c.getResources().getString(R.string.action_ok), new DismissListener());

                final AlertDialog dialog = builder.create();
                dialog.show();
                DialogHelper.DialogStyler.style(c, dialog);
            }
            // Runs after both success and failure, so the list shows whatever the import added.
            refreshBookmarks();
        }
    }

    /**
     * Puts directories first and then plain files, each group in name order by String.compareTo,
     * which places uppercase before lowercase. For example, a directory "b" sorts before a file
     * "a". A pair where one entry is neither a directory nor a file returns 1.
     */
    private final class FileComparator implements Comparator{
        public int compare(Object o1, Object o2){
            File f1 = (File)o1;
            File f2 = (File)o2;
            if (f1.isDirectory() && f2.isDirectory()){
                return f1.getName().compareTo(f2.getName());
            } else if(f1.isDirectory()){
                return -1;
            } else if(f2.isDirectory()){
                return 1;
            } else if(f1.isFile() && f2.isFile()){
                return f1.getName().compareTo(f2.getName());
            } else {
                return 1;
            }
        }
    }



}
