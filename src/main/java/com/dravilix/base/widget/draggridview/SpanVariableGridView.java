/*
 * Makes a GridView measure every row instead of scrolling by itself, and after each layout pass
 * tells an adapter implementing OnCalculatePositionListener where each child on screen sits.
 */
package com.dravilix.base.widget.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView that takes the full height of its items (it scrolls inside a ScrollView) and tells an
 * adapter implementing {@link OnCalculatePositionListener} the row and column of each laid out
 * item.
 */
public class SpanVariableGridView extends GridView {

    public SpanVariableGridView(Context context) {
        super(context);
    }

    public SpanVariableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanVariableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry beside its mode bits;
        // AT_MOST with it lets the grid take the full height of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        ListAdapter adapter = getAdapter();
        int columns = getNumColumns();
        // The column check keeps the division below from using a zero or negative count.
        if (adapter instanceof OnCalculatePositionListener && columns > 0) {
            int first = getFirstVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                // Rows and columns come from the adapter position, filled left to right: with 3
                // columns, position 7 is row 2, column 1.
                int position = first + i;
                ((OnCalculatePositionListener) adapter).onCalculatePosition(getChildAt(i), position,
                        position / columns, position % columns);
            }
        }
    }

    public interface OnCalculatePositionListener {
        void onCalculatePosition(View view, int position, int row, int column);
    }
}
