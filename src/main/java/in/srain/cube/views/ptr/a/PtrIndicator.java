/*
 * Turns touch points into per-event offset deltas, read through getOffsetX and getOffsetY, and
 * keeps the current and previous vertical positions that setCurrentPos stores. The boolean queries
 * compare those two positions with the start position, the header height and the refresh
 * threshold, so each one can tell whether a boundary was crossed on the latest update. Subclasses
 * change the mapping from finger travel to offset by overriding processOnMove, and they hear of
 * each position change through onUpdatePos. A gesture runs onPressDown, then onMove calls, then
 * onRelease.
 */
package in.srain.cube.views.ptr.a;

import android.graphics.PointF;

/**
 * This tracks the pull offset: mCurrentPos is the current value and mLastPos the previous one. The threshold mOffsetToRefresh
 * equals mRatioOfHeaderHeightToRefresh times the height mHeaderHeight, and is recomputed whenever mHeaderHeight or mRatioOfHeaderHeightToRefresh changes.
 */
public class PtrIndicator {

    /**
     * Resting offset. The start-position checks all compare against it.
     */
    public final static int POS_START = 0;
    /**
     * Protected so that subclasses can read it. PtrTensionIndicator bypasses it by overriding
     * getOffsetToRefresh.
     */
    protected int mOffsetToRefresh = 0;
    /**
     * Last touch point seen by onPressDown or onMove. The next delta is measured from it.
     */
    private PointF mPtLastMove = new PointF();
    /**
     * Delta from the last processOnMove. The base class has already divided it by mResistance.
     */
    private float mOffsetY;
    private float mOffsetX;
    private int mCurrentPos = 0;
    private int mLastPos = 0;
    /**
     * Offset at the last onPressDown, compared by hasMovedAfterPressedDown.
     */
    private int mPressedPos = 0;
    private int mHeaderHeight;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private float mResistance = 1.7f;
    //是否在屏幕点击拖动的状态
    private boolean mIsUnderTouch = false;
    private int mOffsetToKeepHeaderWhileLoading = -1;
    /**
     * Offset saved by onUIRefreshComplete. It starts at 0, so before any completion
     * goDownCrossFinishPosition holds for every non-negative offset.
     */
    private int mRefreshCompleteY = 0;

    public PtrIndicator() {

    }

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    public float getResistance() {
        return mResistance;
    }

    public void setResistance(float resistance) {
        this.mResistance = resistance;
    }

    public void onRelease() {
        mIsUnderTouch = false;
    }

    public void onUIRefreshComplete() {
        mRefreshCompleteY = mCurrentPos;
    }

    public boolean goDownCrossFinishPosition() {
        return mCurrentPos >= mRefreshCompleteY;
    }

    protected void processOnMove(float x, float y, float dx, float dy) {
        // Vertical movement is divided by the resistance mResistance. With mResistance = 1.7, a 170px drag moves the
        // offset by 100px.
        setOffset(dx, dy / mResistance);
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
        // The result is truncated: mHeaderHeight = 200 and ratio 1.2 give 240.
        mOffsetToRefresh = (int) (mHeaderHeight * ratio);
    }

    public float getRatioOfHeaderToHeightRefresh() {
        return mRatioOfHeaderHeightToRefresh;
    }

    public int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    public void setOffsetToRefresh(int offset) {
        // The ratio is derived back from the offset, so a later setHeaderHeight keeps the same
        // proportion. An offset of 300 with mHeaderHeight 200 gives a ratio of 1.5.
        mRatioOfHeaderHeightToRefresh = offset * 1.0f / mHeaderHeight;
        mOffsetToRefresh = offset;
    }

    public void onPressDown(float x, float y) {
        mIsUnderTouch = true;
        // mPressedPos keeps the offset at press, so hasMovedAfterPressedDown() reports whether the offset changed since then.
        mPressedPos = mCurrentPos;
        mPtLastMove.set(x, y);
    }

    public final void onMove(float x, float y) {
        // Before the first move, mPtLastMove holds the press point, so onPressDown must run first
        // for the initial delta to make sense.
        float offsetX = x - mPtLastMove.x;
        float offsetY = y - mPtLastMove.y;
        processOnMove(x, y, offsetX, offsetY);
        // The last point is updated after each move, so dx and dy are per-event deltas rather than
        // distances from the press.
        mPtLastMove.set(x, y);
    }

