/*
 * A touch-driven trim bar drawn over preview frames. It shows a track filled from 0 to progress, a
 * fixed marker at min, a solid left handle at progress, a translucent cover from the handle to the
 * right edge, and an optional flash marker. Progress maps to x as progress / max * realWidth,
 * where realWidth is the view width minus edgeInset. Dragging starts only when the touch lands
 * near the handle. Move events clamp x between the min position and the full width and convert it
 * back to progress. Every change goes through resetProgressNX, which stores both progress and x,
 * redraws, and posts the listener callback to the view's message queue.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravilix.topvideo.R;

/**
 * 裁剪遮挡条
 */
public class CropCoverBar extends View {
    private static final String TAG = "CropCoverBar";

    private CropCoverListener listener;

    private Paint coverPaint;
    private Paint indicatorPaint;
    private Paint leftThumbPaint;
    private Paint outsideCoverPaint;
    private Paint progressPaint;

    private Drawable thumbDrawable;

    private float barHeight;
    private float edgeInset;
    private float highlightWidth;
    private float thumbWidth;
    private float coverHeight;
    private float touchSlop;

    /**
     * Progress units run from 0 to max. min is the smallest length a drag can reach. progressX
     * caches the pixel position and stays 0 until a laid-out width is known.
     */
    private int max = 100;
    private int min = 8;
    private int progress = 0;
    private int flashProgress = -1;
    private float progressX = 0;

    private boolean dragging = false;

    public CropCoverBar(Context context) {
        this(context, null);
    }

