/*
 * Builds a horizontal tab row for a ViewPager. setViewPager inflates one tab per adapter page into
 * an inner LinearLayout, and that same strip draws the selection bar. The tab layout, text id and
 * even distribution must be set before setViewPager, because they are read only while the tabs are
 * inflated. The colorizer can be set at any time, since setting it redraws the strip. Tabs reflect
 * the adapter's count at that call; calling setViewPager again clears the old tabs and builds new
 * ones. Page-change callbacks pass the position and scroll fraction to the strip, which slides the
 * bar between neighbouring tabs.
 */
package com.jalsafen.rewardsredemption.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab strip for a ViewPager: one tab per page titled by the adapter's page title; tapping a
 * tab selects its page, and a bar in the colorizer's colour is drawn under the current tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The scroll view's single child. It holds the tab views and draws the indicator under them.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Zero until setCustomTabView is called. It must be a real layout by the time setViewPager
     * inflates the tabs.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the view's width, so evenly weighted tabs
        // share the whole row.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.colorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /** Tab layout to inflate; with textViewId 0 the layout's root is the title TextView. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // A selection resets the offset to 0 so the bar snaps onto the chosen tab. Setting
                // the selected state on each tab lets tab layouts style the current one.
                mTabStrip.onPageScrolled(position, 0f);
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    mTabStrip.getChildAt(i).setSelected(i == position);
                }
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            // With textViewId 0, the inflated root itself is cast to TextView, so that root must
            // be a TextView.
            TextView title = mTabViewTextViewId != 0 ? (TextView) tabView.findViewById(mTabViewTextViewId) : (TextView) tabView;
            title.setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                // Inflating with mTabStrip as the parent, without attaching, gives the view
                // LinearLayout params, which is why this cast holds. Width 0 with weight 1 splits
                // the row equally.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            // A final copy of the loop index, because the click listener captures it.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Marks the initial tab by hand, because onPageSelected fires only on later changes.
            tabView.setSelected(i == viewPager.getCurrentItem());
            mTabStrip.addView(tabView);
        }
    }

    private static class TabStrip extends LinearLayout {
        final Paint paint = new Paint();
        final int thickness;
        TabColorizer colorizer;
        int selectedPosition;
        float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            // 3dp in pixels, truncated. For example, at density 2.0 the bar is 6 pixels tall.
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Without tabs there is no view to measure, and without a colorizer there is no
            // colour, so nothing is drawn.
            if (getChildCount() == 0 || colorizer == null) {
                return;
            }
            View tab = getChildAt(selectedPosition);
            float left = tab.getLeft(), right = tab.getRight();
            // The bar moves toward the next tab in proportion to the offset. For example, at
            // offset 0.25, a tab spanning 0 to 100 and a next tab spanning 100 to 250 give left 25
            // and right 137.5. The last tab has no neighbour, so its offset is ignored.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            paint.setColor(colorizer.getIndicatorColor(selectedPosition));
            // Draws a full-width bar along the bottom edge of the strip, thickness pixels tall.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
