/*
 * A ViewPager for zoomable images. It lets a touch gesture page only when the current image is not
 * zoomed, or is already panned to the edge the finger moves away from. The ScaleImageView in the
 * public field reports its scale and edge flags. In every other case the gesture stays with the
 * image for panning.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 将事件拦截由GalleryViewPager统一控制 */
public class GalleryViewPager extends ViewPager {
    /**
     * Read on every intercept call, so it has to point at the current page's image before touches
     * arrive.
     */
    public ScaleImageView scaleImageView;
    private PointF lastPoint;
    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /* 计算手指滑动距离 */
    private float[] computeTouchDelta(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Deltas are measured from this down point, not from the previous move; for
                // example, down at x=100 and a move at x=70 gives dx=-30.
                lastPoint = new PointF(ev.getX(0), ev.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF newPoint = new PointF(ev.getX(0), ev.getY(0));
                float dx = newPoint.x - lastPoint.x;
                float dy = newPoint.y - lastPoint.y;
                return new float[] {dx, dy};
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(ev);
        }
        float[] delta = computeTouchDelta(ev);
        if (scaleImageView.isUnscaled()) {
            return super.onInterceptTouchEvent(ev);
        }
        // At the right edge a leftward move (dx < 0) lets the pager go to the next page, and at
        // the left edge a rightward move goes back. Events without a delta, such as ACTION_DOWN,
        // reach super only when the image is at either edge.
        if (delta != null && scaleImageView.atRightEdge && delta[0] < 0) {
            return super.onInterceptTouchEvent(ev);
        }
        
        if (delta != null && scaleImageView.atLeftEdge && delta[0] > 0) {
            return super.onInterceptTouchEvent(ev);
        }
        if (delta == null && (scaleImageView.atLeftEdge || scaleImageView.atRightEdge)) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

}
