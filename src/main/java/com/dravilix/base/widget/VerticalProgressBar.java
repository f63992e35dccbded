/*
 * ProgressBar drawn rotated a quarter turn so its progress fills from bottom to top: sizes are
 * swapped in onSizeChanged, and the canvas is rotated in onDraw.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {
    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalProgressBar(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped for the superclass, so the drawable is sized along the
        // rotated axes: a 20x200 view is laid out as 200 wide by 20 high.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // 将进度条图形逆时针旋转90度
        // 原始的进度条是从左往右的,这里旋转了之后就是从下往上了.
        canvas.rotate(-90);
        // 旋转后x,y轴对调，沿x轴平移回可见区域
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }
}
