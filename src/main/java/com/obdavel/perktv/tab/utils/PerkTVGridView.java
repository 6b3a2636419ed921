package com.obdavel.perktv.tab.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that takes the full height of its rows instead of scrolling itself, so the scroll view
 * around it scrolls the whole grid and can tell when its end is reached.
 */
public class PerkTVGridView extends GridView {
    public PerkTVGridView(Context context) {
        super(context);
    }

    public PerkTVGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PerkTVGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
