/*
 * Receives the WebView's result for a web-archive save and, on success, records the page through
 * SavePageTask off the main thread. An empty or null path means the save failed, and only a
 * failure toast is shown. Otherwise the title, URL and an optional favicon path are gathered.
 * SavePageTask then runs on the io scheduler, with its result delivered on the main thread to
 * SaveResultAction.
 */
package com.seldedex.mobile.browser;

import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.savedpages.SavePageTask;
import com.seldedex.mobile.browser.savedpages.SavedPagesRepository;
import com.seldedex.mobile.browser.util.UrlUtils;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class SaveWebArchiveCallback implements ValueCallback {
    final SavePageAction saveAction;
    // The tab being saved; the current tab may change before the archive is written.
    final LightningView tab;

    SaveWebArchiveCallback(SavePageAction saveAction) {
        this.saveAction = saveAction;
        this.tab = saveAction.activity.currentTab;
    }

    @Override
    public final void onReceiveValue(Object o) {
        String faviconPath = null;
        String path = (String) o;
        // With autoname false, WebView passes back the file name it wrote, or null when writing
        // failed.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this.saveAction.activity, R.string.save_page_failed_msg, Toast.LENGTH_SHORT).show();
        } else {
            String title = tab.getTitle();
            // A page without a title falls back to the domain of the saved URL.
            if (TextUtils.isEmpty(title)) {
                title = UrlUtils.extractDomain(this.saveAction.url);
            }
            final SavedPagesRepository repo = SavedPagesRepository.getInstance(this.saveAction.activity.appContext);
            String url = this.saveAction.url;
            if (tab.webView != null) {
                String originalUrl = tab.webView.getOriginalUrl();
                if (!TextUtils.isEmpty(originalUrl)) {
                    String cacheFileName = UrlUtils.toFileName(originalUrl);
                    if (cacheFileName != null) {
                        // faviconPath stays null when the tab has no WebView, no original URL, or
                        // UrlUtils.toFileName returns null. Otherwise it points at a file named
                        // from the original URL in the tab's cache directory.
                        faviconPath = new File(tab.context.getCacheDir(), cacheFileName).getAbsolutePath();
                    }
                }
            }
            // subscribeOn(io) keeps the repository write off the UI thread. observeOn(mainThread)
            // is needed because SaveResultAction shows a toast.
            Observable.create(new SavePageTask(repo, path, url, title, faviconPath)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SaveResultAction(this));
        }
    }
}
