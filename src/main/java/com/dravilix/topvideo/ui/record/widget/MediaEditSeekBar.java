/*
 * Shows a horizontally scrolling strip of video thumbnails with a fixed cursor at the view's
 * center, mapping the scroll offset to a time position between a start and an end, and paints
 * editing elements as bars over the strip. Each RecyclerView scroll recomputes mScrollOffset and
 * calls updateLayout, which converts times to pixels at mTotalThumbnailWidth per mDuration, places
 * element rects, handles and cursor, notifies listeners and invalidates so draw can paint them.
 * Half-width header and footer spacers let both ends of the strip reach the center cursor. While
 * an element is being edited, presses on its handles are intercepted and turned into moves
 * (fixed-duration elements) or resizes, clamped to bounds from computeDragBounds. Positions mean
 * nothing until setDuration is called, and setEditElements must run before elements are added,
 * removed or edited.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.player.core.edit.model.MediaEditElement;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.record.model.ThumbnailItem;
import com.dravilix.topvideo.ui.series.adapter.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as a global layout listener so the spacer views can be sized from the view's
 * width once the first layout has run.
 */
public class MediaEditSeekBar extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public final static String TAG = "MediaEditSeekBar";

    /**
     * Extra horizontal pixels accepted on each side of a handle when hit testing; the vertical
     * test uses the handle rect exactly.
     */
    private final static int TOUCH_SLOP = 20;
    /**
     * At least this many thumbnails are shown; longer durations get one thumbnail per
     * MILLIS_PER_THUMBNAIL, rounded up.
     */
    private final static int DEFAULT_THUMBNAIL_COUNT = 6;
    private final static int MILLIS_PER_THUMBNAIL = 3000;
    /**
     * Sentinel for mEditingIndex and mNewlyAddedIndex; it equals what indexOf returns for an
     * element not in the list.
     */
    private final static int NO_INDEX = -1;

    /**
     * Handle a drag started on; hitTestThumb returns Left, Right or null.
     */
    private enum Thumb {
        Left, Right, Whole
    }

    /**
     * Indexed in parallel with mElementRects, so every add or remove must touch both lists at the
     * same index; null until setEditElements.
     */
    private List<MediaEditElement> mEditElements;

    /**
     * Screen rects of the elements, rewritten on every updateLayout call.
     */
    private List<Rect> mElementRects;
    private Rect mLeftThumbRect;
    private Rect mRightThumbRect;
    private Rect mCursorRect;
    private Rect mTopBorderRect;
    private Rect mBottomBorderRect;

    // 视频编辑元素颜色
    private Paint mNormalPaint;
    private Paint mNewlyAddedPaint;
    private Paint mBoundaryPaint;

    private Drawable mLeftThumbDrawable;
    private Drawable mRightThumbDrawable;
    private Drawable mCursorDrawable;

    /**
     * Intrinsic drawable sizes; they stay 0 when the matching drawable attribute is absent.
     */
    private int mLeftThumbWidth;
    private int mRightThumbWidth;
    private int mCursorWidth;
    private int mLeftThumbHeight;
    private int mRightThumbHeight;
    private int mCursorHeight;
    private int mBorderHeight;

    /**
     * Handle drawables are shifted by half this inset toward the element when drawn: the left one
     * right, the right one left.
     */
    private int mHandleHorizontalInset;
    private int mHandleVerticalInset;
    /**
     * Gap between the boundary bars and the top and bottom of the left handle.
     */
    private int mBorderInset;

    /**
     * True from a handle press in onInterceptTouchEvent until the matching up or cancel in
     * onTouchEvent.
     */
    private boolean mIsDragging;
    /**
     * computeDragBounds keeps the current bounds when asked again for this element, so bounds are
     * computed once per element between switches.
     */
    private MediaEditElement mLastDraggedElement;
    private boolean mNewlyAddedPreviewing;
    private int mNewlyAddedIndex = NO_INDEX;
    private Thumb mPressedThumb;
    /**
     * Side length in pixels of each square thumbnail cell and height of the RecyclerView; 100 when
     * no attributes are given.
     */
    private int mThumbnailSize = 100;
    private int mActivePointerId;
    private float mLastTouchX;

    private PositionChangeListener mPositionListener;
    private OverElementListener mOverElementListener;

    /**
     * Time values in the same units as element startPos and endPos and as MILLIS_PER_THUMBNAIL;
     * mDuration is mEndPosition minus mStartPosition.
     */
    private int mDuration;
    private int mStartPosition;
    private int mEndPosition;
    private int mMinStartPos;
    private int mMaxEndPos;
    private int mCurrentPosition;
    /**
     * Pixel width of all thumbnails together; with mDuration it is the scale for every
     * time-to-pixel conversion.
     */
    private int mTotalThumbnailWidth;

    /** 缩略图列表 */
    private List<ThumbnailItem> mThumbnails = new ArrayList<>();
    private ThumbnailAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Pixels the strip has scrolled past the head spacer, which equals the distance in pixels from
     * the strip's start to the center cursor.
     */
    private int mScrollOffset;
    /**
     * Set for the whole gesture in dispatchTouchEvent, whichever child ends up consuming it.
     */
    private boolean mIsTouching;
    /**
     * While true, updateLayout does not report positions, so scrolls caused by seekTo are not
     * echoed back to the position listener.
     */
    private boolean mIsSeekingProgrammatically;
    
    private int mEditingIndex = NO_INDEX;

    public MediaEditSeekBar(Context context) {
        this(context, null);
    }

    public MediaEditSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaEditSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        int whiteColor = 0;
        int yellowColor = 0;
        int orangeColor = 0;
        // ViewGroups skip their own draw pass by default; without this the overridden draw would
        // not paint bars, handles or cursor.
        this.setWillNotDraw(false);
        if (attrs != null) {
            // Values are read by index from this styleable; colors stay 0, fully transparent, when
            // attrs is null or an attribute is missing.
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MediaEditSeekBar);
            mThumbnailSize = styledAttributes.getDimensionPixelSize(7, 100);
            mBorderHeight   = styledAttributes.getDimensionPixelSize(6, 10);
            mLeftThumbDrawable = styledAttributes.getDrawable(0);
            if (mLeftThumbDrawable != null) {
                mLeftThumbWidth  = mLeftThumbDrawable.getIntrinsicWidth();
                mLeftThumbHeight = mLeftThumbDrawable.getIntrinsicHeight();
            }
            mRightThumbDrawable = styledAttributes.getDrawable(1);
            if (mRightThumbDrawable != null) {
                mRightThumbWidth  = mRightThumbDrawable.getIntrinsicWidth();
                mRightThumbHeight = mRightThumbDrawable.getIntrinsicHeight();
            }
            mCursorDrawable = styledAttributes.getDrawable(2);
            if (mCursorDrawable != null) {
                mCursorWidth  = mCursorDrawable.getIntrinsicWidth();
                mCursorHeight = mCursorDrawable.getIntrinsicHeight();
            }
            whiteColor  = styledAttributes.getColor(3, whiteColor);
            yellowColor = styledAttributes.getColor(4, yellowColor);
            orangeColor = styledAttributes.getColor(5, orangeColor);
            // Hands the TypedArray back to the framework; it must not be used after this.
            styledAttributes.recycle();
        }
        
        // 视频编辑元素颜色
        mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNormalPaint.setColor(whiteColor);
        mNewlyAddedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNewlyAddedPaint.setColor(yellowColor);
        mBoundaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBoundaryPaint.setColor(orangeColor);
        
        // 初始化矩形
        mCursorRect = new Rect();
        mLeftThumbRect = new Rect();
        mRightThumbRect = new Rect();
        mTopBorderRect = new Rect();
        mBottomBorderRect = new Rect();
        
        // 控制误差
        mHandleHorizontalInset = DisplayUtils.dipToPx(getContext(), 2.0f);
        mHandleVerticalInset = 0;
        mBorderInset = DisplayUtils.dipToPx(getContext(), 1.5f);
        
        // Must run after mThumbnailSize is read, since the RecyclerView's height and cell size
        // come from it.
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Full width, thumbnail height and vertically centered, so the strip sits in the middle
        // when onMeasure makes the view taller for the cursor.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mThumbnailSize);
        layoutParams.addRule(CENTER_VERTICAL);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.addOnScrollListener(scrollListener);
        addView(mRecyclerView, layoutParams);

        mAdapter = new ThumbnailAdapter(getContext());
        mAdapter.setThumbnailSize(mThumbnailSize);
        // The adapter is given mThumbnails; setDuration appends to that list and setThumbnail
        // fills its bitmaps before notifying the adapter.
        mAdapter.setItems(mThumbnails);
        mRecyclerView.setAdapter(mAdapter);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The offset is rebuilt from the visible children rather than by summing dx, so it
            // stays consistent with the layout after data changes.
            mScrollOffset = getScrolledDistance();
            updateLayout();
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Width is not known until layout, so spacer creation is postponed to the first global
        // layout callback.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // A spacer half the view's width lets the first thumbnail's left edge scroll to the center
        // cursor; with a width of 1080 px each spacer is 540 px.
        View headFooterView = new View(getContext());
        ViewGroup.LayoutParams headFooterLayout = new ViewGroup.LayoutParams(getWidth() / 2, mThumbnailSize);
        headFooterView.setLayoutParams(headFooterLayout);
        mAdapter.addHeader(headFooterView, null);

        View tailFooterView = new View(getContext());
        ViewGroup.LayoutParams tailFooterLayout = new ViewGroup.LayoutParams(getWidth() / 2, mThumbnailSize);
        tailFooterView.setLayoutParams(tailFooterLayout);
        mAdapter.addFooter(tailFooterView, null);

        mAdapter.notifyDataSetChanged();
        // Removed straight away so the spacers are added only once, not on every later layout
        // pass.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    public int getThumbnailSize() {
        return mThumbnailSize;
    }

    /**
     * Returns the thumbnail count: a duration of 10000 gives the minimum 6 (600 px at size 100),
     * while 40000 gives ceil(13.33) = 14, so 1400 px.
     */
    public int setDuration(int startPosition, int endPosition) {
        mDuration = endPosition - startPosition;
        mCurrentPosition = startPosition;
        mStartPosition = startPosition;
        mEndPosition = endPosition;
        int thumbnailCount = DEFAULT_THUMBNAIL_COUNT;
        // The comparison is strict, so a duration of exactly 18000 still gives 6 thumbnails.
        if (mDuration > MILLIS_PER_THUMBNAIL * DEFAULT_THUMBNAIL_COUNT) {
            thumbnailCount = (int) Math.ceil(mDuration / (double) MILLIS_PER_THUMBNAIL);
        }
        mTotalThumbnailWidth = thumbnailCount * mThumbnailSize;
        
        Log.d(TAG, "setDuration startPos:" + startPosition + ",endPos:" + endPosition + "thumbnailCount:" + thumbnailCount);
        // Appends empty items; bitmaps arrive later through setThumbnail.
        for (int i = 0; i < thumbnailCount; i++) {
            ThumbnailItem item = new ThumbnailItem();
            mThumbnails.add(item);
        }
        return thumbnailCount;
    }

    /**
     * 当前进度位置变化监听器（滑动或播放时）
     */
    public void setOnCurrentPositionChangeListener(PositionChangeListener listener) {
        mPositionListener = listener;
    }

    /**
     * 当前进度位置是否处于某个编辑元素之上
     */
    public void setOnCurrentOverElementListener(OverElementListener listener) {
        mOverElementListener = listener;
    }

    public void setNewlyAddedPreviewing(boolean previewing) {
        mNewlyAddedPreviewing = previewing;
    }

    /**
     * Bounds from the last computeDragBounds run; with no neighbours they equal the full start and
     * end positions.
     */
    public int getMinStartPos() {
        return mMinStartPos;
    }

    public int getMaxEndPos() {
        return mMaxEndPos;
    }

    /**
     * 定位进度位置（播放时），触摸过程中忽略
     */
    public void seekTo(int position) {
        // User touches take priority, and clearing the flag lets the scrolls they cause report
        // positions again.
        if (mIsTouching) {
        	mIsSeekingProgrammatically = false;
            return;
        }
        mIsSeekingProgrammatically = true;
        mCurrentPosition = position;
        // Time to pixels, with long math so the product cannot overflow int: start 0, duration
        // 10000, total width 600 and position 5000 give 300; scrollBy moves by the difference from
        // the current offset, and the scroll callback then runs updateLayout.
        int scrollX = (int) ((long) (mCurrentPosition - mStartPosition) * mTotalThumbnailWidth / mDuration);
        mRecyclerView.scrollBy(scrollX - mScrollOffset, 0);
    }

    /**
     * 设置已存在的编辑元素集合
     */
    public void setEditElements(ArrayList<MediaEditElement> elements) {
        // Copies the list and makes one empty rect per element; updateLayout fills the rects in.
        mEditElements = new ArrayList<MediaEditElement>(elements);
        mElementRects = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            mElementRects.add(new Rect());
        }
    }

    /**
     * 添加编辑元素（新编辑的）
     */
    public void addEditElement(MediaEditElement element) {
        // The size before the add is the index the new element will take; its bounds are computed
        // first, and the loop skips the element itself by identity anyway.
        mNewlyAddedIndex = mEditElements.size();
        computeDragBounds(element);
        mEditElements.add(element);
        mElementRects.add(new Rect());
    }

    /**
     * 删除编辑元素（旧的）
     */
    public void removeEditElement(MediaEditElement element) {
        // The index is looked up before removal so the rect at the same index can be removed to
        // keep both lists aligned.
        int removedIndex = mEditElements.indexOf(element);
        mEditElements.remove(element);
        mElementRects.remove(removedIndex);
    }
    
    /**
     * Recomputes rects and cursor after callers change element positions or flags without
     * scrolling.
     */
    public void refresh() {
    	updateLayout();
    }


    /**
     * 开始编辑指定的元素
     */
    public void startEditing(MediaEditElement element) {
        // indexOf yields -1 for an unknown element, which equals NO_INDEX, so isEditing then stays
        // false.
        mEditingIndex = mEditElements.indexOf(element);
        computeDragBounds(element);
        updateLayout();
    }

    /**
     * Only fixed-duration, non-overlapping elements are bounded by their neighbours; others may
     * span the whole range. Example with range 0 to 30000, A at 2000–5000, B at 12000–15000 and C
     * at 7000–10000: for C, A's end gives min 5000 and B's start gives max 12000.
     */
    private void computeDragBounds(MediaEditElement element) {
        if (element == null) return;
        // Skipped for the element last dragged, so the bounds stay fixed while one element is
        // dragged repeatedly.
        if (element != mLastDraggedElement) {
            mMinStartPos = mStartPosition;
            mMaxEndPos = mEndPosition;
            mLastDraggedElement = null;
            if (element.isFixedDuration && !element.isOverlapping) {
                for (MediaEditElement e : mEditElements) {
                    if (element == e) continue;
                    // The >= test against the running bound keeps the nearest left neighbour
                    // whatever the list order; the right-side test mirrors it with <=.
                    if ((e.endPos <= element.startPos) && (e.endPos >= mMinStartPos)) {
                        mMinStartPos = e.endPos;
                    }
                    if ((e.startPos > element.startPos) && (e.startPos >= element.endPos) && (e.startPos <= mMaxEndPos)) {
                        mMaxEndPos = e.startPos;
                    }
                }
            }
        }
    }

    /**
     * Only valid while isEditing is true, since a NO_INDEX lookup would throw.
     */
    public MediaEditElement getEditingElement() {
        return mEditElements.get(mEditingIndex);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }
    
    public void clearEditing() {
    	mEditingIndex = NO_INDEX;
    }

    public boolean isEditing() {
    	return mEditingIndex != NO_INDEX;
    }

    public boolean hasDuration() {
        return mDuration > 0;
    }

    /**
     * Position 0 puts the same bitmap in every item as a placeholder; any other position replaces
     * just that item and must be below the thumbnail count.
     */
    public void setThumbnail(int position, Bitmap bitmap) {
        if (position == 0) {
            for (ThumbnailItem item : mThumbnails) {
                item.bitmap = bitmap;
            }
        } else {
            mThumbnails.get(position).bitmap = bitmap;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is not masked, so secondary-pointer down and up events fall to default and
        // leave mIsTouching unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	mIsSeekingProgrammatically = false;
                mIsTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                mIsTouching = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles are hit tested only while an element is being edited; otherwise every touch goes to
     * the RecyclerView for scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if (!isEditing()) {
    		return super.onInterceptTouchEvent(ev);
    	}
    	
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first pointer's id is stored so later moves read the same finger through
                // findPointerIndex.
                mActivePointerId = ev.getPointerId(0);
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                mLastTouchX = ev.getX(pointerIndex);
                float x = mLastTouchX;
                float y = ev.getY(pointerIndex);
                mPressedThumb = hitTestThumb(x, y);
                Log.d(TAG, "mPressedThumb=" + mPressedThumb);
                // Returning true on down sends this down and the rest of the gesture to
                // onTouchEvent, whose down branch claims it because mIsDragging is set.
                if (mPressedThumb != null) {
                    mIsDragging = true;
                    // With mLastTouchX just set to x, this first drag moves by zero pixels but
                    // records the element as last dragged and refreshes the layout.
                    dragThumb(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The left handle is tested first, so where the widened areas overlap a press counts as Left.
     */
    private Thumb hitTestThumb(float x, float y) {
        if ((x >= (mLeftThumbRect.left - TOUCH_SLOP)) && (x <= (mLeftThumbRect.right + TOUCH_SLOP)) && (y >= mLeftThumbRect.top) && (y <= mLeftThumbRect.bottom)) {
            return Thumb.Left;
        }

        if ((x >= (mRightThumbRect.left - TOUCH_SLOP)) && (x <= (mRightThumbRect.right + TOUCH_SLOP)) && (y >= mRightThumbRect.top) && (y <= mRightThumbRect.bottom)) {
            return Thumb.Right;
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returns true only when a handle drag has started, so plain taps are not consumed
                // here.
                return mIsDragging;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    // Applies the final movement, then recenters on the handle; mPressedThumb is
                    // cleared afterwards because scrollToThumb reads it.
                    dragThumb(ev);
                    mIsDragging = false;
                    scrollToThumb();
                    mPressedThumb = null;
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    dragThumb(ev);
                    return true;
                }
                break;

            default:
                return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    private void dragThumb(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        // Returns if the tracked pointer is missing from this event.
        if (pointerIndex == -1) return;

        float x = ev.getX(pointerIndex);
        if (mPressedThumb != null || isEditing()) {
            MediaEditElement element = mEditElements.get(mEditingIndex);
            if (element.isFixedDuration) {
                // The pixel change since the last event is truncated to int, and fixed-duration
                // elements move as a whole while others resize one edge.
                moveElement(mMinStartPos, mMaxEndPos, (int) (x - mLastTouchX), element);
            } else {
                resizeElement(mMinStartPos, mMaxEndPos, (int) (x - mLastTouchX), element);
            }
            // Updating the anchor makes each event apply only its own increment.
            mLastTouchX = x;
            updateLayout();
            mLastDraggedElement = element;
        }
    }

    private void moveElement(int minStartPos, int maxEndPos, int offset, MediaEditElement element) {
        // Pixels to time with integer division: 10 px at duration 10000 over 600 px gives 166. The
        // duration is kept and the element clamped inside minStartPos and maxEndPos.
        int startPos = element.startPos + offset * mDuration / mTotalThumbnailWidth;
        int duration = element.endPos - element.startPos;
        if (startPos <= minStartPos) {
            element.startPos = minStartPos;
            element.endPos = minStartPos + duration;
        } else {
            int endPos = startPos + duration;
            if (endPos >= maxEndPos) {
                element.endPos = maxEndPos;
                element.startPos = maxEndPos - duration;
            } else {
                element.startPos = startPos;
                element.endPos = endPos;
            }
        }
    }

    /**
     * Moves only the pressed edge; the left edge is clamped between minStartPos and endPos minus
     * minDuration, the right between startPos plus minDuration and maxEndPos.
     */
    private void resizeElement(int minStartPos, int maxEndPos, int offset, MediaEditElement element) {
        if (mPressedThumb == Thumb.Left) {
            int startPos = element.startPos + offset * mDuration / mTotalThumbnailWidth;
            if (startPos <= minStartPos) {
                element.startPos = minStartPos;
            } else if (startPos >= element.endPos - element.minDuration) {
            	 element.startPos = element.endPos - element.minDuration;
            } else {
            	element.startPos = startPos;
            }
        } else if (mPressedThumb == Thumb.Right) {
            int endPos = element.endPos + offset * mDuration / mTotalThumbnailWidth;
            if (endPos >= maxEndPos) {
                element.endPos = maxEndPos;
            } else if (endPos <= element.minDuration + element.startPos) {
            	element.endPos = element.minDuration + element.startPos;
            } else {
            	element.endPos = endPos;
            }
        }
    }

    /**
     * Scrolls so the handle's inner edge, which equals the element's edge, lands at the center
     * cursor; any press other than Right uses the left handle.
     */
    private void scrollToThumb() {
        int scrollX = 0;
        if (mPressedThumb == Thumb.Right) {
            scrollX = mRightThumbRect.left;
        } else {
            scrollX = mLeftThumbRect.right;
        }
        Log.d(TAG, "scrollThumbnail scrollX:" + scrollX);
        mRecyclerView.scrollBy(scrollX - getWidth() / 2, 0);
    }

    /**
     * With the head spacer still visible the offset is how far it has scrolled off. Otherwise the
     * first visible cell at position p ends at getWidth()/2 + p*size in content: width 1080, size
     * 100, p 3 and right edge at 40 give 540 + 300 − 40 = 800. Every cell must share the first
     * one's width.
     */
    private int getScrolledDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            View firstView = mRecyclerView.getChildAt(0);
            return firstView.getWidth() - layoutManager.getDecoratedRight(firstView);
        } else {
            View firstView = mRecyclerView.getChildAt(0);
            int firstPosition = layoutManager.getPosition(firstView);
            int firstWidth = firstView.getWidth();
            int firstLeft = layoutManager.getDecoratedRight(firstView);
            return getWidth() / 2 + (firstPosition * firstWidth) - firstLeft;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the cursor is taller than a thumbnail the view is forced to exactly the cursor's
        // height so the cursor is not clipped.
        heightMeasureSpec = mThumbnailSize < mCursorHeight ? MeasureSpec.makeMeasureSpec(mCursorHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super puts everything here on top of the thumbnails: bars, then handles
        // and boundaries, then the cursor last.
        super.draw(canvas);

        // 画编辑元素条
        for (int i = 0; mElementRects != null && i < mElementRects.size(); i++) {
            Rect rect = mElementRects.get(i);
            // The newly added element gets its own color only while previewing is switched on.
            if (mNewlyAddedPreviewing && (i == mNewlyAddedIndex)) {
                canvas.drawRect(rect, mNewlyAddedPaint);
            } else {
                canvas.drawRect(rect, mNormalPaint);
            }
        }

        if (isEditing()) {
            // 画左手柄
            if (mLeftThumbDrawable != null) {
                mLeftThumbDrawable.setBounds(mLeftThumbRect.left + mHandleHorizontalInset/2,
                                             mLeftThumbRect.top - mHandleVerticalInset/2,
                                             mLeftThumbRect.right + mHandleHorizontalInset/2,
                                             mLeftThumbRect.bottom + mHandleVerticalInset/2);
                mLeftThumbDrawable.draw(canvas);
            }

            // 画右手柄
            if (mRightThumbDrawable != null) {
                mRightThumbDrawable.setBounds(mRightThumbRect.left - mHandleHorizontalInset/2,
                                              mRightThumbRect.top - mHandleVerticalInset/2,
                                              mRightThumbRect.right - mHandleHorizontalInset/2,
                                              mRightThumbRect.bottom + mHandleVerticalInset/2);
                mRightThumbDrawable.draw(canvas);
            }

            // 画上下边界
            MediaEditElement element = getEditingElement();
            // Boundary bars appear only for fixed-duration, non-overlapping elements, the same
            // case in which computeDragBounds uses neighbours.
            if (!element.isOverlapping && element.isFixedDuration) {
                if (mBoundaryPaint != null) {
                    canvas.drawRect(mTopBorderRect, mBoundaryPaint);
                    canvas.drawRect(mBottomBorderRect, mBoundaryPaint);
                }
            }
        }

        // 画进度指示器
        if (mCursorDrawable != null) {
            mCursorDrawable.setBounds(mCursorRect);
            mCursorDrawable.draw(canvas);
        }
    }

    private void updateLayout() {
    	// Nothing can be mapped before setDuration, and the divisions below need a nonzero
    	// duration.
    	if (mDuration <= 0) return;
    	
        int width  = getWidth();
        int height = getHeight();
        
        // 计算指示器的位置
        if (!isEditing() || !mIsDragging) {
            mCursorRect.left = width/2 - mCursorWidth/2;
            mCursorRect.right = width/2 + mCursorWidth/2;
            mCurrentPosition = (int) ((long) mScrollOffset * mDuration / mTotalThumbnailWidth) + mStartPosition;
        }

        // 左右边界
        Rect editingRect = null;
        MediaEditElement currentOverElement = null;
        for (int i = 0; (mEditElements != null) && (i < mEditElements.size()); i++) {
            MediaEditElement element = mEditElements.get(i);
            int relStartPos = element.startPos - mStartPosition;
            int relEndPos = element.endPos - mStartPosition;
            // Time to screen x is the relative time times the pixel scale, plus the center, minus
            // the scroll: at offset 300 and width 1080, an element starting at 5000 has its left
            // edge at 300 + 540 − 300 = 540, under the cursor.
            int rectLeft = (int) ((long) relStartPos * mTotalThumbnailWidth / mDuration) + width/2 - mScrollOffset;
            int rectRight = (int) ((long) relEndPos * mTotalThumbnailWidth / mDuration) + width/2 - mScrollOffset;
            Rect rect = mElementRects.get(i);
            rect.left = rectLeft;
            rect.right = rectRight;
            
            // Bars span the RecyclerView's own top and bottom, so they cover the thumbnails
            // exactly.
            rect.top = mRecyclerView.getTop();
            rect.bottom = mRecyclerView.getBottom();
            if ((mEditingIndex != NO_INDEX) && (i == mEditingIndex)) {            // 正在编辑的元素
                editingRect = rect;
                
                // Handles sit outside the element rect, the left one ending and the right one
                // starting at the element's edges, and are centered vertically.
                mLeftThumbRect.left = rectLeft - mLeftThumbWidth;
                mLeftThumbRect.right = mLeftThumbRect.left + mLeftThumbWidth;
                mLeftThumbRect.top = height/2 - mLeftThumbHeight/2;
                mLeftThumbRect.bottom = mLeftThumbRect.top + mLeftThumbHeight;
                mRightThumbRect.right = rectRight + mRightThumbWidth;
                mRightThumbRect.left = mRightThumbRect.right - mRightThumbWidth;
                mRightThumbRect.top = height / 2 - mRightThumbHeight / 2;
                mRightThumbRect.bottom = mRightThumbRect.top + mRightThumbHeight;
                // Top and bottom boundary bars run between the handles' inner edges.
                mTopBorderRect.left = mLeftThumbRect.right;
                mTopBorderRect.right = mRightThumbRect.left;
                mTopBorderRect.top = mLeftThumbRect.top + mBorderInset;
                mTopBorderRect.bottom = mTopBorderRect.top + mBorderHeight;
                mBottomBorderRect.left = mLeftThumbRect.right;
                mBottomBorderRect.right = mRightThumbRect.left;
                mBottomBorderRect.bottom = mLeftThumbRect.bottom - mBorderInset;
                mBottomBorderRect.top = mBottomBorderRect.bottom - mBorderHeight;
            }
            // Both ends are inclusive, and when several elements contain the position the last one
            // in the list wins.
            if ((element.startPos <= mCurrentPosition) && (element.endPos >= mCurrentPosition)) {
                currentOverElement = element;
            }
        }

        // 指示器位置跟随正在滑动的编辑元素
        if (isEditing() && mIsDragging && editingRect != null) {
            if (mPressedThumb == Thumb.Left) {
                mCursorRect.left = editingRect.left - mCursorWidth/2;
                mCursorRect.right = mCursorRect.left + mCursorWidth;
                mCurrentPosition = (int) ((long) (editingRect.left + mScrollOffset - width/2) * mDuration / mTotalThumbnailWidth) + mStartPosition;
            } else if (mPressedThumb == Thumb.Right) {
                mCursorRect.left = editingRect.right - mCursorWidth/2;
                mCursorRect.right = mCursorRect.left + mCursorWidth;
                mCurrentPosition = (int) ((long) (editingRect.right + mScrollOffset - width/2) * mDuration / mTotalThumbnailWidth) + mStartPosition;
            }
        }

        // 采用居中算法
        mCursorRect.top = height/2 - mCursorHeight/2;
        mCursorRect.bottom = height/2 + mCursorHeight/2;

        // Position reports are suppressed after seekTo until the next touch.
        if (!mIsSeekingProgrammatically && (mPositionListener != null)) {
            // 通知当前指示器的进度
            mPositionListener.onPositionChanged(mCurrentPosition);
        }

        // Reported only when not editing, passing null when no element contains the position.
        if ((mOverElementListener != null) && !isEditing()) {
            // 通知当前进度位置处于哪个编辑元素之上
            mOverElementListener.onOverElement(currentOverElement);
        }
        
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Bitmaps are recycled only if not already recycled, which matters because setThumbnail(0)
        // puts one bitmap in every item.
        super.onDetachedFromWindow();
        if (mAdapter != null) {
            List<ThumbnailItem> mThumbArr = mAdapter.getItems();
            if (mThumbArr != null) {
                for (int i = 0; i < mThumbArr.size(); i++) {
                    ThumbnailItem item = mThumbArr.get(i);
                    if (item.bitmap != null && !item.bitmap.isRecycled()) {
                        item.bitmap.recycle();
                    }
                }
            }
        }
    }

    public interface PositionChangeListener {
        public void onPositionChanged(int currentPosition);
    }

    public interface OverElementListener {
        public void onOverElement(MediaEditElement element);
    }

    private static class ThumbnailViewHolder extends ViewHolder {
    	
    	public RotateImageView thumbnailImage;

        @Override
        public void bind(Object object) {
        	bindItem((ThumbnailItem) object);
        }

        public ThumbnailViewHolder(Context context, View v) {
            super(context, v);
        }
        
        @Override
        public void initView(View v) {
        	super.initView(v);
            // Assumes the item view is a RotateImageView, as onCreateItemHolder creates.
            thumbnailImage = (RotateImageView) v;
        }
        
        public void bindItem(ThumbnailItem item) {
        	super.bind(item);
        	if (item.bitmap != null) {
        		thumbnailImage.setImageBitmap(item.bitmap);
            } else {
            	// A plain color resource is shown until a bitmap for this slot is set.
            	thumbnailImage.setImageResource(R.color.yf_window_bg_black);
            }
        }

    }

    /**
     * Size and rotation are read only when a cell is created, so they must be set before the cells
     * are laid out.
     */
    private static class ThumbnailAdapter extends BaseRecyclerViewAdapter<ThumbnailItem> {

        private int thumbnailSize = 0;
        private int rotateAngle = 0;
        
        public ThumbnailAdapter(Context context){
            super(context);
        }
        
        public void setThumbnailSize(int size){
        	this.thumbnailSize = size;
        }

        public void setRotateAngle(int angle) {
        	this.rotateAngle = angle;
        }

        @Override
        public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            RotateImageView thumbnailImage = new RotateImageView(context);
            // Cells are square, matching the mTotalThumbnailWidth computation in setDuration.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(thumbnailSize, thumbnailSize);
            thumbnailImage.setLayoutParams(params);
            thumbnailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumbnailImage.setRotateAngle(this.rotateAngle);
            return new ThumbnailViewHolder(context, thumbnailImage);
        }
        
    }

}
