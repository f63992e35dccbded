/*
 * Nudges the enclosing ScrollView a small step each time a drag move lands in the top or bottom
 * band of the grid's visible part.
 */
package com.dravilix.base.widget.draggridview;

import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scrolls the ScrollView that holds a {@link DragAndDropGridView} while an item is dragged near
 * the visible top or bottom edge.
 */
public class ScrollViewScrollingStrategy implements DragAndDropGridView.ScrollingStrategy {

    private static final int STEP_DIVIDER = 20;

    private final ScrollView scrollView;

    public ScrollViewScrollingStrategy(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean performDragScrolling(int x, int y, View gridView) {
        if (scrollView == null) {
            return false;
        }
        Rect visible = new Rect();
        gridView.getLocalVisibleRect(visible);
        // With 600 px visible, the bands are 100 px deep and each move scrolls 30 px, and the step
        // never drops below 1; upward moves stop once the ScrollView is at its top.
        int edge = visible.height() / 6;
        int step = Math.max(1, visible.height() / STEP_DIVIDER);
        if (y < visible.top + edge && scrollView.getScrollY() > 0) {
            scrollView.smoothScrollBy(0, -step);
            return true;
        } else if (y > visible.bottom - edge) {
            scrollView.smoothScrollBy(0, step);
            return true;
        }
        return false;
    }
}
