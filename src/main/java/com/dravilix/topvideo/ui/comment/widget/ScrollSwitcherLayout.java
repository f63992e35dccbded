/*
 * Watches vertical drags in its intercept step and reports them to a listener as swipe down or
 * swipe up to resize the video. Which direction is accepted depends on the size state and the
 * list-at-top flag, both set by the owner, and FREEZE blocks both. With no listener set, touches
 * pass through as in a plain RelativeLayout.
 */
package com.dravilix.topvideo.ui.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.ui.comment.VideoSizeState;

/**
 * 上下滑动切换视频尺寸控制
 */
public class ScrollSwitcherLayout extends RelativeLayout {

	private final static String TAG = "ScrollSwitcherLayout";
	/**
	 * Touch-down coordinates; every later move delta is measured from them.
	 */
	private float downX = -1;
	private float downY = -1;
	private ScrollSwitchListener switchListener ;
	/**
	 * Must be kept current by the owner: a swipe down is reported only while the child list is
	 * scrolled to its top.
	 */
	private boolean childListViewTop = true;
	/**
	 * Starts as FREEZE, so no swipe is reported until the owner sets a state.
	 */
	private VideoSizeState videoSizeState = VideoSizeState.FREEZE;

	public ScrollSwitcherLayout(Context context) {
		super(context);
		switchListener = null;
	}

	public ScrollSwitcherLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		switchListener = null;
	}

	public ScrollSwitcherLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		switchListener = null;
	}

	public void setChildListViewTop(boolean isTop) {
		Log.d(TAG, "setChildListViewTop " + isTop);
		this.childListViewTop = isTop;
	}

	public void setVideoSizeChangeListener(ScrollSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setVideoSizeState(VideoSizeState state) {
		this.videoSizeState = state;
	}

	/**
	 * Growing toward large counts as large here, so a swipe up can reverse the change.
	 */
	public boolean isLargeSize() {
		return this.videoSizeState == VideoSizeState.LARGE
				|| this.videoSizeState == VideoSizeState.SCALE_2_LARGE;
	}

	/**
	 * Shrinking toward small counts as small here, so a swipe down can reverse the change.
	 */
	public boolean isSmallSize() {
		return this.videoSizeState == VideoSizeState.SMALL
				|| this.videoSizeState == VideoSizeState.SCALE_2_SMALL;
	}

	public interface ScrollSwitchListener {
		public void onSwipeDown() ;
		public void onSwipeUp() ;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d(TAG, "dispatchTouchEvent ev" + ev.getAction());
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 监听触摸事件
	 * @param ev the motion event.
	 * @return true if this event should be intercepted.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When a swipe is reported the method returns true, taking the gesture from the children.
		// The down point is not reset, so each later qualifying move reports again until the owner
		// changes the state.
		Log.d(TAG, "onInterceptTouchEvent ev" + ev.getAction());
		boolean ret = true ;
		if (switchListener == null) {
			ret = super.onInterceptTouchEvent(ev);
		} else {
			Log.d(TAG, "onInterceptTouchEvent x="+ev.getX()+",y="+ev.getY());

			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = ev.getX();
					downY = ev.getY();
				}
				break;
				case MotionEvent.ACTION_MOVE:{
					float currX = ev.getX();
					float currY = ev.getY();
					float deltaX = currX - downX;
					float deltaY = currY - downY;
					// The move must be mostly vertical and more than 8 px: down at y 100 and now
					// at 112 with 3 px of sideways drift gives deltaY 12, which counts as a swipe
					// down.
					if (Math.abs(deltaX) < Math.abs(deltaY) && Math.abs(deltaY) > 8) {
						if (videoSizeState != VideoSizeState.FREEZE && childListViewTop && deltaY > 0 && isSmallSize()) {
							Log.d(TAG, "delta > 0    下滑");
							switchListener.onSwipeDown();
							return ret;
						} else if (videoSizeState != VideoSizeState.FREEZE && deltaY < 0 && isLargeSize()) {
							Log.d(TAG, "delta < 0   上滑");
							switchListener.onSwipeUp();
							return ret;
						}
					}
				}
				break;
			}
			// Moves that do not qualify, and all other actions, use the default intercept
			// decision.
			ret = super.onInterceptTouchEvent(ev);
		}
		return ret;
	}

	/***
	 * 监听触摸事件
	 * @param event the touch screen motion event.
	 * @return true if the event was handled, false otherwise.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent ev" + event.getAction());
		return super.onTouchEvent(event);
	}
}
