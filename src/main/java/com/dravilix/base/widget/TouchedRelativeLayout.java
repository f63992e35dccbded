/*
 * RelativeLayout that lets one TouchListener handle hover interception, touch dispatch and touch
 * handling before the layout does. When a hook returns true, the layout reports the event as
 * handled and skips its own processing; otherwise the default behaviour runs.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchedRelativeLayout extends RelativeLayout {

    public TouchedRelativeLayout(Context context) {
        super(context);
    }

    public TouchedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every method returns false, so a subclass overrides only the hooks it needs and the rest
     * keep the default behaviour.
     */
    public static class TouchListener {

        public boolean interceptHover(MotionEvent ev) {
            return false;
        }

        public boolean dispatchTouch(MotionEvent ev) {
            return false;
        }

        public boolean touch(MotionEvent ev) {
            return false;
        }
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and null turns the hooks off.
     */
    private TouchListener listener;
    public void setOnLayoutTouchListener(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent ev) {
        if (listener != null && listener.interceptHover(ev)) return true;
        return super.onInterceptHoverEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null && listener.touch(ev)) return true;
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true here means children and onTouchEvent never see the event.
        if (listener != null && listener.dispatchTouch(ev)) return true;
        return super.dispatchTouchEvent(ev);
    }
}
