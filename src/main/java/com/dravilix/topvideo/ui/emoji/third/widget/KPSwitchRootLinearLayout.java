/*
 * Linear layout used as a root that reports its available size to a RootMeasurer before each
 * normal measure pass. The measurer is built in every constructor with this view. onMeasure
 * forwards the specs to LinearLayout unchanged, so the measurer sees the size but does not alter
 * the specs here.
 */
package com.dravilix.topvideo.ui.emoji.third.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dravilix.topvideo.ui.emoji.third.delegate.RootMeasurer;

/**
 * 该类继承自LinearLayout，测量时先将宽高交给根布局测量器处理；
 *
 */

public class KPSwitchRootLinearLayout extends LinearLayout {

    private RootMeasurer measurer;

    public KPSwitchRootLinearLayout(Context context) {
        super(context);
        initMeasurer();
    }

    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMeasurer();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMeasurer();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initMeasurer();
    }

    private void initMeasurer() {
        measurer = new RootMeasurer(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getSize drops the mode, so only pixel sizes reach the measurer; for example, an AT_MOST
        // 1200 height spec gives 1200.
        measurer.measure(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
