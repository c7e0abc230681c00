/*
 * Plain mutable data holder whose fields are public and set directly; the constructors fill only
 * the url, the title and, optionally, an icon resource.
 */
package com.seldedex.mobile.browser.model;

import android.graphics.Bitmap;

/**
 * One bookmark, history or suggestion row as the lists, the suggestions and the import and export
 * code pass it around.
 */
public class BookmarkEntry {
    public String title;
    public String url;
    /** Name of the folder the entry belongs in; "" for the root. */
    public String folderName = "";
    public int order;
    /**
     * A drawable resource id, left at 0 by the constructors that take no icon.
     */
    public int iconResId;
    public Bitmap icon;

    public BookmarkEntry() {
    }

    public BookmarkEntry(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public BookmarkEntry(String url, String title, int iconResId) {
        this(url, title);
        this.iconResId = iconResId;
    }
}
