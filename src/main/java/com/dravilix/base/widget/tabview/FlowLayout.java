/*
 * onMeasure sorts the children into rows and stores them, and onLayout places those same rows, so
 * each layout follows the latest measure. A row closes when the next child would overflow the
 * inner width or the row has reached its rowCapacity. Each row is centred and is as tall as its
 * tallest child with margins.
 */
package com.dravilix.base.widget.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out in rows, each row centred. A row ends when the next child does not fit,
 * or, once {@link #setLinesCount(int[])} is set, after the given number of children (the last
 * count repeats).
 */
public class FlowLayout extends ViewGroup {

    /**
     * Children per row, by row index; the last entry serves all later rows, and null or empty
     * means only width breaks rows.
     */
    private int[] linesCount;

    private final List<List<View>> rows = new ArrayList<List<View>>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinesCount(int[] linesCount) {
        this.linesCount = linesCount;
        requestLayout();
    }

    private int rowCapacity(int row) {
        if (linesCount == null || linesCount.length == 0) {
            return Integer.MAX_VALUE;
        }
        // With {3, 4}, row 0 takes 3 children and every later row takes 4.
        return linesCount[Math.min(row, linesCount.length - 1)];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Unspecified width means rows break only by count.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        rows.clear();
        List<View> row = new ArrayList<View>();
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children join no row, so onLayout never places them.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row closes only when it already holds a child, so an over-wide child gets a row of
            // its own, and a capacity of 0 or less still allows one child per row. With an inner
            // width of 300 and children 120 wide with margins, two fit, since 240 + 120 = 360
            // exceeds 300.
            if (!row.isEmpty() && (lineWidth + childWidth > maxLineWidth || row.size() >= rowCapacity(rows.size()))) {
                rows.add(row);
                width = Math.max(width, lineWidth);
                height += lineHeight;
                row = new ArrayList<View>();
                lineWidth = 0;
                lineHeight = 0;
            }
            row.add(child);
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        if (!row.isEmpty()) {
            rows.add(row);
            width = Math.max(width, lineWidth);
            height += lineHeight;
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // An exact width is kept; otherwise the widest row plus padding is reported, and
        // resolveSize fits the height to the spec.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width,
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (List<View> row : rows) {
            int rowWidth = 0;
            int rowHeight = 0;
            for (View child : row) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                rowWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            // Centres the row in the inner width: with content 300 and a row of 240 it starts 30
            // px in, and a row wider than the content starts at the left padding.
            int left = getPaddingLeft() + Math.max(0, (contentWidth - rowWidth) / 2);
            for (View child : row) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childLeft = left + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Children sit at the top of their row; the next row starts below its tallest child.
            top += rowHeight;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Together with the generators above, this gives every child MarginLayoutParams, which the
        // casts in onMeasure and onLayout depend on.
        return p instanceof MarginLayoutParams;
    }
}
