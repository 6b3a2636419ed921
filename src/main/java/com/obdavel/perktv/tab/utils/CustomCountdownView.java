/*
 * Draws a countdown overlay: a translucent rectangle over the whole view and a darker pie wedge
 * that grows clockwise from twelve o'clock by 45 degrees for each step setProgress moves down from
 * 8.
 */
package com.obdavel.perktv.tab.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CustomCountdownView extends View {
    Paint bpaint, ppaint;
    RectF oval;

    private long progress = 0;

    public CustomCountdownView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        bpaint = new Paint();
        ppaint = new Paint();

        // Colors with reduced alpha for a translucent overlay
        bpaint.setColor(Color.parseColor("#006ef5")); // background color
        bpaint.setAlpha(50);
        ppaint.setColor(Color.parseColor("#003772")); // progress color
        ppaint.setAlpha(80);
        ppaint.setAntiAlias(true);
        ppaint.setStyle(Paint.Style.FILL);

        oval=new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        canvas.drawRect(0, 0, width, height, bpaint);

        float center_x = width / 2;
        float center_y = height / 2;

        // The circle's radius equals the view width, so on a square view the wedge passes every
        // edge and the view bounds clip it.
        oval.set(center_x - width, center_y - width, center_x + width, center_y + width);

        // Sweep is (8 - progress) * 45 degrees, so 3 gives 225. A progress of 8, or any value
        // outside 0 to 8, draws no wedge; 0 draws the full circle.
        if(progress == 8);
        else if(progress == 7)
            canvas.drawArc(oval, -90, 45, true, ppaint);
        else if(progress == 6)
            canvas.drawArc(oval, -90, 90, true, ppaint);
        else if(progress == 5)
            canvas.drawArc(oval, -90, 135, true, ppaint);
        else if(progress == 4)
            canvas.drawArc(oval, -90, 180, true, ppaint);
        else if(progress == 3)
            canvas.drawArc(oval, -90, 225, true, ppaint);
        else if(progress == 2)
            canvas.drawArc(oval, -90, 270, true, ppaint);
        else if(progress == 1)
            canvas.drawArc(oval, -90, 315, true, ppaint);
        else if(progress == 0)
            canvas.drawArc(oval, 0, 360, true, ppaint);
    }

    /**
     * Stores the step and calls invalidate so onDraw runs again.
     */
    public void setProgress(long x)
    {
        progress = x;
        invalidate();
    }
}
