/*
 * Hosts one inline video item of a burst list. It inflates a layout holding a ProxyVideoView and a
 * BurstControlViewHolder, makes the holder the one forwarded PlayerViewListener, and drives start,
 * pause, stop and hold-to-seek from the holder's callbacks. A start request passes the
 * destroy-time check and PlayConditionController. When the app may play, it either resumes the
 * existing player or runs CreateVideoAsyncTask, which in the background resolves the path, waits
 * for a player to be assigned and then for a playable path, and starts playback on the UI thread.
 * The static sLastVideoView holds the view that last started a new video, so the next start stops
 * it first, and static helpers pause, release or notify it. PlayHelper, StatEventFactory and
 * UserPlayRecorder are updated at start, progress, finish and failure.
 */
package com.dravilix.topvideo.ui.burst.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.debug.DebugTrace;
import com.dravilix.mediaplayer.video.VideoPlayer;
import com.dravilix.mediaplayer.widget.PlayerViewListener;
import com.dravilix.os.AsyncTask;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.PlayHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.UserPlayRecorder;
import com.dravilix.topvideo.core.videoparse.VideoParseState;
import com.dravilix.topvideo.ui.player.widget.ApplicableVideoView;
import com.dravilix.topvideo.ui.player.widget.ManageVideoView;
import com.dravilix.topvideo.ui.player.widget.ProxyVideoView;
import com.dravilix.topvideo.ui.player.widget.VideoPlayerListener;
import com.dravilix.topvideo.ui.user.statistics.UserVideoHelper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * The start state of a list item lives in mPosition and mStartedPlayVideoIndex, so a stop event is
 * paired with the started index that it ends. The per-view background task lives in
 * mCreateVideoTask. The shared sLastVideoView and sLock tie all instances together.
 */
public class BurstItemVideoView extends ManageVideoView {
	private final static String TAG = "BurstItemVideoView";
    
	// number of pieces we divide duration into.
	private final static int SEEK_STEP_DIVISOR=10;
	private ProxyVideoView mPlayerView = null;
	private BurstControlViewHolder mControlViewHolder = null;
	/**
	 * init fills this list with the control holder alone, and each mPlayerViewListener callback is
	 * passed on to every entry.
	 */
	private List<PlayerViewListener> mPlayerViewListeners = new ArrayList<PlayerViewListener>();
	private VideoPlayerListener mVideoPlayerListener;
	/**
	 * Shared by all instances. startNewVideo sets it; releaseLastVideoView and clearLastVideoView
	 * set it back to null.
	 */
	private static BurstItemVideoView sLastVideoView = null;
	/**
	 * Every CreateVideoAsyncTask holds this lock for its whole background body, so across all
	 * views only one task at a time waits for player assignment and a path.
	 */
	private static Object sLock = new Object();
	/**
	 * This view keeps a reference to at most one task. cancelCreateVideoTask flags it and drops
	 * the reference before startNewVideo creates the next one.
	 */
	private BurstItemVideoView.CreateVideoAsyncTask mCreateVideoTask;
	// 等待播放器和播放地址的超时时间
	private final static long TIMEOUT_MS = 30 * 1000;
	/**
	 * Stays -1 until setPosition is called; the value is reported to mVideoPlayerListener with
	 * start, need-start and stop events.
	 */
	private int mPosition = -1;
	/**
	 * -1 means no start has been reported. fireVideoPlayerStarted sets it, and every
	 * fireVideoPlayerStopped puts it back to -1.
	 */
	private int mStartedPlayVideoIndex = -1;
	
	// 销毁截止时间
    private long mDestroyTime = 0;

    // 话题链接跳转
    private String mTopicTitle;
    /**
     * gotoTopic opens the topic screen only when this is positive, so the default -1 disables
     * topic clicks.
     */
    private int mTopicId = -1;