    public CropCoverBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The defaults are raw pixel values used when there are no XML attributes. With
        // attributes, the styled values are read by fixed index.
        int cover_color = 0x48ffffff;
        int left_thumb_color = Color.WHITE;
        int out_cover_color = Color.BLACK;
        int progress_color = Color.WHITE;
        int indicator_color = Color.WHITE;
        highlightWidth = 2;
        barHeight = 10;
        coverHeight = 20;
        thumbWidth = 8;
        touchSlop = 20;
        edgeInset = 6;
        if (null != attrs) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CropCoverBar);
            cover_color = arr.getColor(0, cover_color);
            left_thumb_color = arr.getColor(2, left_thumb_color);
            thumbWidth = arr.getDimensionPixelSize(3, 8);
            touchSlop = arr.getDimensionPixelSize(4, 20);

            progress_color = arr.getColor(6, progress_color);
            out_cover_color = arr.getColor(5, out_cover_color);
            indicator_color = arr.getColor(8, indicator_color);
            highlightWidth = arr.getDimensionPixelSize(11, 2);
            barHeight = arr.getDimensionPixelSize(9, 10);
            coverHeight = arr.getDimensionPixelSize(10, 20);

            thumbDrawable = arr.getDrawable(7);
            // With attributes, the inset is half the thumb drawable's width (for example 40 px
            // gives 20), or 0 when no drawable is set. Without attributes it stays 6.
            edgeInset = null != thumbDrawable ? thumbDrawable.getIntrinsicWidth() / 2 : 0;
            arr.recycle();
        }
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverPaint.setColor(cover_color);
        coverPaint.setStyle(Paint.Style.FILL);

        leftThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftThumbPaint.setColor(left_thumb_color);
        leftThumbPaint.setStyle(Paint.Style.FILL);

        outsideCoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outsideCoverPaint.setColor(out_cover_color);
        outsideCoverPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progress_color);
        progressPaint.setStyle(Paint.Style.FILL);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicator_color);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 转换progress到X坐标
     *
     * @param p progress
     * @param width 宽
     */
    private float progressToX(int p, float width) {
        // The float cast avoids integer division. For example, p 50, max 100 and width 1000 give
        // 500.
        return (float) p / max * width;
    }

    /**
     * 分发拖动开始
     */
    private void dispatchDragStart() {
        // Callbacks are posted, so the listener runs after the current touch event has been
        // handled.
        post(new Runnable() {
            @Override
            public void run() {
                if (null != listener)
                    listener.onDragStart(CropCoverBar.this);
            }
        });
    }

    /**
     * 拖动
     *
     * @param x x
     * @param y y
     */
    private void dragTo(float x, float y) {
        float offsetX = 0;
        int[] location = new int[2];
        // The touch x is already view-local, so no window offset is subtracted before clamping.
        getLocationInWindow(location);
        offsetX = 0;
        float width = getRealWidth();
        // Example with width 1000, max 100 and min 8: minX is 80. An x of 50 clamps to 80
        // (progress 8), and an x of 1200 clamps to 1000 (progress 100).
        float minX = min * width / max;
        float dx = x - offsetX;
        if(dx < minX) {
            dx = minX;
        }
        if(dx > width) {
            dx = width;
        }
        // The cast truncates, so x 555 gives progress 55. Only this path reports byUser as true.
        resetProgressNX((int) (max * dx / width), dx, true);
    }

    /**
     * 更新进度和X坐标并分发进度变化
     */
    private void resetProgressNX(int p, float x, boolean byUser){
        progress = p;
        this.progressX = x;
        invalidate();
        // progressX is cast to int for the listener.
        dispatchProgressChanged(progress, (int) progressX, byUser);
    }

    /**
     * 分发进度变化
     */
    private void dispatchProgressChanged(final int progress, final int progressX, final boolean byUser) {
        post(new Runnable() {
            @Override
            public void run() {
                if (null != listener)
                    listener.onProgressChanged(CropCoverBar.this, progress, progressX, byUser);
            }
        });
    }

    /**
     * 绘制进度右侧的遮挡区域
     */
    private void drawCoverOverlay(Canvas c, float width, float height, float offset) {
        // Uses the cached x when it is positive, and otherwise derives it from progress. This
        // covers progress set before layout, when x was stored as 0.
        float cx = (progressX <= 0 ? progressToX(progress, width) : progressX);
        float cy = offset;

        // The cover starts below the top band (offset is coverHeight / 2) and extends to the full
        // height.
        c.drawRect(cx, cy, width, height, coverPaint);
    }

    /**
     * 分发拖动结束
     */
    private void dispatchDragEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (null != listener)
                    listener.onDragEnd(CropCoverBar.this);
            }
        });
    }

    /**
     * 绘制左边手柄
     */
    private void drawLeftThumb(Canvas c, float width, float height, float offset) {
        float cx = (progressX <= 0 ? progressToX(progress, width) : progressX);
        float cy = offset;
        // The handle is a solid bar thumbWidth wide whose left edge sits at the progress x.
        c.drawRect(cx, cy, cx + thumbWidth, height, leftThumbPaint);
    }

    /**
     * 触摸的X是否在左边手柄上
     * @return true 在左边手柄上
     */
    private boolean isTouchOnThumb(float x, float y) {
        float width = getRealWidth();
        if (width <= 0) {
            return false;
        }
        boolean result = true;
        float pr = getPaddingRight();
        float pl = getPaddingLeft();
        float realWidth = width - pl - pr;
        // Unlike drawing, this subtracts padding. With realWidth 1000, progress 50 of 100, left
        // padding 0, slop 20 and thumb 8, touches from 480 to 528 count as hits. y is ignored.
        float dx = (progress / (float) max) * realWidth + pl;

        float minx = (dx - touchSlop);
        float maxx = (dx + touchSlop + thumbWidth);
        if (x < minx || x > maxx) {
            result = false;
        }
        return result;
    }

    private void drawFlashMarker(Canvas canvas, float width, float height, float offset) {
        // Drawn only when 0 <= flashProgress < progress, so the default of -1 hides it. It uses
        // the same paint and width as the handle.
        if (flashProgress >= 0 && flashProgress < progress) {
            float cx = progressToX(flashProgress, width);
            float cy = offset;
            canvas.drawRect(cx, cy, cx + thumbWidth, height, leftThumbPaint);
        }
    }

    /**
     * 绘制进度条、最小值标记和拖动图标
     */
    private void drawTrack(Canvas c, float width, float height, float barOffset) {
        float leftMinPosition = 0;
        float offsetX = leftMinPosition + (float)min / max * width;
        float leftPosition = leftMinPosition + (float)progress / max * width;
        float offsetEndX = offsetX + highlightWidth;
        // The bar is centered in the top coverHeight band. With the defaults 20 and 10 it spans y
        // 5 to 15.
        float posTop = (coverHeight - barHeight) / 2f;
        float posBottom = posTop + barHeight;
        // Draw order is background bar, filled part up to progress, then the min marker
        // highlightWidth wide on top.
        c.drawRect(0, posTop, width, posBottom, outsideCoverPaint);
        c.drawRect(0, posTop, leftPosition, posBottom, progressPaint);
        c.drawRect(offsetX, posTop, offsetEndX, posBottom, indicatorPaint);

        if (thumbDrawable != null) {
            // This local shadows the field. The drawable is drawn at half its intrinsic size,
            // centered on the progress x and on barOffset.
            int thumbWidth = thumbDrawable.getIntrinsicWidth() / 2;
            int thumbHeight = thumbDrawable.getIntrinsicHeight() / 2;
            int top = (int) barOffset;
            int left = (int) (leftPosition - thumbWidth);
            thumbDrawable.setBounds(left, top - thumbHeight, (int) (thumbWidth + leftPosition), top + thumbHeight);
            thumbDrawable.draw(c);
        }
    }

    /**
     * 获取去掉边距后的宽
     */
    private float getRealWidth() {
        float width = getWidth();
        if (width > 0) {
            // Before layout the width is 0 and is returned unchanged, and callers treat that as
            // "skip".
            width = width - edgeInset;
        }
        return width;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 返回进度的X坐标
     */
    public int getProgressX() {
        float width = getRealWidth();
        if (width > 0) {
            // Refreshes the cached x from progress once the view has a width. Before that, the
            // last stored value is returned.
            progressX = progressToX(getProgress(), width);
        }
        return (int) progressX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getRealWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The track is drawn after the cover and handles so it overlays them within the top band,
        // and the thumb drawable ends up on top.
        float offset = coverHeight / 2f;
        drawCoverOverlay(canvas, width, height, offset);
        drawLeftThumb(canvas, width, height, offset);
        drawFlashMarker(canvas, width, height, offset);
        // draw bar
        drawTrack(canvas, width, height, offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnThumb(x, y)) {
                    dragging = true;
                    dispatchDragStart();
                    // Returning true on ACTION_DOWN claims the gesture so that later MOVE and UP
                    // events arrive here. A touch away from the handle is left to super.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragTo(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    dispatchDragEnd();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置遮挡条的颜色
     */
    public void setCoverColor(int color) {
        coverPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置标记的进度，小于当前进度时绘制
     */
    public void setFlashProgress(int progress) {
        this.flashProgress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        // Also resets progress to the new min, which dispatches a change with byUser false.
        this.min = min;
        setProgress(min);
    }

    public void setOnCropCoverBarListener(CropCoverListener l) {
        this.listener = l;
    }

    public void setProgress(int progress) {
        float width = getRealWidth();
        // Before layout, x is stored as 0, and drawing later falls back to progressToX.
        float nx = width > 0 ? progress * width / max : 0;
        resetProgressNX(progress, nx, false);
    }

    public void setProgressX(int x) {
        float width = getRealWidth();
        if (width > 0) {
            float progressX = x;
            float thumbWidth = this.thumbWidth;
            // thumbWidth is added back before converting. For example, x 492, thumb 8, max 100 and
            // width 1000 give (500 * 100 / 1000) = 50. Nothing happens before layout.
            int progressNX = (int) ((progressX + thumbWidth) * max / width);
            resetProgressNX(progressNX, progressX, false);
        }
    }

    public interface CropCoverListener {

        /**
         * 开始拖动时
         */
        void onDragStart(CropCoverBar bar);

        /**
         * 进度变化时
         *
         * @param progress 进度
         * @param x x
         * @param byUser 是否用户操作
         */
        void onProgressChanged(CropCoverBar bar, int progress, int x, boolean byUser);

        /**
         * 当拖动结束时
         */
        void onDragEnd(CropCoverBar bar);
    }
}
