/*
 * Builds a static HTML page from the 100 newest history entries, saves it to the app's private
 * files and returns a file URL a tab can load. Every string placed in the markup is HTML-escaped,
 * and an entry without a title shows its URL in place of the title.
 */
package com.seldedex.mobile.browser.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.seldedex.mobile.browser.multilaser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes the browser's history page, a local HTML file listing the newest visits.
 */
public final class HistoryPage {
    private HistoryPage() {
    }

    /**
     * Writes history.html into the app's files and returns its file URL.
     */
    public static String write(Context context) {
        String title = TextUtils.htmlEncode(context.getString(R.string.action_history));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(title).append("</title></head><body><h2>").append(title).append("</h2>");
        // Read newest first, so recent visits appear at the top, and at most 100 are read.
        for (BookmarkEntry item : HistoryManager.getInstance(context).getLastNItems(100, true)) {
            String url = TextUtils.htmlEncode(item.url);
            page.append("<p><a href=\"").append(url).append("\">")
                    .append(TextUtils.htmlEncode(TextUtils.isEmpty(item.title) ? item.url : item.title))
                    .append("</a><br><small>").append(url).append("</small></p>");
        }
        page.append("</body></html>");
        File file = new File(context.getFilesDir(), "history.html");
        // Written as UTF-8 to match the charset declared in the head; try-with-resources closes
        // the stream, and any earlier copy of the file is overwritten.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(page.toString());
        } catch (IOException e) {
        }
        return Uri.fromFile(file).toString();
    }
}
