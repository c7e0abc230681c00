package com.seldedex.mobile.browser.model;

import static org.junit.Assert.assertEquals;

import com.seldedex.mobile.browser.DataTestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    @Test
    public void visitsAreRecordedFoundAndDeleted() throws Exception {
        DataTestState.newProcess();
        HistoryManager history = HistoryManager.getInstance(RuntimeEnvironment.getApplication());
        history.recordVisit("Example", "http://example.com/");
        history.recordVisit("Other", "http://other.org/");
        history.recordVisit("Example again", "http://example.com/");

        assertEquals(Arrays.asList("http://example.com/", "http://other.org/"), urls(history.getLastNItems(5, true)));
        assertEquals("Example again", history.findItemsContaining("again").get(0).title);

        history.deleteHistoryItem("http://example.com/");
        assertEquals(Arrays.asList("http://other.org/"), urls(history.getLastNItems(5, true)));
    }

    private static List<String> urls(List<BookmarkEntry> entries) {
        List<String> urls = new ArrayList<>();
        for (BookmarkEntry entry : entries) {
            urls.add(entry.url);
        }
        return urls;
    }
}
