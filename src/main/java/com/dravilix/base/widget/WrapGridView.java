/*
 * A GridView whose height grows to fit every row instead of scrolling. It measures with an
 * unspecified height, then, when an adapter is set, replaces that height with GridMeasureHelper's
 * result from the cached column count and vertical spacing.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dravilix.base.utils.GridMeasureHelper;

/**
 * 高度随内容展开的GridView
 */
public class WrapGridView extends GridView {
    /**
     * Cached from the overridden setter; it stays 0 until setNumColumns is called.
     */
    private int numColumns;
    private int verticalSpacing;

    public WrapGridView(Context context) {
        this(context, null);
    }

    public WrapGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        super.setVerticalSpacing(verticalSpacing);
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified height lets GridView measure without a limit, while the width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                0, MeasureSpec.UNSPECIFIED));

        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            int height = GridMeasureHelper.measureHeight(
                    this, adapter, numColumns, verticalSpacing);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }
}
