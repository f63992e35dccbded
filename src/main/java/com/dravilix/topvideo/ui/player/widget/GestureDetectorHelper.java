/*
 * Runs as the view's touch listener and feeds every event both to a platform GestureDetector and
 * to its own drag tracker. ACTION_DOWN records the start point. Once the move passes the slop, the
 * tracker fixes a mode for the rest of the touch and reports through dispatch. UP or CANCEL ends
 * the drag. The listener object serves two roles: it is the GestureDetector's tap and double-tap
 * callback, and it receives the three drag callbacks.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dravilix.base.utils.Log;

/**
 * Turns touches on a player view into taps and three drag gestures: a vertical drag on the left
 * half (onBrightnessGesture), a vertical drag on the right half (onVolumeGesture)
 * and a horizontal drag (onPositionGesture). Each drag is reported with phase 0 when it is
 * recognised, 1 for every move and 2 when the finger lifts; the second value is the move since
 * the last report as a fraction of the view size (up or left is positive).
 */
public class GestureDetectorHelper implements View.OnTouchListener {
    private static final String TAG = "GestureDetectorHelper";

    public static final int PHASE_START = 0;
    public static final int PHASE_MOVE = 1;
    public static final int PHASE_END = 2;

    private static final int MODE_NONE = 0;
    private static final int MODE_LEFT_VERTICAL = 1;
    private static final int MODE_RIGHT_VERTICAL = 2;
    private static final int MODE_HORIZONTAL = 3;

    /**
     * Distance in pixels a finger must move before a drag gesture is recognised.
     */
    private static final int TOUCH_SLOP = 20;

    private final GestureBase listener;
    private final GestureDetector detector;
    private int mode = MODE_NONE;
    private float downX, downY, lastX, lastY;

    /**
     * Installs this helper as the view's touch listener, which replaces any touch listener the
     * view had before.
     */
    public GestureDetectorHelper(Context context, GestureBase listener, View view) {
        this.listener = listener;
        this.detector = new GestureDetector(context, listener);
        this.detector.setOnDoubleTapListener(listener);
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event reaches the detector first, so taps, double taps and flings are still
        // reported while a drag is being tracked.
        detector.onTouchEvent(event);
        final float x = event.getX();
        final float y = event.getY();
        // Clamped to at least 1 so that fractions stay finite when the view has not been laid out
        // yet.
        final int width = Math.max(v.getWidth(), 1);
        final int height = Math.max(v.getHeight(), 1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts undecided, so a drag from an earlier touch never carries
                // over.
                mode = MODE_NONE;
                downX = lastX = x;
                downY = lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_NONE) {
                    float dx = x - downX;
                    float dy = y - downY;
                    // The drag is recognised once either axis passes 20 px. For example, dx 25
                    // with dy 10 picks horizontal, and dx 10 with dy -30 picks vertical.
                    if (Math.abs(dx) > TOUCH_SLOP || Math.abs(dy) > TOUCH_SLOP) {
                        if (Math.abs(dx) > Math.abs(dy)) {
                            mode = MODE_HORIZONTAL;
                        } else {
                            // The side is chosen by where the finger went down, not where it is
                            // now. On a 600 px wide view, a touch starting at x 250 controls
                            // brightness.
                            mode = downX < width / 2f ? MODE_LEFT_VERTICAL : MODE_RIGHT_VERTICAL;
                        }
                        Log.d(TAG, "onTouch gesture mode: " + mode);
                        // The first report carries the whole move since the down event, negated so
                        // that up or left is positive. For example, dx -30 on a width of 600 gives
                        // 0.05.
                        dispatch(mode, mode == MODE_HORIZONTAL ? -dx / width : -dy / height, PHASE_START);
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    // Later moves report the change since the previous event. For example, lastY
                    // 400 and y 390 on a height of 800 give 0.0125, an upward move.
                    float delta = mode == MODE_HORIZONTAL ? (lastX - x) / width : (lastY - y) / height;
                    lastX = x;
                    lastY = y;
                    dispatch(mode, delta, PHASE_MOVE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode != MODE_NONE) {
                    // The end report carries no delta. A touch that never passed the slop sends no
                    // drag callbacks at all.
                    dispatch(mode, 0, PHASE_END);
                }
                mode = MODE_NONE;
                break;
        }
        // Consuming every event means the view's own touch handling, such as its click listener,
        // never runs.
        return true;
    }

    private void dispatch(int gesture, float delta, int phase) {
        // The one delta goes into the slot for its phase: start only for PHASE_START and move only
        // for PHASE_MOVE. PHASE_END passes 0 for both.
        float start = phase == PHASE_START ? delta : 0;
        float move = phase == PHASE_MOVE ? delta : 0;
        switch (gesture) {
            case MODE_LEFT_VERTICAL:
                listener.onBrightnessGesture(start, move, phase);
                break;
            case MODE_RIGHT_VERTICAL:
                listener.onVolumeGesture(start, move, phase);
                break;
            case MODE_HORIZONTAL:
                listener.onPositionGesture(start, move, phase);
                break;
        }
    }

    /**
     * Base of a listener: the plain gesture callbacks plus the three drags described above.
     */
    public static abstract class GestureBase implements GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener {

        public abstract void onBrightnessGesture(float start, float delta, int phase);

        public abstract void onVolumeGesture(float start, float delta, int phase);

        public abstract void onPositionGesture(float start, float delta, int phase);

        /**
         * Press and long-press default to doing nothing, so subclasses only implement what they
         * need.
         */
        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    }
}
