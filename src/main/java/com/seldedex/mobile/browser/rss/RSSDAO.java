/*
 * Stores RSS items in one SQLite table reached through the shared history database helper, and
 * hands them back with display-ready dates. Incoming publish dates are parsed, stored as sortable
 * text, and cached per feed with the date pattern that first worked. A refresh runs inside one
 * transaction that deletes a feed's rows and then inserts the new items, so a failure rolls back
 * to the old rows. Reads select the newest rows across several feeds at once and reformat each
 * date with a caller-chosen or default display pattern.
 */
package com.seldedex.mobile.browser.rss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.seldedex.mobile.browser.HistoryDatabaseHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A singleton class that manages the RSS data store.
 *
 * It allows to insert / retrieve RSS news items from the underlying persistent storage.
 */
public class RSSDAO {
    private static final String TAG = "RSSDAO";

    /**
     * Table and column names shared by the table definition, inserts and queries, so a rename here
     * reaches all of them.
     */
    public static final String TABLE_RSS = "rss_items";
    public static final String KEY_ID = "id";
    public static final String KEY_FEED_URL = "feed_url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_LINK = "link";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PUB_DATE = "pubDate";

    /**
     * Stored dates use this zero-padded, largest-unit-first pattern, so sorting the TEXT column by
     * string order also sorts by time, which the DESC ordering in getRSSItems relies on.
     */
    public static final DateFormat sPubDateSQLFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * The leading " - " is part of the output, so the result can be appended after other text.
     * The pattern has no year, so parsed dates compare correctly only within one year.
     */
    public static final DateFormat sPubDateUIFormatter = new SimpleDateFormat(" - EEE, dd MMM, HH:mm", Locale.ENGLISH);

    private static RSSDAO instance;

    private HistoryDatabaseHelper mBrowserDatabaseHelper;
    private Context mContext;

    /**
     * Tried in order when a feed's pattern is not yet known; the index of the first one that
     * parses is what dateFormatForFeedUrl records.
     */
    private final String[] dateFormats = {"EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss"};
    /**
     * Maps a feed URL to an index into dateFormats, or to -1 when neither pattern parsed that
     * feed's first dated item; after -1 that feed's dates all fall back to the current day.
     */
    private final Map<String, Integer> dateFormatForFeedUrl = Collections.synchronizedMap(new HashMap<String, Integer>());


    /**
     * Get a singleton instance of {@link RSSDAO}.
     * @param context the application context which is used to initialize the underlying database.
     */
    public synchronized static RSSDAO getInstance(Context context) {
        if (instance == null) {
            instance = new RSSDAO(context);
        }

        return instance;
    }


    /*
     * singleton constructor
     */
    private RSSDAO(Context context) {
        mContext = context.getApplicationContext();
        mBrowserDatabaseHelper = HistoryDatabaseHelper.getInstance(mContext);

        // The display formatter is static, so this sets the device's default time zone for every
        // user of it, not just this instance.
        sPubDateUIFormatter.setTimeZone(Calendar.getInstance().getTimeZone());
    }

    /**
     * Create the rss_items table in the database.
     * @param db the database.
     */
    public void createTable(SQLiteDatabase db) {
        // The UNIQUE link column is what lets CONFLICT_REPLACE in addRSSItem swap an existing row
        // for a re-fetched item with the same link.
        db.execSQL("CREATE TABLE " + RSSDAO.TABLE_RSS + "("
                + RSSDAO.KEY_ID + " INTEGER PRIMARY KEY,"
                + RSSDAO.KEY_FEED_URL + " TEXT,"
                + RSSDAO.KEY_TITLE + " TEXT,"
                + RSSDAO.KEY_LINK + " TEXT NOT NULL UNIQUE,"
                + RSSDAO.KEY_IMAGE + " TEXT,"
                + RSSDAO.KEY_DESCRIPTION + " TEXT,"
                + KEY_PUB_DATE + " TEXT NOT NULL "
                + ")");
    }

