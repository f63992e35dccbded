/*
 * Shows a row of square thumbnail slots in a horizontal RecyclerView with two draggable thumb
 * icons under it, and turns their positions into a start and end time in milliseconds for a
 * listener. setDurationRange must run first: it sizes the strip and fills it with empty slots,
 * which displayThumbnail later fills by index. A clip within the min/max range fills the screen
 * and the strip cannot scroll. A longer clip gets a proportionally wider strip that scrolls, so
 * the screen spans maxDuration. Thumb drags and settled scrolls both end in
 * computeStartEndPosition, which clamps the range and reports it.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.ui.record.model.MediaItem;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DurationRangeSeekBar extends RelativeLayout {
    public static final String TAG = "DurationRangeSeekBar";

    /**
     * Bounds used by setDuration; a clip shorter than the minimum is rejected, and a selection is
     * held between the two.
     */
    public static final long DEFAULT_MIN_DURATION = 8000;//毫秒
    public static final long DEFAULT_MAX_DURATION = 180000;

    /**
     * Extra pixels on each horizontal side of a thumb icon that still count as a hit in
     * findPressedThumb; the vertical test has no slop.
     */
    private static final int TOUCH_SLOP = 20;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //gap between the thumbnail strip and the thumb icons
    private float topOffset = 0;
    /**
     * Stroke width of the divider lines; half of it plus thumbHalfWidth gives the strip's side
     * padding and the offset added to scrollX.
     */
    private float lineWidth = 0;

    private Bitmap thumbBitmap;
    private Paint thumbLinePaint, maskPaint, transparentPaint;

    /**
     * A thumb's center line sits at rect.left + thumbHalfWidth, which draw uses for the divider
     * lines and mask edges.
     */
    private float thumbHalfWidth;

    /**
     * Hit and draw rectangles for the thumb icons, placed below the thumbnail row; the left one
     * starts at x 0 and the right one ends at screenWidth, so the whole width is selected at
     * first.
     */
    private RectF leftThumbRect, rightThumbRect;

    private boolean isDragging = false;
    private Thumb pressedThumb = null;
    private OnDurationRangeChangeListener rangeChangeListener;
    private RecyclerView thumbnailRecycler;
    private ThumbnailAdapter thumbnailAdapter;
    private Bitmap placeholderBitmap;

    private long duration;
    private long minDuration, maxDuration;//最小、最大持续时间，单位毫秒
    private int thumbnailLayoutSize = 100;//Thumbnail 宽高值

    /**
     * Whole thumbnail squares that fit across the screen, e.g. 1080 / 100 = 10.
     */
    private int visibleThumbnailCount = 0;

    private int screenWidth;

    private int activePointerId;
    private float lastTouchX;
    /**
     * Strip scroll in pixels, refreshed only when scrolling settles; computeStartEndPosition
     * scales it into duration-layout pixels.
     */
    private int scrollX = 0;
    private int pressedIndex = -1;
    private int maxThumbnailCount = 100;
    /**
     * Total pixel width of all slots; it is the divisor that converts scrollX, and it stays 0
     * until a duration passes the checks, which keeps moveThumb and computeStartEndPosition idle.
     */
    private int thumbnailsLayoutWidth;
    /**
     * Pixel width that stands for the whole duration: an x divided by this and multiplied by
     * duration gives a time in ms.
     */
    private int durationLayoutWidth;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The added half thumb plus half line equals the recycler's left padding, and the
                // range is recomputed once per settled scroll rather than on every scroll step.
                scrollX = getScrolledDistance() + (int) (thumbHalfWidth + (lineWidth / 2));
                Log.d(TAG, "onScrollStateChanged mScrollX=" + scrollX);
                computeStartEndPosition();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private enum Thumb {
        Left, Right
    }

    public DurationRangeSeekBar(Context context) {
        this(context, null);
    }

    public DurationRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DurationRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int thumbDrawableRes = R.drawable.yf_ic_syn_hot;
        int thumbLineColor = Color.RED;
        int progressBgColor = 0x90000000;

        // A ViewGroup skips its own drawing by default; without this the masks, lines and thumb
        // icons in draw would not appear.
        setWillNotDraw(false);
        screenWidth = DisplayUtils.getScreenWidth(context);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DurationRangeSeekBar);
            // Each attribute falls back to its own default when absent, and without attrs the
            // defaults above stand.
            thumbnailLayoutSize = ta.getDimensionPixelSize(4, 100);
            lineWidth = ta.getDimensionPixelSize(3, 6);
            topOffset = ta.getDimensionPixelSize(1, 0);

            progressBgColor = ta.getColor(5, 0x90000000);
            //绘制图标（暂定为 ”热“ 字）
            thumbDrawableRes = ta.getResourceId(0, R.drawable.yf_ic_syn_hot);
            //各绘制区域分割线颜色
            thumbLineColor = ta.getColor(2, Color.RED);

            ta.recycle();
        }

        // Integer division drops a partial square; setDurationRange adds one slot for that
        // remainder.
        visibleThumbnailCount = screenWidth / thumbnailLayoutSize;
        Log.d(TAG, "init mThumbnailLayoutSize=" + thumbnailLayoutSize + " mScreenWidth=" + screenWidth + " mVisibleThumbnailCount=" + visibleThumbnailCount);

        thumbBitmap = BitmapUtils.decodeResource(context, thumbDrawableRes);
        thumbHalfWidth = thumbBitmap.getWidth() * 0.5f;

        leftThumbRect = new RectF(0, thumbnailLayoutSize + topOffset, thumbBitmap.getWidth(), thumbnailLayoutSize + thumbBitmap.getHeight() + topOffset);
        rightThumbRect = new RectF(screenWidth - thumbBitmap.getWidth(), thumbnailLayoutSize + topOffset, screenWidth, thumbnailLayoutSize + thumbBitmap.getHeight() + topOffset);

        thumbLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbLinePaint.setColor(thumbLineColor);
        thumbLinePaint.setStrokeWidth(lineWidth);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(progressBgColor);

        transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentPaint.setColor(Color.BLACK);

        Log.d(TAG, "init mThumbHalfWidth = " + thumbHalfWidth);

        thumbnailRecycler = new RecyclerView(context);
        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The strip is one thumbnail high, and the bottom margin of one icon height leaves room
        // below it where the thumbs are drawn.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, thumbnailLayoutSize);
        lp.bottomMargin = thumbBitmap.getHeight();
        thumbnailRecycler.setClipToPadding(false);
        // Padding of half a thumb plus half a line on each side; with clipToPadding off, items
        // scrolled into the padding are still drawn.
        thumbnailRecycler.setPadding((int) (thumbHalfWidth + lineWidth / 2), 0, (int) (thumbHalfWidth + lineWidth / 2), 0);
        thumbnailRecycler.addOnScrollListener(scrollListener);
        addView(thumbnailRecycler, lp);
    }

    public void setOnDurationRangeChangeListener(OnDurationRangeChangeListener listener) {
        rangeChangeListener = listener;
    }

    /**
     * 设置时长，单位为毫秒
     *
     * @param duration
     * @return 返回显示大图的个数
     */
    public int setDuration(long duration) {
        return setDurationRange(duration, DEFAULT_MIN_DURATION, DEFAULT_MAX_DURATION);
    }

    /**
     * Sizes the strip for a clip of duration ms and rebuilds the adapter with empty slots,
     * returning the slot count so the caller knows which indexes to fill; on rejected input it
     * returns 0 without rebuilding the strip.
     */
    public int setDurationRange(long duration, long minDuration, long maxDuration) {
        this.duration = duration;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
        Log.d(TAG, "setDuration duration=" + this.duration + " minDuration=" + this.minDuration + " maxDuration=" + this.maxDuration);
        int thumbnailCount = 0;
        // For a 1080 px screen, a 60 px icon and a 6 px line: 1080 - 60 - 6 = 1014.
        int widgetWith = (int) (screenWidth - 2 * thumbHalfWidth - lineWidth);
        // After this check the duration is at least minDuration, so exactly one of the two
        // branches below runs.
        if (duration < minDuration || minDuration >= maxDuration || thumbnailLayoutSize < 1) {
            if (CryptConfig.DEBUG_ENABLED) {
                ToastUtil.createToast(getContext(), "Debug  duraion is wrong ,value is " + this.duration, Toast.LENGTH_SHORT);
            } else {
                Log.e(TAG, "duration is wrong!!");
            }
            return 0;
        }
        if (this.duration >= this.minDuration && this.duration <= this.maxDuration) {//设定范围内，不足范围时显示实际范围，编辑的时候，需要拉伸占满整屏
            // One slot per whole square plus one for a remainder: 1080 with size 100 gives 10 + 1
            // = 11 slots.
            thumbnailCount = visibleThumbnailCount + ((screenWidth % thumbnailLayoutSize > 0) ? 1 : 0);
            // Consuming every touch stops the strip scrolling by hand, and equal widths below make
            // the scroll conversion factor 1.
            thumbnailRecycler.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            durationLayoutWidth = widgetWith;
            thumbnailsLayoutWidth = durationLayoutWidth;
        } else if (this.duration > this.maxDuration) {
            // Duration 360000 with max 180000 and 10 visible gives 20 slots, durationLayoutWidth
            // 1014 * 2 = 2028 and slot width 20 * 100 = 2000.
            thumbnailCount = (int) (visibleThumbnailCount * this.duration / this.maxDuration);
            durationLayoutWidth = (int) (widgetWith * this.duration * 1.0f / this.maxDuration);
            thumbnailsLayoutWidth = thumbnailCount * thumbnailLayoutSize;
        }

        Log.d(TAG, "setDuration mVisibleThumbnailCount=" + visibleThumbnailCount + " thumbnailCount=" + thumbnailCount);
        Log.d(TAG, "setDuration mDurationLayoutWidth=" + durationLayoutWidth + " mThumbnailsLayoutWidth=" + thumbnailsLayoutWidth + " widgetWith=" + widgetWith);

        // Slots start empty, so each shows the black placeholder until displayThumbnail supplies a
        // bitmap.
        List<MediaItem> thumbnails = new ArrayList<>(thumbnailCount);
        for (int i = 0; i < thumbnailCount; i++) {
            MediaItem mediaItem = new MediaItem();
            thumbnails.add(mediaItem);
        }

        thumbnailAdapter = new ThumbnailAdapter(getContext(), thumbnailLayoutSize);
        thumbnailAdapter.setThumbnails(thumbnails);
        thumbnailRecycler.setAdapter(thumbnailAdapter);

        // Reports the range for the current thumb positions at once, before any touch.
        computeStartEndPosition();

        return thumbnailCount;
    }

    public int getThumbnailLayoutSize() {
        return thumbnailLayoutSize;
    }

    /**
     * Ignored before setDurationRange builds the adapter or for an index past the last slot;
     * otherwise it asks the adapter to rebind that slot.
     */
    public void displayThumbnailPath(int index, String path) {
        if (thumbnailAdapter == null || thumbnailAdapter.getThumbnails() == null || index >= thumbnailAdapter.getItemCount()) {
            return;
        }
        Log.d(TAG, "displayThumbnail index=" + index + "   path=" + path);
        MediaItem ti = thumbnailAdapter.getThumbnails().get(index);
        thumbnailAdapter.notifyItemChanged(index);
    }

    /**
     * Stores the bitmap in the slot and rebinds it; from then on it is recycled in
     * onDetachedFromWindow. Null bitmaps, indexes past the end and calls made before
     * setDurationRange are ignored.
     */
    public void displayThumbnail(int index, Bitmap btmp) {
        if (thumbnailAdapter == null || thumbnailAdapter.getThumbnails() == null || index >= thumbnailAdapter.getItemCount() || btmp == null) {
            return;
        }
        Log.d(TAG, "displayThumbnail btmp index=" + index);

        MediaItem ti = thumbnailAdapter.getThumbnails().get(index);
        ti.thumbnail = btmp;
        thumbnailAdapter.notifyItemChanged(index);
    }

    /**
     * Animates only the item views now attached; views bound later get the angle stored in the
     * adapter, without animation.
     */
    public void rotateThumbnails(int rotateAngle) {
        Log.d(TAG, "rotateChild rotateAngle=" + rotateAngle);
        int count = thumbnailRecycler.getChildCount();
        for (int i = 0; i < count; i++) {
            ((RotateImageView) thumbnailRecycler.getChildAt(i)).setRotateAngleAnimated(rotateAngle);
        }
        thumbnailAdapter.setRotateAngle(rotateAngle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float touchX = event.getX(pointerIndex);
                lastTouchX = touchX;
                final float y = event.getY(pointerIndex);
                // A down outside both thumb areas goes to the default handling, and later moves
                // are ignored because isDragging stays false.
                pressedThumb = findPressedThumb(touchX, y);
                Log.d(TAG, "mPressedThumb=" + pressedThumb);
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                isDragging = true;
                // The move is zero here since lastTouchX equals x, but the thumb is still clamped
                // and the range reported.
                moveThumb(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    moveThumb(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // The last position is applied before the drag state is cleared, so
                    // onTouchReleased follows the final onDurationChanged.
                    moveThumb(event);
                    isDragging = false;
                    pressedThumb = null;
                    pressedIndex = -1;
                    if (rangeChangeListener != null) {
                        rangeChangeListener.onTouchReleased();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shifts the pressed thumb by the pointer's x change since the last event, clamps it, then
     * reports the range and redraws.
     */
    private void moveThumb(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return;
        }
        final float x = event.getX(pointerIndex);
        // No thumbs move while a rejected duration left no thumbnail strip to map them onto.
        if (pressedThumb == null || thumbnailsLayoutWidth == 0) {
            return;
        }
        int selectableLength = screenWidth - (int) lineWidth - thumbBitmap.getWidth();
        // Pixel gap worth minDuration; for clips longer than the max the screen spans maxDuration,
        // hence the min. With 1014 px, minDuration 8000 and a 60000 ms clip, long division gives
        // 8000 * 1014 / 60000 = 135.
        float thumbInterval = (this.minDuration * selectableLength / Math.min(duration, maxDuration));
        Log.d(TAG, "selectableLength=" + selectableLength + " thumbInterval=" + thumbInterval);
        if (pressedThumb == Thumb.Left) {
            // The left thumb stays between x 0 and thumbInterval left of the right thumb, and its
            // width stays the icon width.
            float left = leftThumbRect.left + x - lastTouchX;
            if (left < 0) {
                leftThumbRect.left = 0;
            } else if (rightThumbRect.left - left < thumbInterval) {
                leftThumbRect.left = rightThumbRect.left - thumbInterval;
            } else {
                // The cast drops the fraction, so thumbs land on whole pixels.
                leftThumbRect.left = (int) left ;
            }
            leftThumbRect.right= leftThumbRect.left + thumbBitmap.getWidth();
        } else if (pressedThumb == Thumb.Right) {
            // Mirrors the left case on right edges: at most screenWidth and at least thumbInterval
            // right of the left thumb.
            float right = rightThumbRect.right + x - lastTouchX;
            if (right > screenWidth) {
                rightThumbRect.right = screenWidth;
            } else if (right - leftThumbRect.right < thumbInterval) {
                rightThumbRect.right = leftThumbRect.right+ thumbInterval;
            } else {
                rightThumbRect.right = (int) right;
            }
            rightThumbRect.left = rightThumbRect.right - thumbBitmap.getWidth();
        }
        lastTouchX = x;
        computeStartEndPosition();
        invalidate();
    }

    /**
     * The left thumb is tested first, so where both slop zones overlap the left thumb wins.
     */
    private Thumb findPressedThumb(float x, float y) {
        Log.d(TAG, "evalPressedThumb x=" + x + " y=" + y + " left:" + leftThumbRect.toString() + " right:" + rightThumbRect.toString());
        if(x >= leftThumbRect.left - TOUCH_SLOP && x <= leftThumbRect.right + TOUCH_SLOP && y >= leftThumbRect.top && y <= leftThumbRect.bottom){
            return Thumb.Left;
        }else if(x >= rightThumbRect.left - TOUCH_SLOP && x <= rightThumbRect.right + TOUCH_SLOP && y >= rightThumbRect.top && y <= rightThumbRect.bottom){
            return Thumb.Right;
        }
        return null;
    }

    /**
     * Pixels scrolled past the strip's start, from the first attached child and assuming every
     * item has its width: position 3, width 100 and right edge 40 give (3 + 1) * 100 - 40 = 360.
     */
    private int getScrolledDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) thumbnailRecycler.getLayoutManager();
        View itemView = thumbnailRecycler.getChildAt(0);
        int firstItemPosition = layoutManager.getPosition(itemView);
        int itemWidth = itemView.getWidth();
        int firstItemRight = layoutManager.getDecoratedRight(itemView);
        Log.d(TAG, "getScrolledDistance   firstVisibleItem=" + itemView + " itemWidth=" + itemWidth +
                " firstItemRight=" + firstItemRight + " firstItemPosition=" + firstItemPosition);
        int scrolledDistance = (firstItemPosition + 1) * itemWidth - firstItemRight;
        return scrolledDistance;
    }

    /**
     * Turns thumb positions into start and end times in ms and hands them to the listener.
     */
    private void computeStartEndPosition() {
        Log.d(TAG, "computeStartEndPosition mDurationLayoutWidth=" + durationLayoutWidth + " mThumbnailsLayoutWidth=" + thumbnailsLayoutWidth
                + " mScrollX=" + scrollX + " mDuration=" + duration+" mLeftThumbRect.left="+leftThumbRect.left
        +" mRightThumbRect.left="+rightThumbRect.left);
        if (thumbnailsLayoutWidth == 0) {
            return;
        }
        // scrollX is converted with integer maths before scaling by duration /
        // durationLayoutWidth. With no scroll, width 1014 and a 60000 ms clip, a right-thumb left
        // of 1020 gives about 60355 ms, which the clamp below cuts to 60000.
        long startPos = (long) ((leftThumbRect.left + scrollX * durationLayoutWidth / thumbnailsLayoutWidth) * duration / durationLayoutWidth);
        long endPos = (long) ((rightThumbRect.left + scrollX * durationLayoutWidth / thumbnailsLayoutWidth) * duration / durationLayoutWidth);

        if (startPos < 0) {
            startPos = 0;
        }
        if (endPos > duration) {
            endPos = duration;
        }
        // Too short: move the end to minDuration after the start if that fits in the clip, else
        // move the start to minDuration before the end, keeping it if the result would not be
        // positive.
        if (endPos - startPos < minDuration) {//右边拉到头则 调整左边
            if (startPos + minDuration < duration) {
                endPos = startPos + minDuration;
            } else {//左根据最大值来调整，不够则按着最后来调整
                long newStartPos = endPos - minDuration;
                if (newStartPos > 0) {
                    startPos = newStartPos;
                }
            }
        } else if (endPos - startPos > maxDuration) {
            // Too long is handled the same way with maxDuration: cut the end, or move the start up
            // to the end.
            if (startPos + maxDuration < duration) {
                endPos = startPos + maxDuration;
            } else {
                long newStartPos = endPos - maxDuration;
                if (newStartPos > 0) {
                    startPos = newStartPos;
                }
            }
        }
        // Runs on every thumb move and every settled scroll, so a listener gets many updates per
        // drag.
        if (rangeChangeListener != null) {
            rangeChangeListener.onDurationChanged(startPos, endPos);
        }
        Log.d(TAG, "computeStartEndPosition mStartPos=" + startPos + " mEndPos=" + endPos);
    }

    public interface OnDurationRangeChangeListener {
        void onDurationChanged(long start, long end);

        void onTouchReleased();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (duration <= maxDuration) {//大于最大限制则不需要画两边黑边
            // Paints the strip ends under the outer thumb halves black.
            canvas.drawRect(0, 0, thumbHalfWidth, thumbnailLayoutSize, transparentPaint);
            canvas.drawRect(screenWidth - thumbHalfWidth, 0, screenWidth, thumbnailLayoutSize, transparentPaint);
        }
        // Areas outside the selection are dimmed with the mask color, from each screen edge to
        // that thumb's center.
        canvas.drawRect(0, 0, leftThumbRect.left + thumbHalfWidth, thumbnailLayoutSize, maskPaint);
        canvas.drawRect(rightThumbRect.right - thumbHalfWidth, 0, screenWidth, thumbnailLayoutSize, maskPaint);

        // A divider runs down each thumb center to the top of the icons, and a line along the top
        // joins the two.
        canvas.drawLine(leftThumbRect.left + thumbHalfWidth, 0, leftThumbRect.left + thumbHalfWidth, thumbnailLayoutSize + topOffset, thumbLinePaint);
        canvas.drawLine(rightThumbRect.left + thumbHalfWidth, 0, rightThumbRect.left + thumbHalfWidth, thumbnailLayoutSize + topOffset, thumbLinePaint);
        canvas.drawLine(leftThumbRect.left + thumbHalfWidth, lineWidth / 2, rightThumbRect.left + thumbHalfWidth, lineWidth / 2, thumbLinePaint);

        // Once the icon is recycled in onDetachedFromWindow, the icons are skipped.
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(thumbBitmap, leftThumbRect.left, leftThumbRect.top, bitmapPaint);
        canvas.drawBitmap(thumbBitmap, rightThumbRect.left, rightThumbRect.top, bitmapPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (thumbnailAdapter != null && thumbnailAdapter.getThumbnails() != null) {
            List<MediaItem> thumbnails = thumbnailAdapter.getThumbnails();
            for (int i = 0; i < thumbnails.size(); ++i) {
                MediaItem ti = thumbnails.get(i);
                if (ti.thumbnail != null && !ti.thumbnail.isRecycled()) {
                    ti.thumbnail.recycle();
                }
            }
        }
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
        }
    }

    /**
     * Holds one MediaItem per slot and builds square RotateImageViews; setThumbnails keeps the
     * given list itself, so changes to its items show on the next bind.
     */
    private static class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {
        public static final String TAG = "ThumbnailDisplayAdapter";
        private List<MediaItem> thumbnails;
        private int thumbnailSize = 0;
        private int rotateAngle = 0;
        private Context context;

        public ThumbnailAdapter(Context context, int thumbnailSize) {
            this.context = context;
            this.thumbnailSize = thumbnailSize;
        }

        public void setThumbnails(List<MediaItem> thumbnails) {
            this.thumbnails = thumbnails;
        }

        public List<MediaItem> getThumbnails() {
            return thumbnails;
        }

        public void setRotateAngle(int rotateAngle) {
            this.rotateAngle = rotateAngle;
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item is a square of slot size, built in code and center-cropped.
            RotateImageView imageView = new RotateImageView(context);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(thumbnailSize, thumbnailSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            return new ThumbnailViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            MediaItem thumbnail = getThumbnail(position);
            Log.d(TAG, "onBindViewHolder  position=" + position);
            // The angle is set on every bind because a reused view may still carry an older angle.
            holder.imageView.setRotateAngle(rotateAngle);
            if (thumbnail.thumbnail != null) {
                holder.imageView.setImageBitmap(thumbnail.thumbnail);
            } else {
                // Empty slots show a black color resource as placeholder.
                holder.imageView.setImageResource(R.color.yf_window_bg_black);
            }
        }

        public MediaItem getThumbnail(int position) {
            return thumbnails == null ? null : thumbnails.get(position);
        }

        @Override
        public int getItemCount() {
            return thumbnails == null ? 0 : thumbnails.size();
        }

    }

    private static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public RotateImageView imageView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            // The item view must be a RotateImageView, as onCreateViewHolder makes; any other view
            // fails this cast.
            imageView = (RotateImageView) itemView;
        }
    }
}
