/*
 * Tracks which item of a vertically scrolling auto-flow list is "selected" and drives playback for
 * it through the PlayerComponentListener. The selected item is judged by how much of each child is
 * visible. Scroll callbacks re-run findSelectView to move the selection, and the idle scroll state
 * starts playback on the selected item. A tap on an unselected video item smooth-scrolls it to the
 * top through scrollToPosition. startAutoFlow jumps to a start position and selects it after the
 * next layout. selectPosition, pendingPosition, selectView and selectHolder are the state shared
 * by all these paths.
 */
package com.dravilix.topvideo.ui.autoflow.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.core.player.component.PlayerComponent;
import com.dravilix.topvideo.ui.autoflow.adapter.AutoFlowAdapter;
import com.dravilix.topvideo.ui.autoflow.adapter.viewholder.AutoFlowVideoHolder;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

public class AutoFlowScrollMonitor extends RecyclerView.OnScrollListener implements
		RecyclerView.OnItemTouchListener, PlayerComponent {
	public static final String TAG = "AutoFlowScrollMonitor";
	private Context context;
	private RecyclerView recyclerView;
	private AutoFlowAdapter adapter;
	private RecyclerView.SmoothScroller smoothScroller;
	/**
	 * Scratch rectangle reused by every isViewVerticalRectVisible call instead of allocating one
	 * per check.
	 */
	private Rect visibleRect = new Rect();
	private View selectView = null;
	private AutoFlowVideoHolder selectHolder = null;
	/**
	 * Adapter position of the selected item, or -1 before anything has been selected.
	 */
	private int selectPosition = -1;
	/**
	 * Target of a scroll started by scrollToPosition; findSelectView prefers it while scrolling,
	 * and it is reset to -1 when the scroll goes idle or when no scroll was needed.
	 */
	private int pendingPosition = -1;
	private OnSelectListener selectListener = null;
	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_UP = 1;
	private static final int DIRECTION_DOWN = 2;
	private int scrollDirection = DIRECTION_DOWN;
	/**
	 * Coordinates of the last ACTION_DOWN on an unselected item, compared on ACTION_UP to tell a
	 * tap from a drag.
	 */
	private float downX = -1;
	private float downY = -1;
	private PlayerComponentListener playerCallback = null;
	private AbsVideoViewWrapper videoViewWrapper = null;

	/**
	 * Jumps without animation; selection is deferred to a one-shot layout listener because the
	 * target child does not exist until the layout that scrollToPosition triggers. selectPosition
	 * is assigned below before that layout runs, so the listener looks up the requested item.
	 */
	public void startAutoFlow(int position) {
		Log.d(TAG, "startAutoFlow position:" + position);
		recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
										int oldLeft, int oldTop, int oldRight, int oldBottom) {
				Log.d(TAG, "onLayoutChange");
				LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
				View viewSelected = lm.findViewByPosition(selectPosition);
				// Removed before selecting so later layouts never reselect this position.
				recyclerView.removeOnLayoutChangeListener(this);
				Log.d(TAG, "startAutoFlow onLayoutChange viewSelected:" + selectView);
				selectView(viewSelected);
				startPlayVideoSelected();
			}
		});
		LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
		lm.scrollToPosition(position);
		selectPosition = position;
	}

	public void scrollToNext() {
		// At the last item this passes itemCount, which scrollToPosition ignores.
		scrollToPosition(selectPosition+1);
	}

	/**
	 * The two branches below handle the last two items, which SNAP_TO_START cannot bring to the
	 * top. Example: itemCount 10, item 9 selected and item 8 tapped. If the second-to-last child
	 * is fully visible, the target is selected directly and no scroll runs. pendingPosition must
	 * still equal the target while findSelectView runs, so it is cleared only afterwards.
	 */
	private void scrollToPosition(int position) {
		Log.d(TAG, "scrollToNext --------- position:" + position);
		LinearLayoutManager lm;
		int childCount;
		int itemCount;
		itemCount = adapter.getItemCount();
		if (position == itemCount) {// 当前选择的是最后一个
			return;
		}

		childCount = recyclerView.getChildCount();
		pendingPosition = position;

		lm = (LinearLayoutManager) recyclerView.getLayoutManager();
		boolean needScroll = true;
		if (pendingPosition == itemCount - 2 && selectPosition == itemCount - 1) {// 当前选中最后一个，点击了倒数第二个
			View view = recyclerView.getChildAt(childCount - 2);
			if (isViewVerticalRectVisible(view,1.0f)) {
				needScroll = false;
				findSelectView();
				startPlayVideoSelected();
			}
		} else if (pendingPosition == itemCount - 1 && selectPosition == itemCount - 2) {// 当前选中倒数第二个，点击了最后一个
			View view = recyclerView.getChildAt(childCount - 1);
			if (isViewVerticalRectVisible(view,1.0f)) {
				needScroll = false;
				findSelectView();
				startPlayVideoSelected();
			}
		}
		// A real scroll leaves pendingPosition set; onScrollStateChanged clears it and starts
		// playback when the scroll settles.
		if (needScroll) {
			smoothScroller.setTargetPosition(position);
			lm.startSmoothScroll(smoothScroller);
		} else {
			pendingPosition = -1;
		}
		Log.d(TAG, "scrollToNext ========== position:" + position);
	}

	public boolean hasNext() {
		// With an empty adapter and nothing selected, both sides are -1, so this returns false.
		return selectPosition != adapter.getItemCount() - 1;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		Log.d(TAG, "onScrolled dx:" + dx + ",dy:" + dy);
		// A dy of 0 counts as upward.
		scrollDirection = dy > 0 ? DIRECTION_DOWN : DIRECTION_UP;
		// No selection is made from scrolling until startAutoFlow or a tap has selected a first
		// view.
		if (selectView != null) {
			findSelectView();
		}
	}

	private void findSelectView() {
		Log.d(TAG, "findSelectView");
		View viewToSelect = null;
		int childCount = recyclerView.getChildCount();
		if (childCount <= 0) {
			return;
		}
		Log.d(TAG, "findSelectView ------- start ");
		LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
		int lastPosition = lm.findLastVisibleItemPosition();
		int firstPosition = lm.findFirstVisibleItemPosition();
		int itemCount = adapter.getItemCount();

		Log.d(TAG, "first:" + firstPosition + ",last:" + lastPosition + ",pending:" + pendingPosition + ",now:" + selectPosition);

		// The scroll target is already selected, so the selection is kept until the scroll
		// finishes.
		if (pendingPosition == selectPosition) {
			Log.d(TAG, "findSelectView ======= end");
			return;
		}

		// Keeps the current selection while it is the top item and still at least half visible
		// (80% if it is the last item). This check applies only while more items follow the
		// visible range, so the selection does not flicker.
		if (firstPosition == selectPosition && lastPosition + 1 < itemCount) {
			if (isViewVerticalRectVisible(selectView, selectPosition == itemCount - 1 ? 0.8f : 0.5f)) {
				Log.d(TAG, "findSelectView ======= end");
				return;
			}
		}

		if (pendingPosition <= lastPosition && pendingPosition >= firstPosition) {
			// Child index is the offset from the first visible position; e.g. first 5, pending 7
			// gives child 2.
			View view = recyclerView.getChildAt(pendingPosition - firstPosition);
			if (isViewVerticalRectVisible(view, pendingPosition == itemCount - 1 ? 0.8f : 0.5f)) {
				viewToSelect = view;
			}
		}

		// When the list end is visible, the last item can never reach the top, so while scrolling
		// down it is selected once 80% visible.
		if (viewToSelect == null && lastPosition == itemCount - 1) {// 找到末尾
			View view = recyclerView.getChildAt(childCount - 1);
			if (isViewVerticalRectVisible(view, 0.8f)
					&& scrollDirection == DIRECTION_DOWN) {
				viewToSelect = view;
			}
		}
		if (viewToSelect == null) {
			// 向上滚动或仍未找到时，选择第一个可见超过一半的子项
			for (int i = 0; i < childCount; i++) {
				View view = recyclerView.getChildAt(i);
				if (isViewVerticalRectVisible(view, 0.5f)) {
					viewToSelect = view;
					break;
				}
			}
		}
		Log.d(TAG, "findSelectView ======= end");
		// A null result leaves the selection unchanged.
		selectView(viewToSelect);
	}

	/**
	 * Compares only the visible height against ratio times the full height; e.g. a 400 px child
	 * with ratio 0.5 needs at least 200 px on screen. getChildVisibleRect returns false for a
	 * fully clipped child. view must be non-null.
	 */
	private boolean isViewVerticalRectVisible(View view, float ratio) {
		Log.d(TAG, "isViewVerticalRectVisible ------- start");
		boolean result = false;
		visibleRect.set(0, 0, view.getWidth(), view.getHeight());
		if (recyclerView.getChildVisibleRect(view, visibleRect, null) &&
				visibleRect.bottom - visibleRect.top >= view.getHeight() * ratio) {
			result = true;
		}
		Log.d(TAG, "isViewVerticalRectVisible ======= end");
		return result;
	}

	/**
	 * Stops current playback before switching, so each selection change ends the old video. The
	 * previous OnSelectListener is deselected only when the new holder also implements
	 * OnSelectListener.
	 */
	private void selectView(View view) {
		if (view == null || view == selectView) {
			return;
		}
		Log.d(TAG, "selectView ------- start");
		RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
		selectPosition = holder.getAdapterPosition();
		Log.d(TAG, "selectView changed " + selectPosition);
		if(null != playerCallback) {
			playerCallback.stopPlay(this);
		}
		if(holder instanceof OnSelectListener) {
			if(null != selectListener) {
				selectListener.onDeselected();
			}
			selectListener = (OnSelectListener)holder;
			selectListener.onSelected();
		}
		selectView = view;
		// A null selectHolder makes startPlayVideoSelected skip playback for non-video items.
		if(holder instanceof AutoFlowVideoHolder) {
			selectHolder = (AutoFlowVideoHolder)holder;
		} else {
			selectHolder = null;
		}
		Log.d(TAG, "selectView ======= end");
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		Log.d(TAG, "AutoFlowScrollMonitor onScrollStateChanged newState:" + newState);

		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			// Clearing the target here lets the normal visibility rules apply to later scrolls.
			pendingPosition = -1;
			startPlayVideoSelected();
		}
	}

	private void startPlayVideoSelected() {
		Log.d(TAG, "startPlayVideoSelected ---------- start");
		if (selectView != null && playerCallback != null) {
			// Playback starts only for video holders and only while Wi-Fi is connected.
			if(selectHolder != null && NetworkUtils.isWifiConnected(context)) {
				playerCallback.startPlay(this, selectHolder.getVideoViewWrapper());
			}
		}
		Log.d(TAG, "startPlayVideoSelected ======== end");
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		// Once onInterceptTouchEvent returns true on ACTION_DOWN, later events arrive here;
		// forwarding them lets ACTION_UP reach the tap check.
		onInterceptTouchEvent(recyclerView, motionEvent);
	}

	/**
	 * The RecyclerView must already have an AutoFlowAdapter and a LinearLayoutManager, since both
	 * are cast without checks. Only the touch listener is registered here.
	 */
	public AutoFlowScrollMonitor(Context context, RecyclerView recyclerView) {
		this.context = context;
		this.recyclerView = recyclerView;
		this.recyclerView.addOnItemTouchListener((RecyclerView.OnItemTouchListener) this);
		adapter = (AutoFlowAdapter) recyclerView.getAdapter();
		smoothScroller = new LinearSmoothScroller(this.context) {
			// 放慢平滑滚动的速度
			@Override
			protected int calculateTimeForScrolling(int dx) {
				// Makes every smooth scroll take four times as long.
				return super.calculateTimeForScrolling(dx) * 4;
			}

			@Override
			protected int getVerticalSnapPreference() {
				// Aligns the target item's top with the list's top.
				return SNAP_TO_START;
			}
		};
	}

	@Override
	public void setPlayerComponentListener(PlayerComponentListener callback) {
		this.playerCallback = callback;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public AbsVideoViewWrapper getCurrentVideoWrapper() {
		return videoViewWrapper;
	}

	@Override
	public ViewGroup getVideoContainer() {
		return recyclerView;
	}

	@Override
	public void setCurrentVideoWrapper(AbsVideoViewWrapper videoViewWrapper) {
		this.videoViewWrapper = videoViewWrapper;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPlayComplete() {

	}

	@Override
	public void release() {
		playerCallback = null;
		selectListener = null;
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
		if(null == child) {
			return false;
		}
		RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
		if(null == viewHolder) {
			return false;
		}
		if(viewHolder instanceof AutoFlowVideoHolder) {
			AutoFlowVideoHolder holder = (AutoFlowVideoHolder) viewHolder;
			if(holder.isItemSelected()) {
				// Re-notifies the selected holder on each press.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					holder.onSelected();
				}
				return false;
			} else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				downX = motionEvent.getX();
				downY = motionEvent.getY();
				Log.d(TAG, "light selected!");
				if(null != selectHolder){
					// Pressing an unselected item also re-notifies the currently selected holder.
					selectHolder.onSelected();
				}
				return true;
			} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				Log.d(TAG, "scroll move");
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				float touchSlop = ViewConfiguration.getTouchSlop();
				float dx = motionEvent.getX() - downX;
				float dy = motionEvent.getY() - downY;
				// Both axes must move less than the touch slop; e.g. with slop 8, dx 3 and dy 5
				// scroll to the item, but dy 12 does not.
				if(Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
					Log.d(TAG, "scroll next");
					scrollToPosition(this.recyclerView.getChildAdapterPosition(child));
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onScreenModeChanged(boolean isNormal) {

	}

	@Override
	public void setVideoContainer(ViewGroup parent) {

	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}

	/**
	 * Implemented by view holders that react to gaining or losing the selection.
	 */
	public static interface OnSelectListener {
		void onSelected();
		void onDeselected();
	}
}
