package com.dravilix.base.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Height a grid needs to show all its rows without scrolling.
 */
public class GridMeasureHelper {

    /**
     * Sum of the tallest item of each row plus the spacing between rows and the grid's padding.
     */
    public static int measureHeight(GridView grid, ListAdapter adapter, int numColumns, int verticalSpacing) {
        int count = adapter.getCount();
        int columns = Math.max(1, numColumns);
        int columnWidth = (grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight()) / columns;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, columnWidth), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = grid.getPaddingTop() + grid.getPaddingBottom();
        int rows = 0;
        for (int start = 0; start < count; start += columns) {
            int rowHeight = 0;
            for (int i = start; i < Math.min(count, start + columns); i++) {
                View item = adapter.getView(i, null, grid);
                if (item.getLayoutParams() == null) {
                    item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                item.measure(widthSpec, heightSpec);
                rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
            }
            height += rowHeight;
            rows++;
        }
        if (rows > 1) {
            height += verticalSpacing * (rows - 1);
        }
        return height;
    }
}
