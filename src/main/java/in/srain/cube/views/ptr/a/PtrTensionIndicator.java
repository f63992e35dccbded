/*
 * Replaces linear resistance with a pull measured from the press point. Downward pulls count half
 * the finger travel, grow linearly up to mOneHeight and then follow a flattening parabola, while
 * moves above the press point fall back to the base class. Release and refresh completion take a
 * snapshot of the offset and the drag ratio, so getOverDragPercent can keep scaling that ratio as
 * the offset changes. mOneHeight stays 0 until setHeaderHeight is called.
 */
package in.srain.cube.views.ptr.a;

/**
 * This applies a curved pull on top of PtrIndicator. The maximum mOneHeight is 4/5 of the height, and both getOffsetToRefresh() and getOffsetToKeepHeaderWhileLoading()
 * return mOneHeight, so setOffsetToKeepHeaderWhileLoading(int) has no effect here.
 */
public class PtrTensionIndicator extends PtrIndicator {
	/**
	 * Only half of the finger travel counts as pull.
	 */
	private float DRAG_RATE = 0.5f;
	private float mDownY;
	private float mCurrentDragPercent;
	private float mOneHeight = 0;

	/**
	 * -1 means no release has happened yet. getOverDragPercent then works the ratio out from the
	 * offset.
	 */
	private float mReleasePercent = -1;
	private int mReleasePos;

	private float mDownPos;

	@Override
	public void onPressDown(float x, float y) {
		super.onPressDown(x, y);
		// mDownY and mDownPos record the finger y and the offset at press. Pull is measured from them, so a
		// new drag continues from the current offset.
		this.mDownY = y;
		mDownPos = getCurrentPosY();
	}

	@Override
	public void onRelease() {
		super.onRelease();

		// On release, mReleasePos and mReleasePercent keep the offset and the ratio. getOverDragPercent() then scales that ratio by getCurrentPosY()/mReleasePos
		// while the offset changes.
		mReleasePos = getCurrentPosY();
		mReleasePercent = mCurrentDragPercent;
	}

	@Override
	public void onUIRefreshComplete() {
		// mReleasePos is updated first. If a release ratio already exists and there is no touch,
		// getOverDragPercent then multiplies it by a factor of 1, so the ratio is kept and only
		// the base for later scaling moves.
		mReleasePos = getCurrentPosY();
		mReleasePercent = getOverDragPercent();
	}

	@Override
	public void setHeaderHeight(int height) {
		super.setHeaderHeight(height);
		mOneHeight = height * 4f / 5f; //这里可以接着调整下拉最大可达高度
	}

	@Override
	protected void processOnMove(float x, float y, float dx, float dy) {
		//NOTE: 下拉动画用一条抛物线来处理
		if (y < mDownY) {
			super.processOnMove(x, y, dx, dy);
			return;
		}
		// For example, a header height of 250 gives mOneHeight = 200. A 300px drag from offset 0 gives a pullHeight of 150
		// and a ratio of 0.75.
		float pullHeight = (y - mDownY) * DRAG_RATE + mDownPos;
		float ratio = pullHeight / mOneHeight;
		// pullHeight can only be negative when the offset at press was negative. The vertical
		// delta is then set to zero.
		if (ratio < 0) {
			setOffset(dx, 0);
			return;
		}
		mCurrentDragPercent = ratio;
		float scale = Math.abs(ratio);
		// scale caps the linear part at one full mOneHeight.
		scale = Math.min(1, scale);
		// Beyond mOneHeight, x_ is clamped to [0,2], and y_ = x_/4 - (x_/4)^2 peaks at 0.25. The offset
		// therefore never exceeds 1.25 * mOneHeight, which is 250 for mOneHeight = 200.
		float x_ = Math.max(0, Math.min(pullHeight - mOneHeight, mOneHeight * 2) / mOneHeight);
		float y_ = (float) ((x_ / 4) - Math.pow(x_ / 4, 2));
		// y_ * 2 * mOneHeight / 2 equals y_ * mOneHeight. With mOneHeight 200 and pullHeight 300,
		// x_ is 0.5, y_ is 0.109375, and the sum 221.875 truncates to 221.
		int curvedOffset = (int) (y_ * 2 * mOneHeight / 2 + scale * mOneHeight);
		// The y value is stored as the difference from the current offset.
		setOffset(x, curvedOffset - getCurrentPosY());
	}

	private float offsetToTarget(float pullHeight) {
		float ratio = pullHeight / mOneHeight;
		mCurrentDragPercent = ratio;
		float scale = Math.abs(ratio);
		scale = Math.min(1, scale);
		float x_ = Math.max(0, Math.min(pullHeight - mOneHeight, mOneHeight * 2) / mOneHeight);
		float y_ = (float) ((x_ / 4) - Math.pow(x_ / 4, 2));
		float ratioOffset = y_ * 2 * mOneHeight / 2;
		int curvedOffset = (int) (scale * mOneHeight + ratioOffset);
		return 0;
	}

	@Override
	public int getOffsetToKeepHeaderWhileLoading() {
		return getOffsetToRefresh();
	}

	@Override
	public int getOffsetToRefresh() {
		// Truncated to an int: a height of 255 gives mOneHeight 204.0 and a threshold of 204.
		return (int) (mOneHeight);
	}

	/**
	 * 当前下拉比例
	 */
	public float getOverDragPercent() {
		// While pressed, this returns mCurrentDragPercent. Before any release, mReleasePercent is -1 and the ratio is getCurrentPosY()/getOffsetToKeepHeaderWhileLoading().
		return isUnderTouch() ? mCurrentDragPercent : (mReleasePercent <= 0) ?
				(1f * getCurrentPosY() / getOffsetToKeepHeaderWhileLoading()) : (mReleasePercent * getCurrentPosY() / mReleasePos);
	}

}
