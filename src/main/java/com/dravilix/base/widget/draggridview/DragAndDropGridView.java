/*
 * Runs one drag at a time on top of the grid. The touch handlers keep the last touch point, and
 * startDragAndDrop snapshots the child under it, hides that child and fills dragFrom and dragTo.
 * From then on onInterceptTouchEvent claims every event, onTouchEvent tracks the finger and the
 * target, and dispatchDraw paints the picture over the children. On lift or cancel, stopDrag
 * clears that state and reports the drop.
 */
package com.dravilix.base.widget.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Grid whose items can be dragged to another place: {@link #startDragAndDrop()} (from a long click)
 * lifts the item under the last touch, a picture of it follows the finger, and the listener is
 * told of the places it passes and where it is dropped. Moving the data is the listener's job.
 */
public class DragAndDropGridView extends SpanVariableGridView {

    private DragAndDropListener dragAndDropListener;

    private ScrollingStrategy scrollingStrategy;

    private final Paint dragPaint = new Paint();

    private Bitmap dragBitmap;

    /**
     * INVALID_POSITION here means no drag is running; isDragging reads only this field.
     */
    private int dragFrom = INVALID_POSITION;

    private int dragTo = INVALID_POSITION;

    /**
     * Last touch point in the grid's coordinates; startDragAndDrop reads it, so at least one
     * ACTION_DOWN must come first.
     */
    private int touchX;

    private int touchY;

    /**
     * Keeps the grabbed point under the finger: a touch at (130, 250) on a child at (100, 200)
     * gives (30, 50), so a finger at (300, 400) draws the picture at (270, 350).
     */
    private int offsetX;

    private int offsetY;

    public DragAndDropGridView(Context context) {
        super(context);
    }

    public DragAndDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragAndDropGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragAndDropListener(DragAndDropListener listener) {
        dragAndDropListener = listener;
    }

    public void setScrollingStrategy(ScrollingStrategy strategy) {
        scrollingStrategy = strategy;
    }

    public boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    public void startDragAndDrop() {
        int position = pointToPosition(touchX, touchY);
        if (position == INVALID_POSITION || (dragAndDropListener != null
                && !dragAndDropListener.isDragAndDropEnabled(position))) {
            return;
        }
        // Children are indexed from the first visible position, so a position with no laid out
        // child gives null and no drag.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null || child.getWidth() <= 0 || child.getHeight() <= 0) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(dragBitmap));
        offsetX = touchX - child.getLeft();
        offsetY = touchY - child.getTop();
        // The hidden child leaves a gap while the picture moves; stopDrag shows it again.
        child.setVisibility(View.INVISIBLE);
        dragFrom = position;
        dragTo = position;
        if (dragAndDropListener != null) {
            dragAndDropListener.onDragItem(position);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
        }
        // While dragging, every event is taken from the children so that moves reach onTouchEvent.
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Keeps an enclosing scroll parent from taking the gesture away mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                int position = pointToPosition(touchX, touchY);
                // The listener hears only when the target changes, and always with the original
                // dragFrom rather than the previous target; points between items keep the last
                // target.
                if (position != INVALID_POSITION && position != dragTo) {
                    dragTo = position;
                    if (dragAndDropListener != null) {
                        dragAndDropListener.onDraggingItem(dragFrom, dragTo);
                    }
                }
                if (scrollingStrategy != null) {
                    scrollingStrategy.performDragScrolling(touchX, touchY, this);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void stopDrag() {
        // Positions are cleared before the listener runs, so isDragging is already false inside
        // onDropItem; from equals to when the item never reached another place.
        int from = dragFrom;
        int to = dragTo;
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        // Shows every child again instead of tracking which one was hidden.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (dragAndDropListener != null) {
            dragAndDropListener.onDropItem(from, to);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the picture stays on top.
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
        }
    }

    public interface DragAndDropListener {
        void onDragItem(int from);

        void onDraggingItem(int from, int to);

        void onDropItem(int from, int to);

        boolean isDragAndDropEnabled(int position);
    }

    public interface ScrollingStrategy {
        /**
         * @return true when it scrolled for the touch point (in the grid's coordinates).
         */
        boolean performDragScrolling(int x, int y, View gridView);
    }
}
