/*
 * Draws a thumb at the list's right edge while it is shown and turns touches on the thumb into
 * list selections. show() opens a SHOW_TIME window measured in uptime and posts a redraw for its
 * end, so the draw after the window leaves the thumb out; a drag keeps it showing whatever the
 * window says. The list is expected to call draw from its own drawing, onTouchEvent before its own
 * touch handling, and onSizeChanged when resized, because the size read in the constructor is 0
 * while the list is not yet laid out.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * A thumb at the right edge of a list: shown after scrolling or flinging, hidden again after a
 * while; dragging it scrolls the list to the same share of its items.
 */
public class FastScroller {

    private static final long SHOW_TIME = 1500;

    private final AbsListView listView;

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF thumbRect = new RectF();

    private final int thumbWidth;

    private final int thumbHeight;

    private int viewWidth;

    private int viewHeight;

    private ListAdapter adapter;

    /**
     * Uptime in milliseconds at which the thumb stops showing; stop() sets it to 0, which hides
     * the thumb at once.
     */
    private long hideTime = 0;

    private boolean dragging = false;

    /**
     * Only redraws: by then isShowing is false by time, so draw skips the thumb.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            listView.invalidate();
        }
    };

    public FastScroller(Context context, AbsListView listView) {
        this.listView = listView;
        float density = context.getResources().getDisplayMetrics().density;
        thumbWidth = (int) (6 * density);
        thumbHeight = (int) (48 * density);
        thumbPaint.setColor(Color.argb(0x99, 0x80, 0x80, 0x80));
        viewWidth = listView.getWidth();
        viewHeight = listView.getHeight();
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    private int getCount() {
        return adapter != null ? adapter.getCount() : listView.getCount();
    }

    /**
     * Only worth showing when the list holds several screens of items.
     */
    public boolean canShow() {
        int visible = listView.getChildCount();
        // Example: with 10 child views on screen, the list needs more than 40 items. A list with
        // no children, such as one not laid out yet, never shows the thumb.
        return visible > 0 && getCount() > visible * 4;
    }

    public void show() {
        hideTime = SystemClock.uptimeMillis() + SHOW_TIME;
        listView.removeCallbacks(hideRunnable);
        listView.postDelayed(hideRunnable, SHOW_TIME);
        listView.invalidate();
    }

    public void stop() {
        hideTime = 0;
        dragging = false;
        listView.removeCallbacks(hideRunnable);
        listView.invalidate();
    }

    public boolean isShowing() {
        return dragging || SystemClock.uptimeMillis() < hideTime;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    private void updateThumb() {
        int count = getCount();
        int visible = listView.getChildCount();
        // Share scrolled is the first visible position over the positions left to scroll. Example:
        // 100 items with 10 visible and first position 45 give 0.5, so the thumb top sits halfway
        // down (viewHeight - thumbHeight). When count is no larger than visible the share is 0,
        // which also avoids dividing by zero; min caps it at 1.
        float share = count > visible ? listView.getFirstVisiblePosition() / (float) (count - visible) : 0f;
        float top = Math.min(1f, share) * (viewHeight - thumbHeight);
        thumbRect.set(viewWidth - thumbWidth, top, viewWidth, top + thumbHeight);
    }

    public void draw(Canvas canvas) {
        if (isShowing() && viewHeight > thumbHeight) {
            updateThumb();
            canvas.save();
            // Moves the canvas by the list's scroll, so the thumb stays fixed on the visible area.
            canvas.translate(listView.getScrollX(), listView.getScrollY());
            canvas.drawRoundRect(thumbRect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);
            canvas.restore();
        }
    }

    /**
     * @return true when the touch is on the shown thumb or drags it.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch zone is four thumb widths wide, which makes the thin thumb easier to
                // hit; a drag starts only inside the thumb's vertical band.
                if (isShowing() && ev.getX() >= viewWidth - thumbWidth * 4) {
                    updateThumb();
                    if (ev.getY() >= thumbRect.top && ev.getY() <= thumbRect.bottom) {
                        dragging = true;
                        // Stops the parents from taking over the gesture while the thumb is
                        // dragged.
                        listView.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Maps the finger, taken as the centre of the thumb, to a share from 0 to 1.
                    // Example: viewHeight 1000, thumbHeight 100 and y 500 give (500 - 50) / 900 =
                    // 0.5; with 101 items that selects position 50.
                    float share = Math.max(0f, Math.min(1f, (ev.getY() - thumbHeight / 2f) / (viewHeight - thumbHeight)));
                    listView.setSelection((int) (share * (getCount() - 1)));
                    listView.invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Restarts the hide timer, so the thumb stays for SHOW_TIME after the finger
                    // lifts.
                    show();
                    return true;
                }
                return false;
            default:
                // Other actions are consumed only while a drag is running.
                return dragging;
        }
    }
}
