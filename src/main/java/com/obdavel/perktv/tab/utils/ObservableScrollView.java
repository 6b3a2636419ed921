/*
 * After every scroll change, checks whether the bottom of the last child has come into view and,
 * if so, calls the listener. It fires on each scroll change while at the end, not once per
 * arrival.
 */
package com.obdavel.perktv.tab.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** A scroll view that tells its listener when it has been scrolled to the end of its content. */
public class ObservableScrollView extends ScrollView {
    public interface ScrollViewListener {
        void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no children, getChildAt(-1) returns null, and the null check below skips the
        // callback.
        View last = getChildAt(getChildCount() - 1);
        // getBottom is in content coordinates and getHeight()+getScrollY() is the viewport's
        // bottom, so a result of 0 or less means the end is showing; content bottom 1500, height
        // 800 and scrollY 700 give 0 and fire.
        if (scrollViewListener != null && last != null && last.getBottom() - (getHeight() + getScrollY()) <= 0)
            scrollViewListener.onScrollEnded(this, x, y, oldx, oldy);
    }
}
