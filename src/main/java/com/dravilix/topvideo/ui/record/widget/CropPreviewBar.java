/*
 * Stacks a horizontally scrolling list of preview frames under a CropCoverBar and turns scroll and
 * drag events into TrackListener calls. The list's scroll offset nextX maps to a start position
 * through nextX * previewMax / previewTotalWidth, and the cover's progress is the crop length
 * added to it, so end = start + progress. The two views hold each other within bounds. When
 * scrolling leaves less preview width than the cover's x, the cover is pulled back, and when a
 * drag ends past the preview end, the list is scrolled to match. setPreviewCount and setPreviewMax
 * must be called first; until then every start position is 0.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.widget.HorizontalListView;
import com.dravilix.base.widget.HorizontalListView.OnScrollStateChangedListener;
import com.dravilix.base.widget.HorizontalListView.OnScrollStateChangedListener.ScrollState;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.record.widget.CropCoverBar.CropCoverListener;

/**
 * 裁剪预览显示条
 */
public class CropPreviewBar extends FrameLayout implements OnScrollStateChangedListener, CropCoverListener{
    private static final String TAG = "CropPreviewBar";

    public static final int VISIBLE_ITEM_COUNT = 6;

    private HorizontalListView previewList;
    private CropCoverBar cropCover;

    private TrackListener trackListener;

    /**
     * previewTotalWidth is previewItemSize times the preview count. lastPreviewX is the remaining
     * preview width recorded at the last scroll-state change and is compared in onDragEnd.
     */
    private int previewTotalWidth = 0;
    private int previewItemSize = 0;
    private int previewLayoutWidth = 0;
    private int previewMax = 0;

    private ScrollState lastScrollState = ScrollState.SCROLL_STATE_IDLE;
    private int lastPreviewX;

    public CropPreviewBar(Context context) {
        super(context);
        initView(context, null);
    }

    public CropPreviewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CropPreviewBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public CropPreviewBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        int halfEdgeSize = 20;
        if (null != attrs) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CropCoverBar);
            // Reads the same styled attribute that CropCoverBar uses for its cover height, then
            // halves it.
            halfEdgeSize = arr.getDimensionPixelSize(10, 20);
            arr.recycle();
        }
        halfEdgeSize = halfEdgeSize / 2;
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // Example: an attribute of 20 gives 10, so a 1080 px screen gives a layout width of 1070
        // and items of 178 (integer division) for six visible frames.
        previewLayoutWidth = screenWidth - halfEdgeSize;
        previewItemSize = previewLayoutWidth / VISIBLE_ITEM_COUNT;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, previewItemSize);
        lp.topMargin = halfEdgeSize;
        lp.rightMargin = halfEdgeSize;
        previewList = new HorizontalListView(context, attrs);
        previewList.setBackgroundColor(Color.BLACK);
        addView(previewList, lp);
        previewList.setOnScrollStateChangedListener(this);

        // The cover is half an edge taller than the list and starts at the top, so it overlaps the
        // list's top margin. The same attrs are passed to both children.
        LayoutParams clp = new LayoutParams(LayoutParams.MATCH_PARENT, previewItemSize + halfEdgeSize);
        cropCover = new CropCoverBar(context, attrs);
        addView(cropCover, clp);
        cropCover.setOnCropCoverBarListener(this);
    }

    @Override
    public void onScrollStateChanged(ScrollState scrollState) {
        int nextX = previewList.getNextX();
        int leftPosition = cropCover.getProgressX();
        // previewLeftPosition is the preview width left after the scroll offset. For example, a
        // total of 1068 with nextX 178 leaves 890.
        int previewLeftPosition = previewTotalWidth - nextX;
        Log.d(TAG, "onScrollStateChanged scrollState: " + scrollState + " mLastScrollState: " + lastScrollState
                + " nextX: " + nextX + " coverProgressX: " + leftPosition + " previewProgressX: " + previewLeftPosition);
        if (scrollState == ScrollState.SCROLL_STATE_IDLE || scrollState == ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
            // Keeps the cover's right-side boundary from extending past the end of the previews.
            if (previewLeftPosition < leftPosition) {
                cropCover.setProgressX(previewLeftPosition);
            }
        }
        if (trackListener != null) {
            if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                // An idle state following another idle state reports onCropStart. Only an idle
                // state after scrolling reports the settled start.
                if(lastScrollState == ScrollState.SCROLL_STATE_IDLE) {
                    trackListener.onCropStart();
                } else {
                    // Example: nextX 178, previewMax 6000, total width 1068 gives a start of 1000.
                    // The multiplication is done in long arithmetic.
                    int start = previewMax > 0 && previewTotalWidth > 0 ? (int) ((long) nextX * previewMax / previewTotalWidth) : 0;
                    trackListener.onTrackSettled(start);
                }
            }
        }
        lastPreviewX = previewLeftPosition;
        lastScrollState = scrollState;
    }

    @Override
    public void onDragStart(CropCoverBar bar) {
        if (trackListener != null) {
            trackListener.onCropStart();
        }
    }

    @Override
    public void onProgressChanged(CropCoverBar bar, int progress, int progressX, boolean byUser) {
        if (trackListener != null) {
            // Forwards every change, including programmatic ones from setProgress and setMin,
            // because byUser is not checked.
            trackListener.onCropChanged(progress);
        }
    }

    @Override
    public void onDragEnd(CropCoverBar bar) {
        int leftPosition = cropCover.getProgressX();
        if (leftPosition > lastPreviewX) {
            Log.d(TAG, "onProgressChanged nextX: " + previewList.getNextX() + " scrollX: " + previewList.getScrollX());
            // If the handle was dragged past the end of the previews, the list is scrolled so that
            // the remaining width equals the cover x.
            previewList.scrollTo(previewTotalWidth - leftPosition);
        }
        if (trackListener != null) {
            trackListener.onCropEnd(bar.getProgress());
        }
    }

    public int getEndPos() {
        return getStartPos() + cropCover.getProgress();
    }

    public int getPreviewItemSize() {
        return previewItemSize;
    }

    public int getPreviewLayoutWidth() {
        return previewLayoutWidth;
    }

    public int getProgress() {
        return cropCover.getProgress();
    }

    public int getProgressX() {
        return cropCover.getProgressX();
    }

    public int getStartPos() {
        // Uses the same mapping as onScrollStateChanged, multiplied in long to avoid int overflow.
        // It returns 0 until both the max and the preview count are set.
        return previewMax > 0 && previewTotalWidth > 0 ? (int) ((long) previewList.getNextX() * previewMax / previewTotalWidth) : 0;
    }

    public void setCropMax(int max) {
        cropCover.setMax(max);
    }

    public void setCropMin(int min) {
        cropCover.setMin(min);
    }

    public void setCropProgress(int progress) {
        cropCover.setProgress(progress);
    }

    public void setFlashProgress(int progress) {
        cropCover.setFlashProgress(progress);
    }

    public void setOnTrackListener(TrackListener l) {
        this.trackListener = l;
    }

    public void setPreviewCount(int count) {
        // For example, 6 previews at 178 px give a total width of 1068.
        previewTotalWidth = previewItemSize * count;
    }

    public void setPreviewListAdapter(ListAdapter adapter) {
        previewList.setAdapter(adapter);
    }

    public void setPreviewMax(int max) {
        this.previewMax = max;
    }

    public interface TrackListener {

        void onCropStart();

        void onTrackSettled(int start);

        void onCropChanged(int dragProgress);

        void onCropEnd(int progress);
    }
}
