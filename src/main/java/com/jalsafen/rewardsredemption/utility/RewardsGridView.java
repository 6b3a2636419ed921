package com.jalsafen.rewardsredemption.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid that does not scroll and takes the height of all its rows; it sits inside a ScrollView. */
public class RewardsGridView extends GridView {

    public RewardsGridView(Context context) {
        super(context);
    }

    public RewardsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