    /**
     * For a ViewGroup, it stops that view and its ancestors from intercepting the rest of the
     * gesture and consumes the event. Any other view returns false, so the event goes on to normal
     * handling.
     */
    public View.OnTouchListener disallowInterceptTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean handled = true;
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).requestDisallowInterceptTouchEvent(true);
            } else {
                handled = false;
            }
            return handled;
        }
    };

    /**
     * On every move event it asks the parent chain not to intercept, so a scrolling parent keeps
     * out of the drag. It returns false so the view still handles the event itself. The parent
     * must be a ViewGroup or the cast throws.
     */
    public View.OnTouchListener parentDisallowInterceptOnMoveListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                ((ViewGroup) view.getParent()).requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }
    };

    /**
     * Overridden as a no-op, so calls to this base-class hook leave this view's surface as it is.
     */
    @Override
    public void setSurfaceViewVisible(boolean visible) {
        // Do nothing
    }

    /**
     * Each constructor calls initView after super, so the layout and listeners exist before any
     * public method is used.
     */
    public BurstItemVideoView(Context context) {
        super(context);
        initView();
    }

    public BurstItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BurstItemVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * findViews must run before init, because init uses mControlViewHolder and mPlayerView, which
     * findViews assigns.
     */
    private void initView(){
        // Current layout
        LayoutInflater.from(getContext()).inflate(R.layout.yf_burst_videoview, this);
        findViews(this);
        init();
    }

    /**
     * Builds the control holder around the inflated control subview and gives it the player view.
     * It starts the holder's paused state as the opposite of the player view's current isPlaying.
     */
    private void findViews(View view) {
        Log.i("BurstItemVideoView", "findViews>>>getChildCount()=" + this.getChildCount());

        mPlayerView = (ProxyVideoView) view.findViewById(R.id.yf_burst_playerview);

        View playerControlView = view.findViewById(R.id.yf_burst_player_control);
        mControlViewHolder = new BurstControlViewHolder(getContext(), playerControlView); 
        mControlViewHolder.setPlayerView(mPlayerView);
        mControlViewHolder.initViews();
        mControlViewHolder.setPaused(!mPlayerView.isPlaying());
    }

    /**
     * Clearing first means a second call cannot register the holder twice. Player events reach the
     * fan-out only after setIPlayerViewListener.
     */
    protected void init() {
        // 初始化监听器
        mControlViewHolder.setControlListener(mPortraitControlViewListener);
        mPlayerViewListeners.clear();
        mPlayerViewListeners.add(mControlViewHolder);
        mPlayerView.setIPlayerViewListener(mPlayerViewListener);
    }

    /**
     * Passes whatever player the player view holds now. CreateVideoAsyncTask calls this from its
     * background thread after assignment, and onTransferFrom calls it after adopting a player.
     */
    public void bindPlayer() {
        // 初始化播放器
        mControlViewHolder.setPlayer(getPlayer());
    }

    @Override
    public Activity getActivity() {
        // 获取activity
        return (Activity) getContext();
    }

    /**
     * Returns null when there is no player view or the player view holds no player.
     */
    @Override
    public VideoPlayer getPlayer() {
        // 获取播放器
        return (mPlayerView != null) ? mPlayerView.getPlayer() : null;
    }

    public ProxyVideoView getPlayerView() {
        // 获取播放器view
        return mPlayerView;
    }
    
    /**
     * The player view owns the current item, and the helpers here read it through this call.
     */
    public MediaItem getCurrentMediaItem() {
        return mPlayerView.getMediaItem();
    }

    /** The current item's title for the log; null when no item is set. */
    private String currentTitle() {
        MediaItem item = getCurrentMediaItem();
        return item == null ? null : item.refTitle;
    }
    
    /**
     * Clears both the actual and the plain path of the current item. The next CreateVideoAsyncTask
     * then finds no path and, when md and refUrl are set, parses them again.
     */
    protected void clearFullscreenFlags() {
    	MediaItem mediaItem = getCurrentMediaItem();
    	
        if (mediaItem != null) {
        	Log.d("BurstItemVideoView", "resetMediaItemPath>>>setActualPath & setPath to null");
        	mediaItem.setActualPath(null);
        	mediaItem.setPath(null);
        }
    }

    public void setPosition(int position) {
        Log.i("BurstItemVideoView", "setPosition>>>position=" + position);
        mPosition = position;
    }
    
    @Override
    public int getPosition() {
        return mPosition;
    }
    
    /**
     * A hidden player view counts as not playing, whatever the player itself reports.
     */
    public boolean isVideoPlaying(){
        return mPlayerView.getVisibility() == View.VISIBLE ? mPlayerView.isPlaying() : false;
    }
    
    public void setSizeMode(boolean isFullScreen){  
        mControlViewHolder.setFullScreenMode(isFullScreen);
    }
    
    /**
     * Resets the holder and the seek flag, then restores the progress bar. A complete item shows
     * its full duration and any other item shows its saved position. With duration 60000 and
     * position 15000, the call is setProgress(15000, 60000), or setProgress(60000, 60000) once
     * complete.
     */
    protected void resetUi() {
    	mControlViewHolder.reset("resetUi");
    	setSeekFinished(false);
    	
    	if (getCurrentMediaItem() != null) {
    		int progress;
    		
    		if (getCurrentMediaItem().isComplete()) {
    			progress = getCurrentMediaItem().duration;
    		} else {
    			progress = getCurrentMediaItem().getPosition();
    		}

    		int duration = getCurrentMediaItem().duration;
        	Log.i("BurstItemVideoView", "resetUi>>>progress=" + progress + ",duration=" + duration);

            mControlViewHolder.setProgress(progress, duration);
    	}
    }
    
    protected void hideControlCover() {
    	mControlViewHolder.hideCover();
    }
    
    /**
     * Asks for a start at position 0 through the full destroy-time and play-condition check.
     */
    public void playFromStart() {
    	checkPlayConditionAndStart(0);
    }

    /**
     * A destroy time of 0 or less means none is set. Otherwise this is true once the clock reaches
     * or passes it.
     */
    private boolean isDestroyTimeReached() {
        return mDestroyTime > 0 && mDestroyTime <= System.currentTimeMillis();
    }

    /**
     * Uses the formatted remaining-time string from StringUtils only when a positive destroy time
     * has been reached. For an unset or future time it returns the plain destroyed text.
     */
    private String getDestroyTipText(long destroyTime) {
        String destroyTip;

        long currentTime = System.currentTimeMillis();

        if (destroyTime > 0 && destroyTime <= currentTime) {
            destroyTip = getContext().getString(R.string.yf_burst_destroy_not_play, StringUtils.formatRemainingTime(getContext(), destroyTime, true));
        } else {
            destroyTip = getContext().getString(R.string.yf_burst_destroyed_not_play);
        }

        return destroyTip;
    }

    /**
     * Once the destroy time is reached, this only shows a toast and nothing starts. Otherwise it
     * switches the visible controls and reports need-start, then hands startPosition and the
     * current item to PlayConditionController, which answers through mPlayConditionListener.
     */
    public void checkPlayConditionAndStart(int startPosition) {
    	if (isDestroyTimeReached()) {
    		Toast.makeText(getContext(), getDestroyTipText(mDestroyTime), Toast.LENGTH_SHORT).show();
    	} else {
        	fireNeedStart();

            //判断是否符合播放条件
        	PlayConditionController.getInstance(getContext()).checkPlayCondition(getActivity(), mPlayConditionListener, startPosition, mPlayerView.getMediaItem());
    	}
    }

    public void setIVideoPlayerListener(VideoPlayerListener listener) {
        mVideoPlayerListener = listener;
    }

    /**
     * Reports a stop only when a start was reported for the current position, with the item's
     * saved position, or 0 when there is no item. The index is reset every time. If a start at
     * position 3 is followed by two stops, the first sends onVideoStopped(3, pos) and the second
     * sends nothing.
     */
    protected void fireVideoPlayerStopped() {
        Log.w("BurstItemVideoView", "fireIVideoPlayerListenerStopped>>>");
        boolean isSamePlayIndex = (mStartedPlayVideoIndex != -1 && mStartedPlayVideoIndex == getPosition());
        
        if (isSamePlayIndex) {
            Log.w("BurstItemVideoView", "fireIVideoPlayerListenerStopped>>>mStartedPlayVideoIndex=" + mStartedPlayVideoIndex);
        	MediaItem mediaItem = getCurrentMediaItem();
        	int position = 0;
        	
        	if (mediaItem != null) {
        		position = mediaItem.getPosition();
        	}

        	if (mVideoPlayerListener != null) {
                mVideoPlayerListener.onVideoStopped(getPosition(), position);
            }
        } else {
            Log.w("BurstItemVideoView", "fireIVideoPlayerListenerStopped>>>isSamePlayIndex is false");
        }
        
        mStartedPlayVideoIndex = -1;
    }

    /**
     * Records the position so a later fireVideoPlayerStopped can tell whether this view's start is
     * the one being ended.
     */
    protected void fireVideoPlayerStarted() {
        Log.w("BurstItemVideoView", "fireIVideoPlayerListenerStarted>>>");
        mStartedPlayVideoIndex = getPosition();
        if (mVideoPlayerListener != null) {
            mVideoPlayerListener.onVideoStarted(getPosition());
        }
    }

    /**
     * Finishes the host only when the context is an Activity; otherwise nothing happens.
     */
    public void onBackPressed() {
        finishHost();
    }

    protected void finishHost() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    // 点击进入话题界面
    private void gotoTopic() {
        Log.d(TAG, "gotoTopic mTopicId: " + mTopicId);
        // Only positive topic ids open the topic screen. The shared last view is stopped with a UI
        // reset and ApplicableVideoView's fullscreen flags are cleared before leaving. The click
        // statistic is sent only when startActivity returns, and any exception it throws, such as
        // ActivityNotFoundException, is swallowed.
        if (mTopicId > 0) {
            releaseLastVideoView();
            ApplicableVideoView.clearFullscreenFlags();
            Intent intent = new Intent("com.dravilix.topvideo.TOPIC_GROUP");
            intent.putExtra("topic_id", mTopicId);
            intent.putExtra("topic_title", mTopicTitle);
            try{
                getContext().startActivity(intent);
                StatEventFactory.triggerTopicClickEventInBurst(getActivity(), String.valueOf(mTopicId));
            } catch (Exception e) {
            }
        }
    }

    // 点击暂停
    public void clickPause(boolean bAudioPlaying) {
    	// The holder is marked paused and the bar is hidden before the request is made. If the
    	// player view accepts the pause, the player stays in place. If it refuses, the video is
    	// stopped without a UI reset. bAudioPlaying is passed through unchanged.
    	mControlViewHolder.setPaused(true);
    	hideControlBar();
    	if(mPlayerView.requestPauseVideo(bAudioPlaying)){
            Log.i("BurstItemVideoView", "clickPauseInControlView>>>requestPauseVideo");
    	}else{
            Log.i("BurstItemVideoView", "clickPauseInControlView>>>stopVideo");
    		stopVideo(false);
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// When the holder intercepts a key, this returns false and skips the default handling.
    	// Otherwise super decides.
    	return (mControlViewHolder != null && mControlViewHolder.interceptKeyDown()) ? false : super.onKeyDown(keyCode, event);
    }

    /**
     * fireNeedStart uses this pair to hide the previous last view's controls and show this view's.
     */
    protected void showControls() {
    	mControlViewHolder.setControlsVisible(true);
    }

    protected void hideControls() {
    	mControlViewHolder.setControlsVisible(false);
    }

    /**
     * Empty hook with no callers in this class.
     */
    protected void onPlayerPrepared() {
        // 空实现
    }

    protected void onPlayerReleased() {
        // 空实现
    }

    /**
     * reallyCalculated picks the full duration. Otherwise an item counted as complete by either
     * flag makes the method return early, and any other item uses its saved position. After that
     * it only reads PlayHelper's record and cached-item counts for the log.
     */
    protected void triggerPlayDurationStat(boolean reallyCalculated) {
    	MediaItem mediaItem = getCurrentMediaItem();
    	
    	if (mediaItem != null) {
        	int playDuration = mediaItem.getPosition();
        	
        	if (reallyCalculated) {
        		playDuration = mediaItem.duration;
        		
        	} else if (mediaItem.isComplete() 
        			|| mediaItem.isCompleteByPositionTime()) {
        		Log.w("BurstItemVideoView", "triggerVideoPlayDurationStatEvent>>>return,isComplete()=" + mediaItem.isComplete() + ",isCompleteByPositionTime=" + mediaItem.isCompleteByPositionTime());
        		return;
        	}
            int cacheCount = PlayHelper.getRecordCount();
            int playHistoryCount = PlayHelper.getCachedItemCount();
            Log.d("BurstItemVideoView", "triggerVideoPlayDurationStatEvent>>>cacheCount=" + cacheCount + ",playHistoryCount=" + playHistoryCount);
            
            if(playHistoryCount == 0){
        		Log.d("BurstItemVideoView", "triggerVideoPlayDurationStatEvent>>>return,playHistoryCount is zero");
            }
        }
    }

    /**
     * With no current item, both this and hasNoCachedPath return false, so the two are not exact
     * opposites.
     */
    public boolean hasCachedPath() {
    	MediaItem curMediaItem = getCurrentMediaItem();
    	
    	return curMediaItem != null && PlayHelper.isLocalPath(curMediaItem.getPath());
    }

    public boolean hasNoCachedPath() {
    	MediaItem curMediaItem = getCurrentMediaItem();
    	
    	return curMediaItem != null && !PlayHelper.isLocalPath(curMediaItem.getPath());
    }

    /**
     * Hides the control bar so it does not stay over a stalled video.
     */
    public void onBufferSlow() {
    	Log.d("BurstItemVideoView", "onBufferSlow>>>");
    	hideControlBar();
    }
    
    protected void hideCoverWhenParseOrDecodeFail() {
    	Log.d("BurstItemVideoView", "hideCoverWhenParseOrDecodeFail>>>");
    }

    public void onNetworkLost() {
    	Log.d("BurstItemVideoView", "onNetworkLost>>>");
    }

    public void onNetworkConnected() {
    	Log.d("BurstItemVideoView", "onNetworkConnected>>>");
    }

    /**
     * Null-guarded because static helpers can reach this through sLastVideoView.
     */
    private void hideControlBar() {
        if (mControlViewHolder != null) {
            mControlViewHolder.hideControlBar();
        }
    }

    /**
     * Order matters. The stop is reported while mStartedPlayVideoIndex still matches, then the
     * paths are cleared and the player is stopped, and then the duration statistic is sent with
     * the full duration. resetUi runs whether or not a player view exists.
     */
    public void onPlayCompleted(int position) {
    	if (mPlayerView != null) {
	        Log.i("BurstItemVideoView", "onPlayCompleteInControlView>>>");
	        fireVideoPlayerStopped();
	        clearFullscreenFlags();
	        // 停止视频播放
	    	mPlayerView.requestStopVideo();
            triggerPlayDurationStat(true);
    	}

        resetUi();
    }

    public void setupParsedMedia(String title, String md, String vd, String refUrl, String imgUrl, int duration, int vs, String path) {
    	Log.i("BurstItemVideoView", "setParseActualUrlParam>>>title=" + title + ",md=" + md + ",refUrl=" + refUrl + ",imageUrl=" + imgUrl + ",localPath=" + path + "," + getPosition());
    	MediaItem mediaItem = getCurrentMediaItem();
    	
    	// A repeat call with the refUrl already shown is ignored, so a playing item is not rebuilt
    	// by duplicate parse results.
    	if (refUrl != null && mediaItem != null && refUrl.equals(mediaItem.refUrl)) {
        	Log.w("BurstItemVideoView", "setParseActualUrlParam>>>They are same refUrl, maybe same thing. Now just return.refUrl=" + refUrl);
    	} else {
    		// The parse for the old item is cancelled by its md before the item is replaced.
    		if (mediaItem != null && videoParser != null) {
        		videoParser.cancelParse(mediaItem.md);
			}
    		
        	// 解析完成后，初始化player的信息
    		mediaItem = PlayHelper.getMediaItemForCache(title, md, refUrl, imgUrl, duration, path);
    		// Sets vs and vd from the arguments and a fixed tid. The path from the cached item is
    		// dropped, so only the path argument counts.
    		mediaItem.vs = vs;
            mediaItem.vd = vd;
            mediaItem.tid = String.valueOf(10001);
            mediaItem.setPath(null);
            
            if (path != null) {
            	mediaItem.setPath(path);
            }
            
            // A cached duration of 0 takes the argument: cached 0 with argument 45000 gives 45000.
            // A cached 50000 is kept, while guessDuration always takes the argument, here 45000.
            if (mediaItem.duration <= 0) {
            	mediaItem.duration = duration;
    		}
            
            mediaItem.guessDuration = duration;
            // The old video is stopped without a UI reset, because resetUi below runs once the new
            // item is installed.
            stopVideo(false);

            mPlayerView.setMediaItem(mediaItem);
            mControlViewHolder.setCoverVisible(true);
            mControlViewHolder.setPlayButtonVisible(true, "setParseActualUrlParam");
            mControlViewHolder.setMediaItem(mediaItem);
            resetUi();

            // Both initDuration and setDuration receive the argument duration, not the item's
            // possibly kept cached value.
            mControlViewHolder.initDuration(duration);
            setDuration(duration);
    	}
    }
    
    /**
     * Stored for isDestroyTimeReached and the tip text, and also given to the holder. A value of 0
     * turns the destroy check off.
     */
    public void setDestroyTime(long destroyTime) {
        Log.d("BurstItemVideoView", "setDestroyTime destroyTime: " + destroyTime);
    	mDestroyTime = destroyTime;
    	mControlViewHolder.setDestroyTime(destroyTime);
    }
    
    /**
     * The tag becomes the topic title in gotoTopic's intent, and the holder shows brand and tag.
     */
    public void setTopicInfo(String brand, String tag, int topicId) {
        mTopicTitle = tag;
        mTopicId = topicId;
        mControlViewHolder.setTopicInfo(brand, tag);
    }
    
    /**
     * A null item is ignored. The video size reaches the player view only when both dimensions are
     * positive. upToPlayerStatus runs after the item is installed in both the player view and the
     * holder.
     */
    public void setupMediaItem(MediaItem mediaItem) {
        if (mediaItem != null) {
            Log.i("BurstItemVideoView", "setupMediaItem>>>mediaItem.getPath()=" + mediaItem.getPath());
            mControlViewHolder.reset("setupMediaItem");
            
            if (mediaItem.mediaWidth > 0 && mediaItem.mediaHeight > 0) {
                this.getPlayerView().setVideoSize(mediaItem.mediaWidth, mediaItem.mediaHeight);
            } else {
                Log.w("BurstItemVideoView", "setMediaItem>>>mediaItem.mediaWidth=" + mediaItem.mediaWidth + ",mediaItem.mediaHeight=" + mediaItem.mediaHeight);
            }
            
            this.getPlayerView().setMediaItem(mediaItem);
            mControlViewHolder.setMediaItem(mediaItem);
            mPlayerView.upToPlayerStatus();
        }
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	Log.d("BurstItemVideoView", "onVisibilityChanged>>>visibility=" + visibility + "," + (this == changedView));
    	super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Null-guarded like setPlayPosition below; it only logs when the holder is missing.
     */
    private void setDuration(int duration) {
        if (mControlViewHolder != null) {
            mControlViewHolder.setDuration(duration);
        } else {
            Log.w("BurstItemVideoView", "setDuration>>>mControlViewHolder is null");
        }
    }

    private void setPlayPosition(int position) {
        if (mControlViewHolder != null) {
            mControlViewHolder.setPlayPosition(position);
        } else {
            Log.w("BurstItemVideoView", "setPlayPosition>>>mControlViewHolder is null");
        }
    }
    
    /**
     * The check answers later, so a result for an item that is no longer the player view's current
     * object, compared by identity, is dropped. PlayByApp resumes when possible and otherwise runs
     * startNewVideo. PlayByBrowser opens PlayConditionController's browser intent. Any other
     * result records a network failure statistic and a failure record.
     */
    private PlayConditionController.PlayConditionListener mPlayConditionListener = new PlayConditionController.PlayConditionListener() {

        @Override
        public void onCheckFinish(MediaItem mediaItem,PlayConditionController.CheckResult checkResult) {
        	Log.d("BurstItemVideoView", "onCheckFinish result: " + checkResult);
        	
        	if (mPlayerView.getMediaItem() != mediaItem) {
        		Log.w("BurstItemVideoView", "onCheckFinish result: They are different object");
        	} else {
        		if (checkResult == PlayConditionController.CheckResult.PlayByApp) {
            		if(mPlayerView.requestResumeVideo()){
                        Log.i("BurstItemVideoView", "onCheckFinish>>>requestResumeVideo ok");
            			fireVideoPlayerStarted();
            			mControlViewHolder.setLoadingVisible(false);
            		}else{
                        Log.i("BurstItemVideoView", "onCheckFinish>>>startVideo");
            			startNewVideo();
            		}

                } else if (checkResult == PlayConditionController.CheckResult.PlayByBrowser) {
                	
                	Intent intent = PlayConditionController.createBrowserIntent(getActivity(), mediaItem, null);
	            	getActivity().startActivity(intent);
	            	
                } else {
                	// 播放失败统计
                	Log.d("BurstItemVideoView", "onCheckFinish 不允许播放");
                	StatEventFactory.triggerVideoRateNetworkFailStatEvent(getContext(), mediaItem.md, mediaItem.tid);
                	PlayHelper.writePlayFailure(getContext(), PlayHelper.PlayFailureReason.Network, mediaItem.md, null, mediaItem.refTitle, mediaItem.getPath());
                }
        	}
        }

    };
    
    /**
     * resetUi clears this and onPlayPrepared sets it, so it is true only between prepare and the
     * next reset.
     */
    private boolean mSeekFinished = false;
    
    public void setSeekFinished(boolean finished) {
    	mSeekFinished = finished;
    }
    
    /**
     * Keeps hold-to-seek state between calls. onStartHoldToSeek captures the position, the
     * duration and the first step, and each onHoldToSeek moves forward by the step from the last
     * target.
     */
    private BurstControlViewHolder.BurstControlListener mPortraitControlViewListener = new BurstControlViewHolder.BurstControlListener() {

    	// this is the position we started our seek
    	private int playPositionOnHold=0;
    	// this is the amount we seek at a time to create the 'fast forward/rewind' effect
    	private int seekStepLength=0;
    	// duration of current video in ms
    	private int duration=0;
    	
        @Override
        public boolean onPauseClick() {
        	clickPause(true);
            return true;
        }

        // For position 30000 and duration 200000 the step is 20000. Without a player the fields
        // keep their previous values.
        @Override
        public void onStartHoldToSeek() {
        	VideoPlayer player=getPlayer();
        	if(player==null){
        		return;
        	}
        	
        	playPositionOnHold=player.getCurrentPosition();
        	duration=player.getDuration();
        	seekStepLength=duration/SEEK_STEP_DIVISOR;
        	Log.d(TAG, "mIPortraitControlViewListener->onStartHoldToSeek>>>mSeekStepLength="+seekStepLength+",mDuration="+duration+",mPlayPositionOnHold="+playPositionOnHold);
        }

        // Returns -1 when there is no player or its duration is unknown. The step only grows: a
        // larger velocity replaces it. From 30000 with step 20000, calls go to 50000 and then
        // 70000, and a velocity of 25000 raises the step to 25000. Targets are capped at the
        // duration captured at the start, so a seek never goes backward.
        @Override
        public int onHoldToSeek(int velocity) {
        	VideoPlayer player=getPlayer();
        	if(player==null){
        		return -1;
        	}
        	int targetPos=-1;
        	// if we don't know duration yet, don't seek
        	if(player.getDuration()<=0){
        		Log.w(TAG, "mIPortraitControlViewListener->onHoldToSeek>>>Fail to seek. The duration is zero or unknown. return.");
        	}else{
        		// determine amount we are going to change from playing position 'playPositionOnHold'
        		if(seekStepLength<velocity){
        			seekStepLength=velocity;
        		}
        		// based on number of gesture calls, set a target position
        		targetPos=playPositionOnHold+seekStepLength;
        		Log.d(TAG, "mIPortraitControlViewListener->onHoldToSeek>>>mPlayPositionOnHold="+playPositionOnHold+",mSeekStepLength="+seekStepLength+",targetPosition="+targetPos);
        		// if targetPosition is beyond length of video, limit to video duration
        		if(targetPos>duration){
        			targetPos=duration;
        		}
        		// perform the seek
        		player.seekTo(targetPos);
        		playPositionOnHold=targetPos;
        	}
        	return targetPos;
        }

        // Nothing needs clearing here, because the next onStartHoldToSeek overwrites all three
        // fields.
        @Override
        public void onStopHoldToSeek() {
        }

        @Override
        public boolean onFullScreenClick() {
        	return true;
        }

        // Goes through playFromStart, so destroy time and play conditions are checked and the
        // start position is 0.
        @Override
        public boolean onPlayClick() {
        	playFromStart();
            return true;
        }

        // Only updates the holder's paused state; the player itself is not touched.
        @Override
        public void onControlAreaClick() {
        	mControlViewHolder.setPaused(true);
        }

        @Override
        public void onTopicClick() {
        	gotoTopic();
        }
        
    };

    /**
     * 视频播放监听器
     */
    private PlayerViewListener mPlayerViewListener = new PlayerViewListener() {

        // Each callback passes the event to every entry of mPlayerViewListeners; some callbacks
        // also update PlayHelper records, statistics or this view's state.
        @Override
        public void onPlayStarted() {
            for (PlayerViewListener listener : mPlayerViewListeners) {
            	listener.onPlayStarted();
            }
        }

        @Override
        public void onPlayPrepared(int what, int extra, int value) {
            MediaItem curMediaItem = getCurrentMediaItem();
            
            // A successful prepare resets the item's error count and marks its record as not
            // complete. mSeekFinished is set only after the listeners have run.
            if (curMediaItem != null) {
            	curMediaItem.resetErrorCount();
            	PlayHelper.setRecordComplete(curMediaItem.refUrl, false);
            }

            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayPrepared(what, extra, value);
            }

            mSeekFinished = true;
        }

        @Override
        public void onPlayProgress(int progress) {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                // 播放进度更新事件
                listener.onPlayProgress(progress);
            }
            
            MediaItem curMediaItem = getCurrentMediaItem();
            
            // Saves the progress into the record keyed by the item's refUrl on every tick.
            if (curMediaItem != null) {
            	PlayHelper.setRecordPosition(curMediaItem.refUrl, progress);
            }
        }

        @Override
        public void onPlayStatePaused() {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayStatePaused();
            }
        }

        @Override
        public void onPlayError(int errorNo) {
        	Log.e("BurstItemVideoView", "onPlayError>>>error=" + errorNo);
        	
        	MediaItem curMediaItem = getMediaItem();
        	
        	// Writes a decode failure with the error number as text, then shows the error state
        	// before the listeners are told.
        	if (curMediaItem != null) {
        		StatEventFactory.triggerVideoRateDecodeFailStatEvent(getContext(), curMediaItem.md, curMediaItem.tid);
        		PlayHelper.writePlayFailure(getContext(), PlayHelper.PlayFailureReason.Decode, curMediaItem.md, String.valueOf(errorNo), curMediaItem.refTitle, curMediaItem.getPath());
        	}
        	
            mControlViewHolder.showErrorState();
            hideCoverWhenParseOrDecodeFail();
            
            for (PlayerViewListener listener : mPlayerViewListeners) {
            	listener.onPlayError(errorNo);
            }
        }

        @Override
        public void onTrackInfoChanged(BitSet trackInfo, int nCurrentPos) {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onTrackInfoChanged(trackInfo, nCurrentPos);
            }
        }

        @Override
        public void onVideoSizeChanged(int nDuration, int nIsCompletedMode, int nIsLivePlay) {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onVideoSizeChanged(nDuration, nIsCompletedMode, nIsLivePlay);
            }
        }

        @Override
        public void onPlayFinished(int position) {
            // onPlayCompleted first stops the video, sends statistics and resets the UI. The
            // listeners run next, and the record is marked complete last.
            onPlayCompleted(position);

            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayFinished(position);
            }

            MediaItem curMediaItem = getCurrentMediaItem();
            
            if (curMediaItem != null) {
            	PlayHelper.setRecordComplete(curMediaItem.refUrl, true);
            }
        }

        @Override
        public void onBufferUpdate(int what, int extra, int bufferValue) {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onBufferUpdate(what, extra, bufferValue);
            }
        }

        @Override
        public void onPlayPaused() {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayPaused();
            }
        }

        @Override
        public void onPlayStateStopped() {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayStateStopped();
            }
        }

        @Override
        public void onPlayerClosed() {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayerClosed();
            }
        }

		@Override
		public void onPlayStateStarted() {
			Log.d(TAG, "onBufferStart>>>");
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayStateStarted();
            }
		}
    };
    
    /**
     * Null-safe and, unlike isVideoPlaying, ignores whether the player view is visible.
     */
    public boolean isPlayerPlaying(){
    	return mPlayerView==null?false:mPlayerView.isPlaying();
    }

    public ImageView getThumbnailView(){
    	
    	return mControlViewHolder==null?null:mControlViewHolder.getThumbnailView();
    	
    }
    
    /**
     * Skips the destroy-time and play-condition checks. The play button and cover are hidden even
     * when playback is already running. A resume that the player view accepts reports the start at
     * once, and a refused one goes to startNewVideo.
     */
    public synchronized void startVideo() {
    	Log.d("BurstItemVideoView", "startVideo>>>BEGIN");
    	
    	fireNeedStart();
    	mControlViewHolder.setPlayButtonVisible(false, "startVideo");
    	mControlViewHolder.setCoverVisible(false);

        if (mPlayerView.isPlaying()) {
            // 还在播放，不重复播;
            Log.d("BurstItemVideoView", "startVideo>>>isPlaying, do nothing");
        } else {
            if (mPlayerView.requestResumeVideo()) {
            	// 以前播放过，需要续播
                Log.d("BurstItemVideoView", "startVideo>>>requestResumeVideo");
            	
            	fireVideoPlayerStarted();
            	mControlViewHolder.setLoadingVisible(false);
            } else {
            	// 新建播放
                Log.d("BurstItemVideoView", "startVideo>>>startNewVideo");
                startNewVideo();
            }
		}
        Log.d("BurstItemVideoView", "startVideo>>>END");
    }
    
    /**
     * Synchronized on the class. It stops the shared view with a UI reset and forgets it.
     * startNewVideo calls it just before registering itself, and when this view is already the
     * last one it stops itself too, which clears its item's paths.
     */
    public static synchronized void releaseLastVideoView() {
    	Log.d("BurstItemVideoView", "releaseLastVideoView>>>BEGIN");
    	
        if (sLastVideoView != null) {
            Log.i("BurstItemVideoView", "releaseLastVideoView>>>release mLastVideoView");
            sLastVideoView.stopVideo(true);
            sLastVideoView = null;
        } else {
            Log.w("BurstItemVideoView", "releaseLastVideoView>>>mLastVideoView is null");
        }
        Log.d("BurstItemVideoView", "releaseLastVideoView>>>END");
    }
    
	/**
	 * Pauses through clickPause with triggerUserPause passed as bAudioPlaying. A slide event also
	 * hides the pause icon.
	 */
	public static void pauseLastVideoView(boolean triggerUserPause, boolean isSlideEvent) {
        Log.i("BurstItemVideoView", "pauseLastVideoView>>>isPersistent=" + triggerUserPause);
        
        if (sLastVideoView != null) {
            Log.i("BurstItemVideoView", "pauseLastVideoView>>>clickPauseInControlView");
            sLastVideoView.clickPause(triggerUserPause);
            
            if (isSlideEvent) {
            	sLastVideoView.mControlViewHolder.setPauseIconVisible(false);
            }
        }
	}
	
	public static void notifyLastVideoNetwork(boolean networkAvailable) {
        // Reacts only when the last view has an item whose path is not local. On loss it pauses as
        // a slide event and then calls onNetworkLost; on reconnect it only calls
        // onNetworkConnected and does not resume.
        if (sLastVideoView != null && sLastVideoView.hasNoCachedPath()) {
        	if (networkAvailable) {
				sLastVideoView.onNetworkConnected();
        	} else {
        		pauseLastVideoView(true, true);
				sLastVideoView.onNetworkLost();
        	}
        }
	}
	
	/**
	 * Sends the duration statistic in its not-forced form and forgets the view without stopping
	 * it.
	 */
	public static void clearLastVideoView() {
        if (sLastVideoView != null) {
        	sLastVideoView.triggerPlayDurationStat(false);
        	sLastVideoView = null;
        }
	}

	public static BurstItemVideoView getLastVideoView() {
		return sLastVideoView;
	}

    protected synchronized void startNewVideo() {
        Log.i("BurstItemVideoView", "startNewVideo>>>BEGIN");
        
        // Records and statistics for the current item come first. The previous view's statistic is
        // sent before releaseLastVideoView stops it, and then this view becomes the last one. Any
        // task of this view is cancelled before a new one runs with the current item. The start is
        // reported right away, before the player has actually started.
        fireNeedStart();
        //统计
        if (getCurrentMediaItem() != null) {
        	PlayHelper.updateRecordItem(getCurrentMediaItem());
        	
        	UserPlayRecorder.getInstance(getContext()).addRecord(getCurrentMediaItem());	
        	PlayHelper.setFirstRecordItem(getCurrentMediaItem());
        	Log.d("BurstItemVideoView", "  getCurrentMediaItem().vd="
					+ getCurrentMediaItem().vd);
			StatEventFactory.triggerVideoOnDemandInBurst(
					getContext(), getCurrentMediaItem().md,
					10001, getCurrentMediaItem().vs);
			StatEventFactory.triggerBurstVClickEvent(getContext(), getCurrentMediaItem().md);

			if (!StringUtils.isEmpty(getCurrentMediaItem().vd)) {
            	Log.d("BurstItemVideoView", "StatisticsUtils.postStatisticsRequest from ApplicableVideoView!");
            	UserVideoHelper.sendStatistics(getContext(), getCurrentMediaItem().vd);
            }
        }

        if (sLastVideoView != null) {
        	// 在startNewVideo之前触发上一个LastVideo的Stat
            sLastVideoView.triggerPlayDurationStat(false);
        }
        releaseLastVideoView();
        sLastVideoView = this;
        cancelCreateVideoTask(false);
        mCreateVideoTask = new CreateVideoAsyncTask();
        mCreateVideoTask.execute(getCurrentMediaItem());
        fireVideoPlayerStarted();
        Log.d("BurstItemVideoView", "startNewVideo>>>END");
    }
    
    /**
     * Uses the task's own flag instead of AsyncTask cancellation and sets whether its
     * onPostExecute resets the UI. Returns true only when a task existed. The path wait loop
     * checks this flag; the player wait loop does not, but doInBackground rejects the result
     * afterward.
     */
    private boolean cancelCreateVideoTask(boolean resetUi) {
    	boolean canceled = false;
    	
        if (mCreateVideoTask != null) {
            mCreateVideoTask.cancelTask();
            mCreateVideoTask.setResetUi(resetUi);
            mCreateVideoTask = null;
            canceled = true;
        }
        
        return canceled;

    }

    /**
     * Stops with a UI reset only when refUrl equals the current item's refUrl; for null or another
     * url it only logs.
     */
    @Override
    public synchronized void playUrl(String refUrl) {
    	Log.d(TAG, "stopVideoIfVideoRefUrlMatched>>>BEGIN");
		if (refUrl != null && getCurrentMediaItem() != null
    			&& refUrl.equals(getCurrentMediaItem().refUrl)) {
			stopVideo(true);
    	} else {
            Log.w(TAG, "stopVideoIfVideoRefUrlMatched>>>refUrls are NOT matched.");
		}
    	Log.d(TAG, "stopVideoIfVideoRefUrlMatched>>>END");
    }
    
    /**
     * Same as stopVideo(false): the player stops but the control UI keeps its state.
     */
    public void stopVideoSilently() {
    	stopVideo(false);
    }
    
    protected void stopVideo(boolean needResetUi) {
        Log.i("BurstItemVideoView", "stopVideo>>>isChangeUi=" + needResetUi);
    	boolean needStopLastPlayerInFactory = false;

        // The stop is reported before anything else, while the started index can still match.
        // Clearing the paths means the next start parses again.
        fireVideoPlayerStopped();
        clearFullscreenFlags();
        
    	if(this.mPlayerView.getPlayer() == null){
    		Log.w(TAG, "stopVideo>>>There is no player for this view");
    		needStopLastPlayerInFactory = true;
    	}

    	// Cancels with resetUi false, so the cancelled task's onPostExecute does not reset the UI;
    	// the reset is left to needResetUi below.
    	cancelCreateVideoTask(false);

        // 停止视频播放
    	mPlayerView.requestStopVideo();

        if (needResetUi) {
        	// 停止播放后界面不会重置需要重置界面
        	resetUi();
        }

        if (needStopLastPlayerInFactory) {
            Log.w(TAG, "stopVideo>>>No implementation yet. needStopLastPlayerInFactory=" + needStopLastPlayerInFactory);
        }
    }
    
	/**
	 * Synchronized on this view like startVideo, so a stop and a start on one view do not
	 * interleave.
	 */
	@Override
	public synchronized void stopPlayer() {
    	Log.d(TAG, "stopVideoAndResetUI>>>BEGIN");
		stopVideo(true);
    	Log.d(TAG, "stopVideoAndResetUI>>>END");
	}

    /**
     * An item that is not complete gets its saved position as its start position: position 42000
     * makes playback begin at 42000. For a null or complete item nothing is set, but
     * requestStartVideo is still called.
     */
    private void requestStartVideo() {
        Log.e("BurstItemVideoView", "requestStartVideo mPlayerView: " + mPlayerView);
        if(mPlayerView==null){
            Log.w("BurstItemVideoView", "requestStartVideo>>>mPlayerView==null");
        }else{
        	MediaItem mediaItem=mPlayerView.getMediaItem();
            if (mediaItem == null || mediaItem.isComplete()) {
                Log.w("BurstItemVideoView", "requestStartVideo>>>mPlayerView.getMediaItem()==null");
            } else {
            	int position=mPlayerView.getMediaItem().getPosition();
                Log.e("BurstItemVideoView", "requestStartVideo>>>setStartPosition startPosition=" + position);
            	mediaItem.setStartPosition(position);
            }
        	mPlayerView.requestStartVideo();
        }
    }

    /**
     * Setting the path ends the task's path wait loop, which polls getPath every 300 ms. The md
     * argument is not compared with the current item.
     */
    @Override
    protected void onParseSuccess(String md, String realUrl) {
    	Log.i("BurstItemVideoView", "onParseCompleteInUI>>>");
    	MediaItem mediaItem = getCurrentMediaItem();
    	
    	if (mediaItem != null) {
        	Log.i("BurstItemVideoView", "onParseCompleteInUI>>>resultPlayUrl=" + realUrl);
        	mediaItem.setPath(realUrl);
    	}
    }
    
    /**
     * Cancels the task with a UI reset. With an item, it records an analysis failure and shows a
     * toast. NeedVerify, NotApproved and DestroyNotPlay have their own texts, and every other
     * state uses the not-supported text.
     */
    @Override
    protected void onParseFailed(VideoParseState videoParseState) {
        Log.w("BurstItemVideoView", "onParseFailInUI>>>state=" + videoParseState);
    	
    	if (mCreateVideoTask != null) {
    		cancelCreateVideoTask(true);
    	} else {
            Log.w("BurstItemVideoView", "onParseFailInUI>>>mCreateVideoAsyncTask is null");
		}
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem != null) {
            StatEventFactory.triggerVideoRateAnalysisFailStatEvent(getContext(), mediaItem.md, mediaItem.tid, mediaItem.refTitle);
            String displayMessage = getContext().getString(R.string.yf_burst_not_support_play);
            switch (videoParseState){
                case NeedVerify:
                    displayMessage = getContext().getString(R.string.yf_burst_need_verify);
                    break;
                case NotApproved:
                    displayMessage = getContext().getString(R.string.yf_burst_not_approved);
                    break;
                case DestroyNotPlay:
                    displayMessage = getDestroyTipText(mDestroyTime);
                break;
            }
            Toast.makeText(getContext(), displayMessage, Toast.LENGTH_SHORT).show();
        } else {
            Log.w("BurstItemVideoView", "onParseFailInUI>>>no media item.");
        }
    }
    /**
     * Cancels any pending task with a UI reset, so its onPostExecute restores the control UI.
     */
    @Override
    protected void resetState() {
        Log.w("BurstItemVideoView", "onParseCancelledInUI>>>");

        if (mCreateVideoTask != null) {
    		cancelCreateVideoTask(true);
    	} else {
            Log.w("BurstItemVideoView", "onParseCancelledInUI>>>mCreateVideoAsyncTask is null");
		}
    }

    // 外部调用，网络超时
    public void onBufferTimeout() {
    	// Stops the shared last view, which may be this one, with a UI reset and cancels this
    	// view's task with a UI reset. With an item, it raises the item's error count, shows the
    	// error state and records a network failure.
    	MediaItem mediaItem = null;
    	
        // 停播
        releaseLastVideoView();

        if (mCreateVideoTask != null) {
    		cancelCreateVideoTask(true);
    	} else {
            Log.w("BurstItemVideoView", "onBufferTimeout>>>mCreateVideoAsyncTask is null");
		}
        
        mediaItem = getCurrentMediaItem();

        if (mediaItem != null) {
        	getCurrentMediaItem().increaseErrorCount();
        	
        	// 外部调用，重置相关
            mControlViewHolder.showErrorState();
        	
            StatEventFactory.triggerVideoRateNetworkFailStatEvent(getContext(), mediaItem.md, mediaItem.tid);
        } else {
            Log.w("BurstItemVideoView", "onBufferTimeout>>>no media item.");
        }
    }

    /**
     * Hides the previous last view's controls before showing this one's, so when both are the same
     * view the controls end up visible. Several start paths call this, so one start can report
     * need-start more than once.
     */
    protected void fireNeedStart() {
        if (sLastVideoView != null) {
            sLastVideoView.hideControls();
        }
        showControls();
        
        Log.w(TAG, "fireIVideoPlayerListenerNeedStart>>>");
        if (mVideoPlayerListener != null) {
            mVideoPlayerListener.onVideoNeedStart(getPosition());
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Installs the item and runs startNewVideo directly, skipping the destroy-time and
     * play-condition checks. A null item or player view only logs.
     */
    public void fetchPlayerAndStartVideo(MediaItem mediaItem) {
        if (mediaItem == null) {
            Log.w("BurstItemVideoView", "fetchPlayerAndStartVideo>>>mediaItem==null,return.");
        } else if (mPlayerView == null) {
            Log.w("BurstItemVideoView", "fetchPlayerAndStartVideo>>>mPlayerView==null,return.");
        } else {
            mPlayerView.setMediaItem(mediaItem);
            startNewVideo();
        }
    }
    
    /**
     * An inner class, so it works on the outer view's player view and holder. onPreExecute resets
     * the UI on the UI thread, doInBackground waits for a player and a path under sLock, and
     * onPostExecute starts playback or reports a stop.
     */
    public class CreateVideoAsyncTask extends AsyncTask<MediaItem, Void, Boolean> {
        /**
         * Set from the UI thread through cancelTask and read by the background loops and
         * onPostExecute.
         */
        private boolean mMarkCancel = false;
        // 普通时false，超时时true
        private boolean mResetUi = false;
        /**
         * Kept only so the failure log in onPostExecute can name the title.
         */
        private MediaItem mMediaItem = null;
        /**
         * Set by either wait loop when its budget runs out; any later check then treats the task
         * as failed.
         */
        private boolean mIsTimeOut = false;
       
        public void cancelTask() {
            mMarkCancel = true;
        }

        public boolean isMarkCancel() {
            return mMarkCancel;
        }

        public void setResetUi(boolean reset) {
            mResetUi = reset;
        }

        public boolean isResetUi() {
            return mResetUi;
        }

        @Override
        protected void onPreExecute() {
            Log.i("BurstItemVideoView", "onPreExecute>>>" + this + ",");
            Log.d(TAG, "onPreExecute>>>" + this + "," + currentTitle());
			// resetUi runs before the cover is hidden, so the progress bar already shows the
			// item's state while loading.
			resetUi();
            hideControlCover();
        }

        @Override
        protected Boolean doInBackground(MediaItem... params) {
        	Log.d(TAG, "CreateVideoAsyncTask->doInBackground>>>begin," + this + "," + currentTitle());

            Boolean canStart = null;
            
            // Cleanup happens inside the lock, so the next task from any view finds this player
            // view stopped and its item's paths cleared.
            synchronized (sLock) {
            	canStart = doInBackgroundBody(params);
            	if (!canStart || super.isCancelled() || isMarkCancel() || mIsTimeOut) {
            		// If parse OK for background,but user cancel.we should release player.
            		clearFullscreenFlags();
            		mPlayerView.requestStopVideo();
            	}
            }
            
            Log.d(TAG, "CreateVideoAsyncTask->doInBackground>>>end," + this + "," + currentTitle());
            return canStart;
        }

        private Boolean doInBackgroundBody(MediaItem... params) {
            Log.i("BurstItemVideoView", "CreateVideoAsyncTask->doInBackgroundBody>>>" + this + ",");
            
            Boolean canStart = null;
        	
            // Three inputs fail at once: no arguments, a null item, or an item with no path that
            // also lacks md or refUrl. An item with a path skips parsing and goes straight to the
            // waits.
            if (params.length == 0) {
                Log.w("BurstItemVideoView", "CreateVideoAsyncTask->doInBackgroundBody>>>>params.length==0, return.");
	        	canStart = false;
        	} else {
	            MediaItem mediaItem = params[0];
	            mMediaItem = mediaItem;
            	if (mediaItem == null) {
                    Log.w("BurstItemVideoView", "CreateVideoAsyncTask->doInBackgroundBody>>>>mediaItem==null, return.");
                    canStart = false;
            	} else {
                    Log.i("BurstItemVideoView", "CreateVideoAsyncTask->doInBackgroundBody>>>mediaItem.getPath()=" + mediaItem.getPath());

                    if (mediaItem.getPath() == null && (mediaItem.md == null || mediaItem.refUrl == null)) {
                    	Log.w("BurstItemVideoView", "CreateVideoAsyncTask->doInBackgroundBody>>>md=" + mediaItem.md + ",refUrl=" + mediaItem.refUrl);
                        canStart = false;
                    } else {
                    	// No path yet, so parsing starts from md and refUrl. A result that arrives
                    	// later is caught by the path wait loop below.
                    	if (mediaItem.getPath() == null) {
                            Log.d(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>mediaItem.getPath() is null, parseItem md=" + mediaItem.md + ",refUrl=" + mediaItem.refUrl);
                            
                    		//解析地址
                        	parseItem(mediaItem.md, mediaItem.refUrl);
                    	}
                        
	                    //初始化player
                    	long timeCount = 0;
                        boolean isAssigned = false;
                        // The player is captured before assignment. When it is null the wait loop
                        // is skipped.
                        VideoPlayer player = mPlayerView.getPlayer();

                        // 如果上一个在重置，循环等待
                        isAssigned = mPlayerView.assignPlayerBlock();

                        if (isAssigned) {
                        	try {
								// Polls every 200 ms while the player view still holds the
								// captured player, calling assignPlayerBlock again each round. The
								// loop ends when that call fails, when the player changes, or when
								// the count exceeds the budget: round 151 reaches 30200 ms, which
								// is more than 30000 and sets mIsTimeOut.
								while (player != null && player == mPlayerView.getPlayer()) {
								    Thread.sleep(200);
								    isAssigned = mPlayerView.assignPlayerBlock();
                                    
                                    if (!isAssigned) {
                                    	break;
                                    }
                                    
								    timeCount += 200;
								    
								    if (timeCount > TIMEOUT_MS) {
								    	isAssigned = false;
								    	DebugTrace.playerTimeOutTrace = "Player TimeOut,timeCount=" + timeCount + ","+ BurstItemVideoView.this;
								    	mIsTimeOut = true;
								    	break;
								    }
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
                        }

	                	// bindPlayer runs here on the background thread, and the count is reset so
	                	// the path wait gets its own budget.
	                	if (isAssigned) {
	                		// 创建播放器
	                		bindPlayer();
                            timeCount = 0;
                            Log.e("BurstItemVideoView", "CreateVideoAsyncTask->doInBackgroundBody>>>" + this + "," + "isAssignOK" + ","+mPlayerView.getPlayer());
		                	try {
								// Ends when a path appears or the task is cancelled either way.
								// Otherwise round 101, at 30300 ms, times out.
								while (true) {
									// 等待播放地址，直到被取消
								    if (mediaItem.getPath() == null && !super.isCancelled() && !isMarkCancel()) {
								        Thread.sleep(300);
	                                    timeCount += 300;
									} else {
									    break;
									}

								    if (timeCount > TIMEOUT_MS) {
								    	isAssigned = false;
								    	DebugTrace.pathTimeOutTrace = "Path TimeOut,timeCount=" + timeCount + ",mediaItem.getPath()=" + mediaItem.getPath() + ",isCancelled()=" + isCancelled() + ",isMarkCancel()=" + isMarkCancel() + "," + BurstItemVideoView.this;
								    	mIsTimeOut = true;
								    	break;
								    }
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
	                	}

                        // The result needs the assignment to have held and no cancellation or
                        // timeout. A path that only arrived at the last poll is accepted.
                        canStart = !super.isCancelled() && isAssigned && !isMarkCancel() && !mIsTimeOut;
                    }
                }
            }
            
            return canStart;
        }
        
        @Override
        protected void onPostExecute(Boolean canStart) {
            Log.i("BurstItemVideoView", "onPostExecute>>>" + this + ",");
            Log.d(TAG, "onPostExecute>>>" + this + "," + currentTitle());

            // Success with a player starts playback at the saved position, and success without a
            // player only resets the UI. On failure the stop is reported, the UI is reset only
            // when the canceller asked for it, and a timeout shows a toast through the application
            // context.
            if (canStart && !super.isCancelled() && !isMarkCancel() && !mIsTimeOut) {
	            Log.i("BurstItemVideoView", "onPostExecute>>>2. " + this + ",");
            	if (mPlayerView.getPlayer() != null) {
            		Log.i("BurstItemVideoView", "onPostExecute>>>2a. " + this + ","+"mPlayerView: "+mPlayerView);
            		requestStartVideo();
	            } else {
		            Log.w("BurstItemVideoView", "onPostExecute>>>2b. " + this + ",");
	            	resetUi();
	            }
            } else {
            	Log.w("BurstItemVideoView", "onPostExecute>>>result.booleanValue()=" + canStart + ",super.isCancelled()=" + super.isCancelled() + ",isMarkCancel()=" + isMarkCancel() + ",mIsTimeOut=" + mIsTimeOut + ",title=" + (mMediaItem == null ? null : mMediaItem.refTitle));
            	fireVideoPlayerStopped();
	            Log.d(TAG, "onPostExecute>>>" + this + ",mIsResetUi=" + mResetUi);
            	if (mResetUi) {
            		resetUi();
            	}
            	
            	if (mIsTimeOut) {
                    Toast.makeText(BurstItemVideoView.this.getContext().getApplicationContext(),
                    		R.string.yf_play_toast_error_play, Toast.LENGTH_SHORT).show();
            	}
            }
        }
    }

	@Override
	public MediaItem getMediaItem() {
		return getCurrentMediaItem();
	}

	/**
	 * Does nothing without a player view or an item. Without a player it sets up the item and
	 * starts through the background task. With a player it adopts it, binds the holder, resets the
	 * start position and makes the surface and this view visible, without a task and without
	 * changing sLastVideoView.
	 */
	@Override
	public void onTransferFrom(ManageVideoView fromView, VideoPlayer player, MediaItem mediaItem) {
		Log.i(TAG, "onTransferAttach>>>");
		if (mPlayerView == null) {
			Log.w(TAG, "onTransferAttach>>>mPlayerView==null,return.");
			return;
		}
		if (mediaItem == null) {
			Log.w(TAG, "onTransferAttach>>>mediaItem==null,return");
			return;
		}
		super.setTransferTargetView(fromView);
		
		if (player == null) {
			// 创建播放器
			// 控制层设置信息，播放进度，播放比例
			// 播放器设置信息
			this.setupMediaItem(mediaItem);
			
			// 开始播放
			this.startNewVideo();
		} else {
			mPlayerView.setPlayer(player);
			bindPlayer();
			
			mediaItem.resetStartPosition();
			this.setupMediaItem(mediaItem);
			mPlayerView.showVideoDisplaySurface();
			super.setVisibility(VISIBLE);
		}
		Log.i(TAG, "onTransferAttach>>>fromView.setSurfaceViewVisible false");
	}
	
	@Override
    public void transferToTargetView() {
		// With no transfer target recorded, it stops with a UI reset instead of handing playback
		// on.
		if (getTransferTargetView() == null) {
			Log.w(TAG, "transferToTargetView>>>getTransferTargetView()==null, stop and return.");
	    	stopVideo(true);
			return ;
		} else {
			super.transferToTargetView();
		}
    }
}
