/*
 * Follows the same stop-then-schedule flow as ComplexListPlayScrollMonitor, but implements no
 * scroll listener itself, so subclasses or owners call handleListScroll. Stopping uses a
 * half-height rule against the playing wrapper. The delayed check picks only the child whose
 * vertical centre is nearest the list's centre, then looks inside it for the view tagged
 * "AbsVideoViewWrapper". That single wrapper is reported as the restore item if its bean equals
 * restorePlayBean, and otherwise as an auto-play candidate.
 */
package com.dravilix.topvideo.core.player.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

public class ListPlayScrollMonitor implements PlayScrollMonitor{
    private static final String TAG = "ListPlayScrollMonitor";
    private static final int MSG_AUTO_START = 1;
    private static final int AUTO_START_DELAY = 100;

    private Context context;
    private boolean autoPlay = true;
    private VideoPlayBean restorePlayBean;
    private ScrollMonitorCallback scrollListener;
    private AbsVideoViewWrapper playingWrapper;
    private Handler handler;

    public ListPlayScrollMonitor(Context context){
        this.context = context;
        // The main looper makes the delayed check run on the UI thread, where child positions are
        // read.
        handler = new AutoStartHandler(Looper.getMainLooper());
    }

    @Override
    public void setAutoPlay(boolean autoCheck){
        this.autoPlay = autoCheck;

        // Queued checks are kept while a restore bean is set, so a restore still happens with
        // auto-play off.
        if(!autoCheck && handler!=null&&restorePlayBean==null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean isAutoPlay(){
        return autoPlay;
    }

    @Override
    public boolean canAutoPlay(){
        return autoPlay&&PlayConditionController.getInstance(context).canAutoPlay();
    }

    @Override
    public void setScrollListener(ScrollMonitorCallback listener){
        scrollListener = listener;
    }

    @Override
    public AbsVideoViewWrapper getPlayingWrapper(){
        return playingWrapper;
    }

    @Override
    public void setPlayingWrapper(AbsVideoViewWrapper wrapper){
        Log.d(TAG,"setPlayingWrapper wrapper: "+wrapper+" this： "+this);
        playingWrapper = wrapper;
    }

    @Override
    public void setRestorePlayBean(VideoPlayBean restorePlayBean) {
        Log.d(TAG,"setRestorePlayBean playBean: "+restorePlayBean+" this： "+this);
        this.restorePlayBean = restorePlayBean;
    }

    @Override
    public void reset(){
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        scrollListener = null;
        playingWrapper = null;
        restorePlayBean = null;
    }

    /**
     * Protected entry point used by ListViewPlayScrollMonitor and, from the same package, by
     * RecycleViewPlayScrollMonitor.
     */
    protected void handleListScroll(ViewGroup listView){
        Log.d(TAG,"handleListScroll mRestorePlayBean: "+restorePlayBean
                +" mCurrPlayView: "+playingWrapper+" this： "+this);
        if(playingWrapper!=null){
            autoStopPlay(listView);
        }
        if(canAutoPlay()||restorePlayBean!=null){
            sendAutoStartPlayMsg(listView);
        }
    }

    private void sendAutoStartPlayMsg(ViewGroup listView){
        Log.i(TAG, "sendAutoStartPlayMsg>>>");
        // Only the last message of a burst of scroll events survives; it runs 100 ms after that
        // event.
        handler.removeMessages(MSG_AUTO_START);
        Message msg = handler.obtainMessage(MSG_AUTO_START,listView);
        handler.sendMessageDelayed(msg,AUTO_START_DELAY);
    }

    private void autoStopPlay(ViewGroup listView){
        Log.d(TAG,"autoStopPlay listView: "+listView+" mCurrPlayView: "+playingWrapper);
        if(listView==null||playingWrapper==null){
            return;
        }
        View playView = playingWrapper;
        final int[] location = new int[2];
        listView.getLocationInWindow(location);
        final float listTop = location[1];
        final float listBottom = listTop+listView.getHeight();

        playView.getLocationInWindow(location);
        final float playViewHeight = playView.getHeight();
        final float playViewTop = location[1];
        final float playViewBottom = playViewTop+playViewHeight;

        // The wrapper counts as scrolled out when less than half its height remains below the list
        // top or above the list bottom. Example: for a list spanning 0..1000, a wrapper with top
        // 850 and height 400 gives bottomHide 150, which is under 200, so onAutoStopPlay fires.
        // Exactly half still counts as visible.
        final float minVasibleY = playViewHeight/2;
        final float topHide = playViewBottom-listTop;
        final float bottomHide = listBottom-playViewTop;

        Log.d(TAG,"autoStopPlay listTop: "+listTop+" listBottom: "+listBottom
         +" playViewTop: "+playViewTop+" playViewBottom: "+playViewBottom+" playViewHeight: "+playViewHeight);
        if(topHide<minVasibleY||bottomHide<minVasibleY){
            Log.e(TAG,"autoStopPlay scrollout");
            if(scrollListener!=null){
                scrollListener.onAutoStopPlay(this);
            }
        }
    }

    private void checkListItemScroll(ViewGroup listView){
        Log.d(TAG,"checkListItemScroll listView: "+listView+" mCurrPlayView: "+playingWrapper+" mCheckAutoPlay: "+autoPlay+" this： "+this);
        if(listView==null||scrollListener==null) {
            return;
        }
        final boolean canAutoPlay = canAutoPlay();
        // Checked again because auto-play conditions or the restore bean may have changed during
        // the 100 ms delay.
        if(canAutoPlay||restorePlayBean!=null){
            // Only the centred child is examined, so each check reports at most one wrapper.
            View centerItem = findCenterItemView(listView);
            if(centerItem!=null){
                // findViewWithTag matches the child itself or any descendant. The instanceof test
                // guards against another view carrying the same tag.
                View wrappView = centerItem.findViewWithTag("AbsVideoViewWrapper");
                if(wrappView!=null&&wrappView instanceof AbsVideoViewWrapper){
                    AbsVideoViewWrapper wrapper = (AbsVideoViewWrapper) wrappView;
                    final VideoPlayBean playBean = wrapper.getVideoPlayBean();
                    Log.d(TAG,"checkListItemScroll playBean: "+playBean+" mRestorePlayBean: "+restorePlayBean+" wrapper: "+wrapper);
                    if(restorePlayBean!=null&&restorePlayBean.equals(playBean)){
                        scrollListener.onRestoreItemScrollIn(this,wrapper);
                    }else if(canAutoPlay){
                        scrollListener.onAutoPlayItemSelected(this,wrapper);
                    }
                }
            }
        }
    }

    // returns the child whose vertical center is closest to the list's center
    private View findCenterItemView(ViewGroup listView){
        // Example: a list centre of 500 with children centred at 200, 520 and 840 gives deltas
        // 300, 20 and 340, so the second child is chosen. On a tie the earlier child stays because
        // the comparison is strict, and a list with no children returns null.
        int centerList = getViewCenterY(listView);
        Log.d(TAG,"findCenterItemView centerList: "+centerList);
        int delta = Integer.MAX_VALUE;
        View centerItem = null;
        final int count = listView.getChildCount();
        for(int i=0;i<count;i++){
            View child = listView.getChildAt(i);
            int mCenterY = getViewCenterY(child);
            int d = Math.abs(mCenterY-centerList);
            if(d<delta){
                delta = d;
                centerItem = child;
            }
        }
        return centerItem;
    }

    private int getViewCenterY(View view){
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window coordinates put the list and its children in the same frame. Integer division
        // drops half a pixel for odd heights.
        return location[1] + view.getHeight() / 2;
    }

    public class AutoStartHandler extends Handler {

        public AutoStartHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_AUTO_START:
                    // obj is the list view sent by sendAutoStartPlayMsg.
                    checkListItemScroll((ViewGroup) msg.obj);
                    break;
            }
        }
    }
}
