/*
 * setViewPager clears the strip, hooks an InternalPageChangeListener onto the pager and builds one
 * tab per adapter page; after that each pager scroll moves the indicator in TabStrip and scrolls
 * this view, each selection updates the tabs' selected state, and every event is passed on to the
 * listener from setOnPageChangeListener. setCustomTabView and setDistributeEvenly are read only
 * while tabs are built, so they must be called before setViewPager; the colorizer and the
 * forwarded listener are read on each draw or event. A tap maps back to a page by the tab's child
 * index.
 */
package com.seldedex.mobile.browser.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.UrlUtils;

/**
 * A strip of tabs over a ViewPager: one tab per page, titled with the page title, with a coloured
 * line under the selected tab that follows the pager's scrolling. A tap on a tab shows its page.
 * A custom tab view shows the title in its TextView with id tab_title.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the line under the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public final TabStrip tabStrip;
    /**
     * 0 means tabs are plain centred TextViews built in code.
     */
    private int tabViewLayoutId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least this view's width, which lets weighted
        // tabs share the whole width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    /**
     * @param layoutResId the layout inflated for each tab.
     */
    public void setCustomTabView(int layoutResId) {
        tabViewLayoutId = layoutResId;
    }

    /**
     * Whether the tabs share the width equally.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The listener told of the pager's page changes.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        View.OnClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                // Inflating with tabStrip as parent but not attached gives the view LinearLayout
                // params from its layout attributes; it is added to the strip below.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // Null when the layout has no tab_title view; that tab then gets no title.
                titleView = (TextView) tabView.findViewById(R.id.tab_title);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                int padding = UrlUtils.dpToPx(12);
                titleView.setPadding(padding, padding, padding, padding);
                tabView = titleView;
            }
            if (distributeEvenly) {
                // A built-in TextView has no params yet, so new ones are made; width 0 with weight
                // 1 splits the strip equally, e.g. three tabs in 900 px get 300 px each.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                }
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
            // Marks the pager's current page at once, before any page event arrives.
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
    }

    private void scrollToTab(int position, float offset) {
        View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild != null) {
            // Puts the tab's left edge, moved on by the swipe's fraction of its width, at the
            // view's left, e.g. left 300, width 200, offset 0.5 scrolls to 400;
            // HorizontalScrollView clamps values past either end.
            int targetScrollX = selectedChild.getLeft() + (int) (offset * selectedChild.getWidth());
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * The row of tabs; it draws the line under the selected tab.
     */
    public static final class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorThickness = UrlUtils.dpToPx(3);
        TabColorizer colorizer;
        int selectedPosition;
        float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A ViewGroup skips onDraw by default, which would leave the indicator undrawn.
            setWillNotDraw(false);
        }

        final void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selectedTab = getChildAt(selectedPosition);
            if (selectedTab == null) {
                return;
            }
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            View nextTab = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && nextTab != null) {
                // During a swipe both edges slide linearly toward the next tab, e.g. offset 0.25
                // between 0..200 and 200..450 gives 50..262.
                left = (int) (selectionOffset * nextTab.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTab.getRight() + (1f - selectionOffset) * right);
            }
            // With no colorizer the indicator takes the progress bar colour.
            indicatorPaint.setColor(colorizer != null
                    ? colorizer.getIndicatorColor(selectedPosition)
                    : ContextCompat.getColor(getContext(), R.color.progress_bar));
            // The line covers the bottom indicatorThickness pixels of the strip.
            canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
        }
    }

    private final class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the swipe and positionOffset the fraction toward
            // the next one, so indicator and scroll follow the finger.
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Resetting the offset puts the indicator wholly on the selected tab.
            tabStrip.onViewPagerPageChanged(position, 0f);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private final class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // indexOfChild gives -1 for a view that is not in the strip, which is ignored.
            int position = tabStrip.indexOfChild(view);
            if (position >= 0) {
                viewPager.setCurrentItem(position);
            }
        }
    }
}
