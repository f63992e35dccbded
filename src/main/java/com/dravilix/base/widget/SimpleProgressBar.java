/*
 * Draws a white rectangle from the left edge over the share of the width given by progress over
 * max; the setters only store the value and redraw.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar filled from the left in proportion to progress / max.
 */
public class SimpleProgressBar extends View {

    private final Paint paint = new Paint();

    private int max = 100;

    private int progress = 0;

    public SimpleProgressBar(Context context) {
        this(context, null);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when max or progress is zero or negative.
        if (max > 0 && progress > 0) {
            // Progress above max fills the whole width, and the float divisor keeps fractions.
            // Example: width 200, max 100 and progress 30 give a right edge of 60.
            float right = getWidth() * Math.min(progress, max) / (float) max;
            canvas.drawRect(0, 0, right, getHeight(), paint);
        }
    }
}
