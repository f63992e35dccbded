/*
 * Watches a scrolling RecyclerView or AbsListView and decides when inline video should stop or
 * start. Each scroll event goes to handleListScroll, which first asks the callback to stop the
 * current wrapper if it has slid out. It then schedules a check on the main-thread handler 100 ms
 * later. That check walks every descendant of the list. Each AbsVideoViewWrapper with more than
 * half its height inside the list's on-screen span is reported as the item to restore when its
 * bean equals restorePlayBean, or otherwise as an auto-play candidate. The callback, playing
 * wrapper and restore bean are set from outside and cleared together by reset.
 */
package com.dravilix.topvideo.core.player.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

public class ComplexListPlayScrollMonitor extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener, PlayScrollMonitor {
    private static final String TAG = "ComplexListPlayScrollMonitor";
    private static final int AUTO_START_DELAY = 100;
    private static final int MSG_AUTO_START = 1;

    private Context context;
    /**
     * Defaults to true, but canAutoPlay also needs PlayConditionController to allow it before
     * auto-start checks are scheduled.
     */
    private boolean autoPlay = true;
    private VideoPlayBean restorePlayBean;
    private ScrollMonitorCallback scrollListener;
    private AbsVideoViewWrapper playingWrapper;
    private Handler handler;

    public ComplexListPlayScrollMonitor(Context context) {
        this.context = context;
        // Bound to the main looper so the delayed check runs on the UI thread, where view
        // positions and children can be read.
        handler = new AutoStartHandler(Looper.getMainLooper());
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;

        // Disabling drops queued checks only when no restore bean is waiting, so a pending restore
        // check still runs.
        if (!autoPlay && handler != null && restorePlayBean == null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public boolean canAutoPlay() {
        return autoPlay && PlayConditionController.getInstance(context).canAutoPlay();
    }

    @Override
    public void setScrollListener(ScrollMonitorCallback listener) {
        this.scrollListener = listener;
    }

    @Override
    public AbsVideoViewWrapper getPlayingWrapper() {
        return playingWrapper;
    }

    @Override
    public void setPlayingWrapper(AbsVideoViewWrapper wrapper) {
        Log.d(TAG, "setPlayingWrapper wrapper: " + wrapper + " this： " + this);
        this.playingWrapper = wrapper;
    }

    @Override
    public void setRestorePlayBean(VideoPlayBean playBean) {
        Log.d(TAG, "setRestorePlayBean playBean: " + playBean + " this： " + this);
        restorePlayBean = playBean;
    }

    @Override
    public void reset() {
        // Queued checks are dropped first. A check that did run after reset would find
        // scrollListener null and return at once.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        scrollListener = null;
        playingWrapper = null;
        restorePlayBean = null;
    }

    /**
     * Called for every scroll callback of either list type. It is protected so subclasses can call
     * it too.
     */
    protected void handleListScroll(ViewGroup listView) {
        Log.d(TAG, "handleListScroll mRestorePlayBean: " + restorePlayBean
                + " mCurrPlayView: " + playingWrapper + " this： " + this);
        if (playingWrapper != null) {
            autoStopPlay(listView);
        }
        // A pending restore bean schedules a check even when auto-play is off or not allowed.
        if (canAutoPlay() || restorePlayBean != null) {
            sendAutoStartPlayMsg(listView);
        }
    }

    private void sendAutoStartPlayMsg(ViewGroup listView) {
        Log.i(TAG, "sendAutoStartPlayMsg>>>");
        // Removing the earlier message debounces the check: during a fling only the message sent
        // after the last scroll event survives, and it runs 100 ms later.
        handler.removeMessages(MSG_AUTO_START);
        Message msg = handler.obtainMessage(MSG_AUTO_START, listView);
        handler.sendMessageDelayed(msg, AUTO_START_DELAY);
    }

    private void autoStopPlay(ViewGroup listView) {
        Log.d(TAG,"autoStopPlay listView: "+listView+" mCurrPlayView: "+playingWrapper);
        // Stopping is only reported here; the callback decides what to do with the playing
        // wrapper.
        if(listView!=null&&playingWrapper!=null){
            if(!isVideoViewVisible(playingWrapper,listView)){
                if(scrollListener!=null){
                    scrollListener.onAutoStopPlay(this);
                }
            }
        }
    }

    /**
     * Compares window coordinates of the list and the wrapper. topHide is how far the wrapper's
     * bottom lies below the list top, and bottomHide is how far its top lies above the list
     * bottom; both must exceed half the wrapper height. Example: for a list spanning 0..1000, a
     * wrapper with top -300 and height 400 gives topHide 100, which is below 200, so it counts as
     * hidden. Exactly half also counts as hidden.
     */
    private boolean isVideoViewVisible(AbsVideoViewWrapper playView, ViewGroup listView) {
        final int[] location = new int[2];
        listView.getLocationInWindow(location);
        final float listTop = location[1];
        final float listBottom = listTop + listView.getHeight();

        playView.getLocationInWindow(location);
        final float playViewHeight = playView.getHeight();
        final float playViewTop = location[1];
        final float playViewBottom = playViewTop + playViewHeight;

        final float minVasibleY = playViewHeight / 2;
        final float topHide = playViewBottom - listTop;
        final float bottomHide = listBottom - playViewTop;

        Log.d(TAG, "isVideoViewVisible listTop: " + listTop + " listBottom: " + listBottom
                + " playViewTop: " + playViewTop + " playViewBottom: " + playViewBottom + " playViewHeight: " + playViewHeight);
        return topHide > minVasibleY && bottomHide > minVasibleY;
    }

    /**
     * Depth-first walk that starts at the list itself. Every visible wrapper found triggers its
     * own callback, so one pass can report several items.
     */
    private void checkListItemScroll(ViewGroup listView, View item) {
        if (item == null || scrollListener == null) {
            return;
        }
        final boolean canAutoPlay = canAutoPlay();
        if (item instanceof AbsVideoViewWrapper) {
            final AbsVideoViewWrapper wrapper = (AbsVideoViewWrapper) item;
            if (isVideoViewVisible(wrapper, listView)) {
                final VideoPlayBean playBean = wrapper.getVideoPlayBean();
                Log.d(TAG, "checkListItemScroll playBean: " + playBean + " mRestorePlayBean: " + restorePlayBean + " wrapper: " + wrapper);
                // A restore match wins over auto-play, so the saved item is reported even when
                // auto-play is off.
                if (restorePlayBean != null && restorePlayBean.equals(playBean)) {
                    Log.d(TAG, "checkListItemScroll onRestoreItemScrollIn: " + playBean + " mRestorePlayBean: " + restorePlayBean + " wrapper: " + wrapper);
                    scrollListener.onRestoreItemScrollIn(this, wrapper);
                } else if (canAutoPlay) {
                    Log.d(TAG, "checkListItemScroll onAutoPlayItemSelected: " + playBean + " mRestorePlayBean: " + restorePlayBean + " wrapper: " + wrapper);
                    scrollListener.onAutoPlayItemSelected(this, wrapper);
                }
            }
        } else if (item instanceof ViewGroup) {
            // search nested children for video wrappers
            final ViewGroup group = (ViewGroup) item;
            final int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                checkListItemScroll(listView, group.getChildAt(i));
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // RecyclerView state changes are only logged; checks are driven by onScrolled.
        super.onScrollStateChanged(recyclerView, newState);
        Log.d(TAG, "onScrollStateChanged RecyclerView " + newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        Log.d(TAG, "onScrolled RecyclerView");
        handleListScroll(recyclerView);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        Log.d(TAG, "onScrollStateChanged AbsListView " + scrollState);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d(TAG, "onScrolled AbsListView");
        handleListScroll(absListView);
    }

    public class AutoStartHandler extends Handler {

        public AutoStartHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_START:
                    // obj is the list passed to sendAutoStartPlayMsg. It serves both as the frame
                    // for visibility and as the root of the walk.
                    checkListItemScroll((ViewGroup) msg.obj, (ViewGroup) msg.obj);
                    break;
            }
        }
    }
}