    /**
     * Despite the parameter names, this stores the deltas handed in and not absolute positions.
     */
    protected void setOffset(float currentPosX, float currentPosY) {
        mOffsetX = currentPosX;
        mOffsetY = currentPosY;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public final void setCurrentPos(int currentPos) {
        // The previous value is saved before the overwrite, and the hook then receives both the
        // new and the old offset.
        this.mLastPos = this.mCurrentPos;
        this.mCurrentPos = currentPos;
        onUpdatePos(currentPos, this.mLastPos);
    }

    /**
     * Empty hook that runs after every setCurrentPos. mLastPos is already updated when it is
     * called.
     */
    protected void onUpdatePos(int currentPos, int lastPos) {

    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
        // The threshold is recomputed right away, so it never lags behind a new height.
        updateHeight();
    }

    protected void updateHeight() {
        // Overridable. Because setHeaderHeight calls it, a subclass can change how the threshold
        // follows the height.
        mOffsetToRefresh = (int) (mRatioOfHeaderHeightToRefresh * mHeaderHeight);
    }

    /**
     * Only the offsets and the height are copied. Ratio, resistance and threshold mOffsetToRefresh are left
     * unchanged.
     */
    public void convertFrom(PtrIndicator ptrSlider) {
        mCurrentPos = ptrSlider.mCurrentPos;
        mLastPos = ptrSlider.mLastPos;
        mHeaderHeight = ptrSlider.mHeaderHeight;
    }

    public boolean hasLeftStartPosition() {
        return mCurrentPos > POS_START;
    }

    public boolean willOverTop(int to) {
        // Checks only the sign of a target offset, since anything above the start position is
        // negative.
        return to < 0;
    }

    public boolean hasJustLeftStartPosition() {
        // True only on an update from exactly 0 to a positive offset. On later updates mLastPos is
        // no longer 0.
        return mLastPos == POS_START && hasLeftStartPosition();
    }

    public boolean hasJustBackToStartPosition() {
        // True on the update that lands on 0 from any other offset.
        return mLastPos != POS_START && isInStartPosition();
    }

    public boolean isOverOffsetToRefresh() {
        // Goes through the getter, so a subclass that overrides getOffsetToRefresh changes this
        // check too.
        return mCurrentPos >= getOffsetToRefresh();
    }

    public boolean hasMovedAfterPressedDown() {
        // A press and release without any offset change leaves this false.
        return mCurrentPos != mPressedPos;
    }

    public boolean isInStartPosition() {
        return mCurrentPos == POS_START;
    }

    public boolean crossRefreshLineFromTopToBottom() {
        // This is true only on the single update that crosses the threshold upward.
        return mLastPos < getOffsetToRefresh() && mCurrentPos >= getOffsetToRefresh();
    }

    public boolean hasJustReachedHeaderHeightFromTopToBottom() {
        // With height 200, an update from 190 to 205 gives true, and the next update from 205
        // gives false.
        return mLastPos < mHeaderHeight && mCurrentPos >= mHeaderHeight;
    }

    public boolean isOverOffsetToKeepHeaderWhileLoading() {
        // Strictly greater, while isOverOffsetToRefresh also accepts equality.
        return mCurrentPos > getOffsetToKeepHeaderWhileLoading();
    }

    public void setOffsetToKeepHeaderWhileLoading(int offset) {
        mOffsetToKeepHeaderWhileLoading = offset;
    }

    /**
     * Passing a negative value to setOffsetToKeepHeaderWhileLoading(int) restores the header-height default.
     */
    public int getOffsetToKeepHeaderWhileLoading() {
    	// 刷新的时候保持顶部的高度，有自定义的定义，如果没定义的话，按正常headerView的高度来
        return (mOffsetToKeepHeaderWhileLoading >= 0) ? mOffsetToKeepHeaderWhileLoading : mHeaderHeight;
    }

    public boolean isAlreadyHere(int offset) {
        return mCurrentPos == offset;
    }

    public float getLastPercent() {
        // A zero height returns 0 instead of dividing. For example, mLastPos = 150 and mHeaderHeight = 200 give 0.75.
        return mHeaderHeight == 0 ? 0 : mLastPos * 1.0f / mHeaderHeight;

    }

    public float getCurrentPercent() {
        // The result can exceed 1 once the pull passes the header height. An offset of 300 over a
        // height of 200 gives 1.5.
        return mHeaderHeight == 0 ? 0 : mCurrentPos * 1.0f / mHeaderHeight;
    }
}