    /**
     * dateFormat must be non-null; an empty string means detect the pattern per feed. Example:
     * "Tue, 10 Jun 2003 04:00:00 GMT" parses with index 0, which is cached; a later item of that
     * feed with no zone then fails index 0 and, with no retry, gets the current day.
     */
    private String getSQLDateString(String stringDate, String feedUrl, String dateFormat){
        String sqlDate = "";
        Date pubDate = null;

        if(stringDate == null) {
            pubDate = getCurrentDate();
            sqlDate = sPubDateSQLFormatter.format(pubDate);
            return sqlDate;
        }

        if(!dateFormat.equals("")){
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            pubDate = formatDate(formatter, stringDate);

        } else if (!dateFormatForFeedUrl.containsKey(feedUrl)){

            for(int i=0;i<dateFormats.length; i++){
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat(dateFormats[i], Locale.ENGLISH);
                    pubDate = formatter.parse(stringDate);
                    dateFormatForFeedUrl.put(feedUrl, i);
                    break;
                } catch (ParseException e) {
                }
            }

            if (pubDate == null) {
                dateFormatForFeedUrl.put(feedUrl, -1);
            }
        } else if (dateFormatForFeedUrl.get(feedUrl) != -1) {
            String formatString = dateFormats[dateFormatForFeedUrl.get(feedUrl)];
            SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.ENGLISH);
            pubDate = formatDate(formatter, stringDate);

        }

        // Missing, unparseable and future dates all become the start of today, so such items
        // cannot sort above items really published earlier today.
        if(pubDate == null || pubDate.after(new Date())) {
            pubDate = getCurrentDate();
        }


        sqlDate = sPubDateSQLFormatter.format(pubDate);
        return sqlDate;
    }

    /**
     * Midnight at the start of today in the default time zone, not the current time of day.
     */
    private Date getCurrentDate(){
        Calendar calendarInstance = Calendar.getInstance();
        GregorianCalendar calendar = new GregorianCalendar(calendarInstance.get(Calendar.YEAR), calendarInstance.get(Calendar.MONTH), calendarInstance.get(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * Turns a parse failure into null so callers can fall back instead of catching.
     */
    private Date formatDate(DateFormat formatter, String stringDate) {
        Date pubDate = null;
        try {
            pubDate = formatter.parse(stringDate);

        } catch (ParseException e) {
        }
        return pubDate;
    }

    private String getUIDateString(String stringDate, DateFormat formatter){
        Date date;
        try {
            date = sPubDateSQLFormatter.parse(stringDate);
        } catch (ParseException e) {

            // 1000 * 60 * 30 is 1,800,000 ms, so an unreadable stored date is shown as thirty
            // minutes ago.
            date = new Date(System.currentTimeMillis() - 1000 * 60 * 30);
        }

        return formatter.format(date);
    }

    /**
     * Insert RSS news item in the database.
     *
     * If the item (link) already exists in the data store, then it will be replaced.
     *
     * @param item the item to be inserted.
     */
    public synchronized long addRSSItem(Item item, String dateFormat){
        // Returns the new row id, or -1 when no database is available or the insert fails; a
        // replaced link gets a fresh row rather than keeping its old id.
        SQLiteDatabase database = mBrowserDatabaseHelper.getWritableDatabase();

        long id = -1;

        if (database != null) {
            ContentValues values = new ContentValues();
            values.put(KEY_FEED_URL, item.getFeedUrl());
            values.put(KEY_TITLE, item.getTitle());
            values.put(KEY_LINK, item.getLink());
            values.put(KEY_IMAGE, item.getImgUrl());
            values.put(KEY_DESCRIPTION, item.getDescription());
            values.put(KEY_PUB_DATE, getSQLDateString(item.getPubDate(), item.getFeedUrl(), dateFormat));

            id = database.insertWithOnConflict(TABLE_RSS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        return id;
    }

    /**
     * Insert a list of RSS news items in the database.
     *
     * If any of the items (link) already exists in the data store, then it will be replaced.
     *
     * @param itemList the list of items.
     */
    public synchronized boolean addRSSItems(List<Item> itemList, String feedUrl, String dateFormat){

        SQLiteDatabase database = mBrowserDatabaseHelper.getWritableDatabase();

        // An empty list returns false before anything is deleted, so the feed keeps its old rows.
        if (database == null || itemList.size() == 0) {

            return false;
        }

        // removeOldData and addRSSItem run inside this transaction; an exception skips
        // setTransactionSuccessful, so endTransaction rolls back both the delete and any inserts.
        database.beginTransaction();

        try {
            removeOldData(feedUrl);


            for (Item item : itemList) {
                addRSSItem(item,dateFormat);
            }

            database.setTransactionSuccessful();

        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Builds one bind marker per value, e.g. len 3 gives "?,?,?" with capacity 2 * 3 - 1 = 5,
     * exactly its length.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            return "";
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Get a specific number of latest RSS news items from the data store.
     * @param feedUrls the list of feed URLs to be fetched the items from
     */
    public synchronized List<Item> getRSSItems(List<String> feedUrls, int maxItems){
        return getRSSItems(feedUrls, maxItems, sPubDateUIFormatter);
    }

    /**
     * Returns null when there is no database or no feed URL and an empty list when no rows match;
     * maxItems limits the combined result across all feeds, not each feed.
     */
    public synchronized List<Item> getRSSItems(List<String> feedUrls, int maxItems, DateFormat formatter){
        SQLiteDatabase database = mBrowserDatabaseHelper.getWritableDatabase();

        if(database == null || feedUrls == null || feedUrls.size() <= 0) {
            return null;
        }

        // Copied in list order so each URL binds to the matching placeholder of the IN clause.
        String[] feedUrlsArray = new String[feedUrls.size()];

        for(int i=0; i < feedUrls.size(); i++) {
            feedUrlsArray[i] = feedUrls.get(i);
        }

        // IN clause
        Cursor cursor = database.query(true, TABLE_RSS, null, KEY_FEED_URL + " IN ( " + makePlaceholders(feedUrls.size()) + ")", feedUrlsArray, null, null, KEY_PUB_DATE + " DESC", Integer.toString(maxItems));
        if(cursor == null) {
            return null;
        }

        List<Item> itemList = new ArrayList<>();

        while(cursor.moveToNext()) {
            Item item = new Item();

            item.setFeedUrl(cursor.getString(cursor.getColumnIndex(KEY_FEED_URL)));
            item.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
            item.setImgUrl(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
            item.setLink(cursor.getString(cursor.getColumnIndex(KEY_LINK)));
            // The stored SQL date is reparsed and rewritten in the caller's display pattern, so
            // items returned here never carry the stored form.
            item.setPubDate(getUIDateString(cursor.getString(cursor.getColumnIndex(KEY_PUB_DATE)),formatter));
            item.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));

            itemList.add(item);
        }

        cursor.close();

        return itemList;
    }

    /**
     * Deletes every stored row for one feed; does nothing when feedUrl is null or no database is
     * available.
     */
    public synchronized void removeOldData(String feedUrl) {
        SQLiteDatabase db = mBrowserDatabaseHelper.getWritableDatabase();
        if (db != null && feedUrl != null) {
            long count = DatabaseUtils.queryNumEntries(db, RSSDAO.TABLE_RSS,	RSSDAO.KEY_FEED_URL + " = ?", new String[]{feedUrl});

            if(count > 0) {
                db.delete(RSSDAO.TABLE_RSS, RSSDAO.KEY_FEED_URL + " = ?", new String[] { feedUrl });
            }
        }
    }
}
