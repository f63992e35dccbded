/*
 * Frame layout around a DragGridView that lets the user drag a floating item view across the grid.
 * startDrag gets that view for a position from the DragAdapter, adds it on top of the grid and
 * switches touch handling: while dragging, every touch event goes to handleTouchEvent instead of
 * the children. Move events pass the touch point to DragMover and ask the grid to shift items when
 * the finger is over a new cell; lifting or cancelling removes the floating view and ends the
 * drag.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.adapter.DragAdapter;

public class DragGridViewLayout extends FrameLayout {
    private static final String TAG = "DragGridViewLayout";
    /**
     * Minimum time between two grid moves, so items are not reordered on every small finger
     * motion.
     */
    private static final int DRAG_DELAY_MS = 400;
    
    private View dragItemView;
    /**
     * Last touch point, used both for the floating view and for finding the cell under the finger.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Adapter position the dragged item currently holds; updated after each move.
     */
    private int dragPosition;
    private long lastMoveTime;
    private boolean dragging = false;
    private DragGridView gridView;
    private DragMover dragger;
    
    private DragAdapter dragAdapter;
    
    public DragGridViewLayout(Context context) {
        this(context, null);
    }
    
    public DragGridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View v = getChildAt(0);
        // The grid must be the first child; any other layout throws during inflation.
        if(v != null && v instanceof DragGridView) {
            gridView = (DragGridView)v;
        } else {
            throw new RuntimeException("ScrollListViewContainer must have a ScrollListViewContent");
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before dispatch so handleTouchEvent and onLayout see the latest point.
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();
        
        boolean ret;
        // While dragging, children receive no events and each event is reported as handled.
        if(dragging) {
            handleTouchEvent(ev);
            ret = true;
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }
    
    public void clearAnimations() {
        gridView.clearAnimations();
    }

    /**
     * Needs setDragAdapter to have run first, since the floating view comes from the adapter.
     */
    public void startDrag(int position) {
        dragItemView = dragAdapter.getDragView(position);
        dragPosition = position;
        dragging = true;
        
        if (dragger == null) {
            dragger = new DragMover();
        }
        // One DragMover is created on the first drag and reused afterwards.
        dragger.setDragView(dragItemView);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(dragItemView, lp);
        Log.i(TAG, "onItemLongClick mLastX: " + lastTouchX + " mLastY: " + lastTouchY);
        
    }
    
    private void handleTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Log.d(TAG, "handleTouchEvent ACTION_DOWN ");
            break;
        case MotionEvent.ACTION_MOVE: {
            Log.d(TAG, "handleTouchEvent ACTION_MOVE ");
            int x = (int)lastTouchX;
            int y = (int)lastTouchY;
            dragger.updatePosition(lastTouchX, lastTouchY);
            int position = gridView.pointToPosition(x, y);
            long time = System.currentTimeMillis();
            
            // A move starts only over a real cell (pointToPosition gives -1 elsewhere) other than
            // the current one, while the grid is neither sliding nor awaiting its relayout, and
            // more than 400 ms after the last move, e.g. a move at 1000 ms blocks others until
            // after 1400 ms.
            if (position > -1 && dragPosition != position && !gridView.isMoveAnimating() && !gridView.isInLayout()
                    && time - lastMoveTime > DRAG_DELAY_MS) {                
                gridView.animateMove(dragPosition, position);
                // The dragged item now sits at the target, so the next move is measured from
                // there.
                dragPosition = position;
                lastMoveTime = System.currentTimeMillis();
            }
        }
            break;
        // Falls through: cancel ends the drag the same way as lifting the finger.
        case MotionEvent.ACTION_CANCEL:
            Log.d(TAG, "handleTouchEvent ACTION_CANCEL ");
        case MotionEvent.ACTION_UP:
            Log.d(TAG, "handleTouchEvent ACTION_UP ");
            dragAdapter.clearDragState();
            gridView.resetShake();
            removeView(dragItemView);
            dragItemView = null;
            dragging = false;
            break;
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e(TAG, "onLayout changed: " + changed + " mIsDrag: " + dragging);
        // Re-applies the last touch point to the floating view after each layout pass while
        // dragging.
        if(dragging) {
            dragger.updatePosition(lastTouchX, lastTouchY);
        }
    }
    
    public void setContentOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }
    
    public void setContentOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        gridView.setOnItemLongClickListener(listener);
    }
    
    public void setDragAdapter(DragAdapter adapter) {
        // A null adapter is ignored and the previous one stays.
        if(adapter != null) {
            dragAdapter = adapter;
            gridView.setAdapter(adapter);
        }
    }
}
