/*
 * A small draggable player window with no pre-play or end cover. A GestureDetector receives every
 * touch: a scroll moves the window by rewriting its margins within the parent, clamped to the
 * bounds from setMoveBounds, and a single tap hands the current bean to the presenter to open the
 * detail page with a config that carries this window's aspect ratio. The last touch offset is kept
 * so restorePosition can apply it again.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.controller.BasePlayCover;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;

/**
 * 视频播放小屏窗口代理类
 */
public class SmallScreenViewWrapper extends AbsVideoViewWrapper implements GestureDetector.OnGestureListener{

	private static final String TAG = "SmallScreenViewWrapper";
	/**
	 * Held here rather than in the base class: the override below does not call super, so the base
	 * presenter stays null and inherited presenter calls such as toPlayMode do nothing for this
	 * wrapper.
	 */
	private VideoPlayerPresenter videoPlayerPresenter;
	private GestureDetector gestureDetector;
	/**
	 * Last touch position passed to moveTo, relative to the view; both zero means no move has
	 * happened yet, which restorePosition treats as nothing to restore.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	/**
	 * Extra space kept clear at the parent's bottom edge and the lowest allowed bottom margin,
	 * both in pixels, set by setMoveBounds.
	 */
	private int bottomInset = 0;
	private int minBottomMargin = 0;

	public SmallScreenViewWrapper(Context context) {
		super(context);
		init(context);
	}

	public SmallScreenViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SmallScreenViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * Separate from the base class's private init, which runs first inside the super constructor.
	 * Long press is disabled so a held finger is handled only as press, scroll or tap.
	 */
	private void init(Context context) {
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);
	}
	
	@Override
	public void setVideoPlayPresenter(VideoPlayerPresenter playPresenter) {
		this.videoPlayerPresenter = playPresenter;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	protected View createCoverView(Context context, ViewGroup parent) {
		// 小屏播放页面不需要显示遮罩
		return null;
	}

	@Override
	protected BasePlayCover createEndCoverView(Context context) {
		return null;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d(TAG, "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG, "onSingleTapUp mVideoPlayerPresenter： " + videoPlayerPresenter);
		VideoPlayBean videoPlayBean = getVideoPlayBean();
		if(videoPlayerPresenter != null && videoPlayBean != null) {
			if(videoPlayBean.statInfo != null) {
				videoPlayBean.statInfo.openDetailWay = 3;
			}
			VideoDetailPageConfig config;
			if(videoPlayBean.pageConfig != null) {
				config = videoPlayBean.pageConfig;
			} else {
				config = new VideoDetailPageConfig().setTransitionAnimEnable(true)
						.setVideoScalable(true).setPlayAfterCreated(false)
						.setBurstVideoEnterAnim(1);
			}
			// The ratio is this window's height over its width, e.g. 360x202 gives about 0.56; it
			// is written even onto a config the bean already had.
			config.setVideoRatio((float) getHeight() / getWidth());
			videoPlayBean.pageConfig = config;
			videoPlayerPresenter.prepareToPageMode(this, videoPlayBean);
		}
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		Log.d(TAG, "onLongPress");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Moves to the current finger position rather than by distanceX and distanceY, so the
		// window's center follows the finger.
		moveTo(e2.getX(), e2.getY());
		return false;
	}

	

	/** 设置拖动时底部的边界 */
	public void setMoveBounds(int bottomInset, int minBottomMargin) {
		this.bottomInset = bottomInset;
		this.minBottomMargin = minBottomMargin;
	}
	
	/** 按上次的偏移重新定位 */
	public void restorePosition() {
		if (offsetX != 0 || offsetY != 0) {
			moveTo(offsetX, offsetY);
		}
	}

	/**
	 * Centers the window on point (x, y), given relative to its current position, then clamps in
	 * margin space: right between 0 and parent width minus view width, bottom between
	 * minBottomMargin and parent height minus view height minus bottomInset, the upper clamp
	 * winning if they cross. Example: parent 1080x1920, view 400x300 at (600,1000), touch
	 * (100,50): right = 1080-(700+200) = 180, bottom = 1920-(1050+150) = 720, giving left 500 and
	 * top 900. Requires a parent with MarginLayoutParams.
	 */
	private void moveTo(float x, float y) {
		int width = getWidth();
		int height = getHeight();
		int parentWidth = ((ViewGroup) getParent()).getWidth();
		int parentHeight = ((ViewGroup) getParent()).getHeight();
		int maxRight = parentWidth - width;
		int maxBottom = parentHeight - height - bottomInset;
		int right = parentWidth - (int) (getX() + x + width / 2);
		int bottom = parentHeight - (int) (getY() + y + height / 2);
		if (right < 0) {
			right = 0;
		}
		if (right > maxRight) {
			right = maxRight;
		}
		if (bottom < minBottomMargin) {
			bottom = minBottomMargin;
		}
		if (bottom > maxBottom) {
			bottom = maxBottom;
		}
		int newTop = parentHeight - bottom - height;
		int newLeft = parentWidth - right - width;
		ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
		// Layout params are only reapplied when a margin actually changes, so repeated identical
		// positions cause no new layout pass.
		if (!(params.leftMargin == newLeft && params.topMargin == newTop && params.rightMargin == right && params.bottomMargin == bottom)) {
			Log.d(TAG, "moveTo leftMargin: " + params.leftMargin + " topMargin: " + params.topMargin + " rightMargin: " + params.rightMargin + " bottomMargin: " + params.bottomMargin);
			params.setMargins(newLeft, newTop, right, bottom);
			setLayoutParams(params);
		}
		offsetX = x;
		offsetY = y;
	}
	

}
