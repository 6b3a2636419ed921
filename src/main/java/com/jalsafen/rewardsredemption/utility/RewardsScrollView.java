/*
 * Extends ScrollView with one optional listener, set through setScrollViewListener. The listener
 * is called on a scroll change whenever the visible bottom edge reaches or passes the bottom of
 * the last child. With no listener or no child, nothing is reported. The check runs on every
 * scroll change, so the listener can be called again for each change that ends at the bottom.
 */
package com.jalsafen.rewardsredemption.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** A ScrollView that tells its listener when it has been scrolled to the bottom of its child. */
public class RewardsScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollEnded(RewardsScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public RewardsScrollView(Context context) {
        super(context);
    }

    public RewardsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        View child = getChildAt(getChildCount() - 1);
        // For example, a child bottom of 2000, height 800 and scrollY 1200 give 2000 - 2000 = 0,
        // so the listener fires. At scrollY 1100 the result is 100 and it does not.
        if (scrollViewListener != null && child != null && child.getBottom() - (getHeight() + getScrollY()) <= 0) {
            scrollViewListener.onScrollEnded(this, x, y, oldx, oldy);
        }
    }
}
