/*
 * Robolectric tests that put ad adapters into real list and recycler views inside a bare Activity,
 * run the main looper, then read the events the server from setUp received. steps keeps the
 * "AdStep" events with a given "fs" value, and each test asserts how many impression, click or
 * request steps arrived for a list, a refreshed list, a replaced adapter or a RecyclerView.
 */
package com.seldedex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.seldedex.android.support.SupportTestState;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdReportingTest {
    private StandInServer server;
    private Activity activity;
    private final List<String> items = Arrays.asList("a", "b", "c");

    @Before
    public void setUp() throws Exception {
        server = SupportTestState.standIn();
        // setup() takes the Activity through create, start and resume, so views can be attached
        // and laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MoPubStaticNativeAdRenderer renderer() {
        return new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.native_ad_row).titleId(R.id.native_title).build());
    }

    private View row(String text) {
        // Each content row is a ReportingFrameLayout holding a TextView 100 px high, which the
        // scroll distance below depends on.
        ReportingFrameLayout frame = new ReportingFrameLayout(activity, null);
        TextView view = new TextView(activity);
        view.setText(text);
        frame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        return frame;
    }

    /** A list of three rows with the stand-in's ad at position 1, shown for one second. */
    private ListViewAdAdapter showList(AdLogger fallback) {
        ArrayAdapter<String> content = new ArrayAdapter<String>(activity, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(getItem(position));
            }
        };
        // The ad logger gets unit-1, the unit later passed to loadAds; the content rows' logger is
        // fallback, which may be null.
        ListViewAdAdapter adapter = new ListViewAdAdapter(activity, content, AdLogger.create(activity, "unit-1", "list-ads", 1), fallback);
        adapter.registerAdRenderer(renderer());
        ReportingListView list = new ReportingListView(activity, null);
        activity.setContentView(list);
        list.setAdapter(adapter);
        adapter.loadAds("unit-1");
        // Idling the main looper for a second runs posted and delayed work before the test goes
        // on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return adapter;
    }

    private ReportingListView shownList() {
        return (ReportingListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<Map<String, String>> steps(String step, int expected) throws InterruptedException {
        List<Map<String, String>> found = new ArrayList<>();
        // Polls up to 100 times 20 ms apart, about two seconds, stopping once at least expected
        // matching events are found; otherwise it returns what the last poll found, so asking for
        // more than should arrive makes the test wait the full time and catch extras.
        for (int i = 0; i < 100; i++) {
            found.clear();
            for (Map<String, String> event : server.events()) {
                if ("AdStep".equals(event.get("event")) && step.equals(event.get("fs"))) found.add(event);
            }
            if (found.size() >= expected) break;
            Thread.sleep(20);
        }
        Thread.sleep(100);
        return found;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at (1, 1) with one timestamp form a tap, sent straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void visibleAdLogsOneImpressionAndRowsGoToTheFallbackLogger() throws Exception {
        AdLogger rows = AdLogger.create(activity, "content", "content-rows", 1);
        rows.recordRequest();
        showList(rows);
        shownList().requestLayout();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        List<Map<String, String>> impressions = steps("impression", 4);
        int ads = 0;
        for (Map<String, String> event : impressions) {
            if ("unit-1".equals(event.get("aui"))) ads++;
        }
        // Exactly one event carries "unit-1" as "aui"; the other three come from the three content
        // rows through the fallback logger.
        assertEquals(1, ads);
        assertEquals(3, impressions.size() - ads);
    }

    @Test
    public void anotherAdapterEndsTheReports() throws Exception {
        AdLogger rows = AdLogger.create(activity, "content", "content-rows", 1);
        rows.recordRequest();
        showList(rows);
        // A plain six-row adapter replaces the ad adapter, and 250 px, two and a half rows, brings
        // unseen rows into view.
        shownList().setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b", "c", "d", "e", "f")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(getItem(position));
            }
        });
        ShadowLooper.idleMainLooper();
        shownList().scrollListBy(250);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Waits for five but expects four, the count from the first adapter alone, so the new
        // adapter's rows must log nothing.
        assertEquals(4, steps("impression", 5).size());
    }

    @Test
    public void clickOnAnAdLogsOnce() throws Exception {
        showList(null);
        View ad = shownList().getChildAt(1);

        // Two taps on the ad row must give one click step.
        tap(ad);
        tap(ad);

        assertEquals(1, steps("click", 1).size());
    }

    @Test
    public void refreshStartsANewFunnel() throws Exception {
        ListViewAdAdapter adapter = showList(null);

        adapter.refreshAds(shownList(), "unit-1");

        List<Map<String, String>> requests = steps("request", 2);
        assertEquals(2, requests.size());
        // The refresh must log a second request whose "fi" value differs from the first's.
        assertNotEquals(requests.get(0).get("fi"), requests.get(1).get("fi"));
    }

    @Test
    public void recyclerAdLogsOneImpression() throws Exception {
        RecyclerView.Adapter<RecyclerView.ViewHolder> content = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(new TextView(activity)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        MoPubRecyclerAdapter moPub = new MoPubRecyclerAdapter(activity, content);
        moPub.registerAdRenderer(renderer());
        AdLogger logger = AdLogger.create(activity, "unit-2", "recycler-ads", 1);
        ReportingRecyclerView recycler = new ReportingRecyclerView(activity, null);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recycler);
        // The MoPub adapter wraps the content, and AdRecyclerAdapter wraps the MoPub adapter with
        // the unit-2 logger; the request is recorded before loadAds.
        recycler.setAdapter(new AdRecyclerAdapter(moPub, logger));
        logger.recordRequest();
        moPub.loadAds("unit-2");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        recycler.scrollBy(0, 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A second one-pixel scroll and idle go over the same shown ad, which must not add a
        // second impression.
        recycler.scrollBy(0, 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(1, steps("impression", 1).size());
    }
}
