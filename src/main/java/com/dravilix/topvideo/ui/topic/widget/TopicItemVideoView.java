/*
 * Shows one video inside a topic item, together with its playback controls, and drives playback
 * through a chain of steps. A play request first passes a burst-destroy time check and an
 * asynchronous play-condition check. An accepted request either resumes the bound player or starts
 * a CreateVideoTask, which waits on a background thread until a player is assigned and the item
 * has a play path, then requests the start back on the UI thread. Player callbacks arrive in one
 * PlayerViewListener, which forwards them to the registered listeners (the control holder) and
 * records play position and completion per refUrl. A static reference to the most recently started
 * view is shared by all instances: each new start stops that view, and network loss pauses it.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.app.Activity;
import android.content.Context;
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
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.videoparse.VideoParseState;
import com.dravilix.topvideo.ui.player.widget.ManageVideoView;
import com.dravilix.topvideo.ui.player.widget.ProxyVideoView;
import com.dravilix.topvideo.ui.player.widget.VideoPlayerListener;
import com.dravilix.topvideo.ui.user.statistics.UserVideoHelper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Binding must come before playing: setActualUrlParams, setupMediaItem or applyMediaItem puts a
 * MediaItem on mPlayerView, and every play, stop and stat path reads that item back through
 * getCurrentMediaItem.
 */
public class TopicItemVideoView extends ManageVideoView {
    
    private static final String TAG = "TopicItemVideoView";
    
    /**
     * The hold-to-seek step is the duration divided by this value; for example, a 120000 ms video
     * gives a 12000 ms step.
     */
    private static final int SEEK_STEP_DIVISOR = 10;
    private ProxyVideoView mPlayerView = null;
    private ControlViewHolder mControlViewHolder = null;
    private List<PlayerViewListener> mPlayerViewListeners = new ArrayList<PlayerViewListener>();
    /**
     * The list position set by setPosition; it stays -1 until the first call.
     */
    private int mPosition = -1;
    private VideoPlayerListener mVideoPlayerListener;
    /**
     * Holds the position recorded by notifyPlayerStarted, with -1 meaning no start is pending;
     * notifyPlayerStopped compares it with the current position and then resets it to -1.
     */
    private int mStartedPlayVideoIndex = -1;
    private CreateVideoTask mCreateVideoAsyncTask;
    /**
     * Shared by every instance: the view that last ran startNewVideo, cleared by
     * releaseLastVideoView and clearLastVideoView.
     */
    private static TopicItemVideoView sLastVideoView;
    /**
     * Each of the two waits in CreateVideoTask gets its own 30 s budget, because the counter is
     * reset between them.
     */
    private static final long WAIT_TIME_OUT_TIME_MS = 30 * 1000; // 30s time out
    /**
     * A class-wide lock, so background creation runs one task at a time across all instances, not
     * just within one view.
     */
    private static Object sCreateVideoLock = new Object();
    /**
     * Zero means no destroy time is set; any positive value at or before the current clock time
     * blocks requestPlay.
     */
    private long mDestroyTime = 0L;
    /**
     * Holds the last state passed to setUploadState and starts at the NONE value.
     */
    private int mUploadState = UploadState.NONE.getValue();

    public TopicItemVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TopicItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopicItemVideoView(Context context) {
        super(context);
        initView();
    }

    /**
     * The order matters: the layout must be inflated before findViews can look up its children,
     * and init uses the holder and player view that findViews assigns.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.yf_topic_videoview, this);
        findViews(this);
        init();
    }

    /** find the player and control views */
    private void findViews(View parent) {
        Log.i(TAG, "findViews>>>getChildCount()=" + this.getChildCount());
        // The cast requires the inflated layout to hold a ProxyVideoView under this id; any other
        // view type throws ClassCastException here.
        mPlayerView = (ProxyVideoView) parent.findViewById(R.id.yf_topic_playerview);

        final View controlView = parent.findViewById(R.id.yf_topic_player_control);
        mControlViewHolder = new ControlViewHolder(getContext(), controlView);
        // The holder is bound to the player view first and then initialised.
        mControlViewHolder.bindPlayerView(mPlayerView);
        mControlViewHolder.initControls();

        // update controls enable
        mControlViewHolder.setControlsEnabled(!mPlayerView.isPlaying());
    }

    /**
     * Wires three things: the control holder's callbacks go to controlViewListener, player
     * callbacks go to mPlayerViewListener, and the forwarding list holds only the control holder.
     * Clearing the list first keeps a repeat call from adding the holder twice.
     */
    protected void init() {
        mControlViewHolder.setControlViewListener(controlViewListener);
        mPlayerViewListeners.clear();
        mPlayerViewListeners.add(mControlViewHolder);
        mPlayerView.setIPlayerViewListener(mPlayerViewListener);
    }

    /**
     * Left empty, so calls through the base type have no effect on this view.
     */
    @Override
    public void setSurfaceViewVisible(boolean visible) {
        // do nothing
    }

    /**
     * Passes the currently assigned player to the control holder; it is called once a player is
     * obtained, in CreateVideoTask and in onTransferFrom.
     */
    public void enableFullscreenFlag() {
        mControlViewHolder.setPlayer(getPlayer());
    }

    @Override
    public Activity getActivity() {
        // Assumes the view was created with an Activity context; any other context makes this cast
        // throw ClassCastException.
        return (Activity) getContext();
    }
    
    @Override
    public VideoPlayer getPlayer() {
        // Returns null when the player view is missing, so callers check for null before seeking
        // or reading the duration.
        return mPlayerView != null ? mPlayerView.getPlayer() : null;
    }

    public ProxyVideoView getPlayerView() {
        return mPlayerView;
    }

    public MediaItem getCurrentMediaItem() {
        // May return null before any item is bound; most callers check for that.
        return mPlayerView.getMediaItem();
    }

    /** The current item's title for the log; null when no item is set. */
    private String currentTitle() {
        MediaItem item = getCurrentMediaItem();
        return item == null ? null : item.refTitle;
    }

    /**
     * Clears only the item's actual path and leaves its path alone; it does nothing when no item
     * is bound. It runs on every stop path before the player view is stopped.
     */
    protected void clearFullscreenFlags() {
        final MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem != null) {
            Log.d(TAG, "resetMediaItemPath>>>setActualPath & setPath to null");
            mediaItem.setActualPath(null);
        }
    }

    public void setPosition(int position) {
        Log.i(TAG, "setPosition>>>position=" + position);
        mPosition = position;
    }
    
    @Override
    public int getPosition() {
        return mPosition;
    }
    
    public boolean isPlayerActive() {
        // Active means both that the player view is VISIBLE and that its surface view reports
        // visible; a hidden view counts as inactive whatever the surface state.
        final boolean isPlayerVisible = mPlayerView.getVisibility() == View.VISIBLE;
        return isPlayerVisible ? mPlayerView.isSurfaceViewVisible() : false;
    }

    public void setSizeMode(boolean isSmall) {
        mControlViewHolder.setSizeMode(isSmall);
    }

    /**
     * Resets the controls and the started flag, then shows the item's saved progress. A completed
     * item with duration 60000 shows 60000/60000, while an unfinished one at 15000 shows
     * 15000/60000. Nothing is shown when no item is bound.
     */
    protected void resetUi() {
        mControlViewHolder.resetControls("resetUi");
        setHasStartedPlay(false);

        if (getCurrentMediaItem() != null) {
            int progress;

            if (getCurrentMediaItem().isComplete()) {
                progress = getCurrentMediaItem().duration;
            } else {
                progress = getCurrentMediaItem().getPosition();
            }

            int duration = getCurrentMediaItem().duration;
            Log.i(TAG, "resetUi>>>progress=" + progress + ",duration=" + duration);
            mControlViewHolder.setProgress(progress, duration);
        }
    }

    /**
     * Runs in CreateVideoTask.onPreExecute, right after resetUi, so the controls are cleared
     * before the background wait.
     */
    protected void prepareControls() {
        mControlViewHolder.clearControls();
    }

    public void playFromStart() {
        // Goes through requestPlay, so the destroy check and the play-condition check still apply
        // when starting at position 0.
        requestPlay(0);
    }

    private boolean isBurstDestroyed() {
        // True only when a destroy time is set and has been reached; for example, mDestroyTime =
        // now - 1 gives true, and 0 gives false.
        return mDestroyTime > 0 && mDestroyTime <= System.currentTimeMillis();
    }

    private String getBurstDestroyMessage(long destroyTime) {
        // A set, reached time produces the message with the formatted time filled in; a time of
        // zero or one still in the future falls back to the generic destroyed message.
        final long now = System.currentTimeMillis();
        if (destroyTime > 0 && destroyTime <= now) {
            final String time = StringUtils.formatRemainingTime(getContext(), destroyTime, true);
            return getContext().getString(R.string.yf_burst_destroy_not_play, time);
        }
        return getContext().getString(R.string.yf_burst_destroyed_not_play);
    }

    /**
     * Refuses with a toast once the destroy time has passed. Otherwise it moves the controls to
     * this view and asks the controller to check the play conditions. The outcome arrives later in
     * mPlayConditionListener.onCheckFinish, not in this call.
     */
    public void requestPlay(int startPos) {
        if (isBurstDestroyed()) {
            Toast.makeText(getContext(), getBurstDestroyMessage(mDestroyTime), Toast.LENGTH_SHORT).show();
            return;
        }

        fireNeedStartListener();

        PlayConditionController.getInstance(getContext()).checkPlayCondition(getActivity(),
                mPlayConditionListener, startPos, mPlayerView.getMediaItem());
    }

    public void setIVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
        mVideoPlayerListener = videoPlayerListener;
    }

    protected void notifyPlayerStopped() {
        Log.w(TAG, "fireIVideoPlayerListenerStopped>>>");
        // A stop is reported only for the position that was started. For example, if the view was
        // started at position 3 and then rebound to position 5, no callback fires. The index is
        // reset in both cases, so a stop is reported at most once per start.
        final boolean isSamePlayIndex = mStartedPlayVideoIndex == -1 ? false :
            mStartedPlayVideoIndex == getPosition();
        if (isSamePlayIndex) {
            Log.w(TAG, "fireIVideoPlayerListenerStopped>>>mStartedPlayVideoIndex=" + mStartedPlayVideoIndex);
            int currentPos = 0;

            MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem != null) {
                currentPos = mediaItem.getPosition();
            }

            if (mVideoPlayerListener != null) {
                mVideoPlayerListener.onVideoStopped(getPosition(), currentPos);
            }
        } else {
            Log.w(TAG, "fireIVideoPlayerListenerStopped>>>isSamePlayIndex is false");
        }

        mStartedPlayVideoIndex = -1;
    }

    protected void notifyPlayerStarted() {
        Log.w(TAG, "fireIVideoPlayerListenerStarted>>>");
        // Records the current position so the matching notifyPlayerStopped can tell whether the
        // stop belongs to this start.
        mStartedPlayVideoIndex = getPosition();

        if (mVideoPlayerListener != null) {
            mVideoPlayerListener.onVideoStarted(getPosition());
        }
    }

    public void onBackClick() {
        // Finishes the hosting Activity only when the context is one; otherwise nothing happens.
        finishActivity();
    }

    protected void finishActivity() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Controls are enabled and progress updates stop first. If the player view refuses the pause
     * request, playback is stopped instead, without resetting the UI.
     */
    public void pauseFromControl(boolean clearVideoRequestFocus) {
        mControlViewHolder.setControlsEnabled(true);
        stopProgressUpdate();
        if (mPlayerView.requestPauseVideo(clearVideoRequestFocus)) {
            Log.i(TAG, "clickPauseInControlView>>>requestPauseVideo");
        } else {
            Log.i(TAG, "clickPauseInControlView>>>stopVideo");
            stopPlayback(false);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the controls are locked, the key is reported as not handled and is never passed to
        // the base class; otherwise the base class handles it.
        final boolean needConsume = mControlViewHolder != null && mControlViewHolder.isControlLocked();
        return needConsume ? false : super.onKeyDown(keyCode, event);
    }

    protected void showControlView() {
        mControlViewHolder.setControlVisible(true);
    }

    protected void hideControlView() {
        mControlViewHolder.setControlVisible(false);
    }

    /**
     * Empty hooks; nothing in this class calls them.
     */
    protected void onPrepareStart() {
    }

    protected void onPrepareEnd() {
    }

    /**
     * Picks the played duration: the full duration for a completion stat, otherwise the saved
     * position. A non-completion call returns early when the item already counts as complete by
     * flag or by position, and also when PlayHelper reports zero cached items.
     */
    protected void triggerPlayDurationStat(boolean isCompleteStat) {
        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem != null) {
            int playDuration = mediaItem.getPosition();
            if (isCompleteStat) {
                playDuration = mediaItem.duration;
            } else if (mediaItem.isComplete() || mediaItem.isCompleteByPositionTime()) {
                Log.w(TAG, "triggerVideoPlayDurationStatEvent>>>return,isComplete()=" + mediaItem.isComplete() + ",isCompleteByPositionTime=" + mediaItem.isCompleteByPositionTime());
                return;
            }
            int cacheCount = PlayHelper.getRecordCount();
            int cacheItemCount = PlayHelper.getCachedItemCount();
            Log.d(TAG, "triggerVideoPlayDurationStatEvent>>>cacheCount=" + cacheCount + ",playHistoryCount=" + cacheItemCount);
            if (cacheItemCount == 0) {
                Log.d(TAG, "triggerVideoPlayDurationStatEvent>>>return,playHistoryCount is zero");
                return;
            }           
        }
    }
    
    public boolean isCachedItem() {
        MediaItem mediaItem = getCurrentMediaItem();
        // An item is cached when PlayHelper treats its path as local; with no item bound, both
        // this and isOnlineItem return false.
        return mediaItem != null && PlayHelper.isLocalPath(mediaItem.getPath());
    }

    public boolean isOnlineItem() {
        MediaItem mediaItem = getCurrentMediaItem();
        return mediaItem != null && !PlayHelper.isLocalPath(mediaItem.getPath());
    }
    
    /**
     * Only the progress updates stop here; playback itself is left running.
     */
    public void onBufferSlow() {
        Log.d(TAG, "onBufferSlow>>>");
        stopProgressUpdate();
    }
    
    protected void hideCoverOnFail() {
        Log.d(TAG, "hideCoverWhenParseOrDecodeFail>>>");
    }

    public void onNetworkLost() {
        Log.d(TAG, "onNetworkLost>>>");
    }

    public void onNetworkConnected() {
        Log.d(TAG, "onNetworkConnected>>>");
    }

    /**
     * Guards against a null holder so it is harmless before findViews has run.
     */
    private void stopProgressUpdate() {
        if (mControlViewHolder != null) {
            mControlViewHolder.stopProgress();
        }
    }

    /**
     * Keeps the seek state for one hold gesture: the start position, the step and the duration are
     * captured in onStartHoldToSeek and advanced by each onHoldToSeek.
     */
    private ControlViewHolder.ControlViewListener controlViewListener = new ControlViewHolder.ControlViewListener() {

        private int mPlayPositionOnHold = 0;
        private int mSeekStepLength = 0;
        private int mDuration = 0;

        @Override
        public void onStartHoldToSeek() {
            VideoPlayer player = getPlayer();
            if (player != null) {
                mPlayPositionOnHold = player.getCurrentPosition();
                mDuration = player.getDuration();
                // Integer division: a 95000 ms duration gives a 9500 ms step, and a duration under
                // 10 ms gives a step of 0 until onHoldToSeek raises it.
                mSeekStepLength = mDuration / SEEK_STEP_DIVISOR;
                Log.d(TAG, "mIPortraitControlViewListener->onStartHoldToSeek>>>mSeekStepLength=" + mSeekStepLength
                        + ",mDuration=" + mDuration + ",mPlayPositionOnHold=" + mPlayPositionOnHold);
            }
        }

        /**
         * hold to seek事件
         */
        @Override
        public int onHoldToSeek(int seekTime) {
            // Returns -1 when there is no player or its duration is zero or negative; otherwise it
            // returns the position it sought to. Example: a hold starting at 10000 in a 60000
            // video with a 6000 step seeks to 16000, then 22000, and so on up to 60000. The step
            // only grows, becoming seekTime whenever seekTime is larger.
            int playerPosition = -1;
            VideoPlayer player = getPlayer();
            if (player != null) {
                if (player.getDuration() <= 0) {
                    Log.w(TAG, "mIPortraitControlViewListener->onHoldToSeek>>>"
                            + "Fail to seek. The duration is zero or unknown. return.");
                } else {
                    if (mSeekStepLength < seekTime) { // 防止seek时间太短
                        mSeekStepLength = seekTime;
                    }
                    playerPosition = mPlayPositionOnHold + mSeekStepLength;
                    Log.d(TAG, "mIPortraitControlViewListener->onHoldToSeek>>>" + "mPlayPositionOnHold="
                            + mPlayPositionOnHold + ",mSeekStepLength=" + mSeekStepLength + ",targetPosition="
                            + playerPosition);
                    // The clamp uses the duration captured at the start of the hold, not the
                    // player's current duration.
                    if (playerPosition > mDuration) {
                        playerPosition = mDuration;
                    }
                    player.seekTo(playerPosition);
                    // Saving the target makes each call continue from the last seek, so repeated
                    // calls add up instead of seeking to the same spot.
                    mPlayPositionOnHold = playerPosition;
                }
            }
            return playerPosition;
        }

        @Override
        public void onHoldToSeekEnd() {
        }

        @Override
        public void onSeekEnd() {
            // Controls are re-enabled after any seek completes.
            mControlViewHolder.setControlsEnabled(true);
        }

        /**
         * 点击继续事件, 重新启动播放
         */
        @Override
        public boolean onReplayClick() {
            playFromStart();
            return true;
        }

        // 点击暂停
        @Override
        public boolean onPauseClick() {
            // Pauses with clearVideoRequestFocus set to true.
            pauseFromControl(true);
            return true;
        }

        @Override
        public boolean onTransferEnd() {
            return true;
        }
    };

    /**
     * When the touched view is a ViewGroup, its ancestors are told not to intercept the gesture
     * and the event is consumed; for any other view, false is returned and nothing changes.
     */
    public View.OnTouchListener touchInterceptListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean result = false;
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).requestDisallowInterceptTouchEvent(true);
                result = true;
            }
            return result;
        }
    };

    /**
     * On a move, the touched view's parent asks its own ancestors not to intercept, so a scrolling
     * container does not take the drag. Returning false still lets the view handle the event. The
     * cast assumes the parent is a ViewGroup.
     */
    public View.OnTouchListener moveTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                ((ViewGroup) view.getParent()).requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }
    };

    /**
     * Receives the result of the check started in requestPlay and acts on it.
     */
    private PlayConditionController.PlayConditionListener mPlayConditionListener = new PlayConditionController.PlayConditionListener() {
        @Override
        public void onCheckFinish(MediaItem mediaItem, PlayConditionController.CheckResult checkResult) {
            Log.d(TAG, "onCheckFinish result: " + checkResult + " localPath: " + mediaItem.getPath());

            // Compared by identity: if the view was rebound while the check ran, the old result is
            // dropped so it cannot start the new item.
            if (mPlayerView.getMediaItem() != mediaItem) {
                Log.w(TAG, "onCheckFinish result: They are different object");
                return;
            }

            if (checkResult == PlayConditionController.CheckResult.PlayByApp) {
                // PlayByApp resumes the existing player when the view accepts the resume, and
                // otherwise creates a new one through startNewVideo.
                if (mPlayerView.requestResumeVideo()) {
                    Log.i(TAG, "onCheckFinish>>>requestResumeVideo ok");
                    notifyPlayerStarted();
                    mControlViewHolder.setStartedPlay(false);
                } else {
                    Log.i(TAG, "onCheckFinish>>>startVideo");
                    startNewVideo();
                }
            } else if (checkResult == PlayConditionController.CheckResult.PlayByBrowser) {
                // PlayByBrowser hands the item to an external browser intent instead of this view.
                getActivity().startActivity(PlayConditionController.createBrowserIntent(getActivity(), mediaItem, null));
            } else {
                Log.d(TAG, "onCheckFinish 不允许播放");
                // Any other result is recorded as a network failure, both as a stat event and as a
                // written play failure.
                StatEventFactory.triggerVideoRateNetworkFailStatEvent(TopicItemVideoView.this.getContext(),
                        mediaItem.md, mediaItem.tid);
                PlayHelper.writePlayFailure(getContext(), PlayHelper.PlayFailureReason.Network, mediaItem.md, null, mediaItem.refTitle, mediaItem.getPath());
            }
        }
    };

    /**
     * Set to true on onPlayPrepared and to false by resetUi.
     */
    private boolean mHasStartedPlay = false; // 是否开始播放过
    public void setHasStartedPlay(boolean hasStartedPlay) {
        mHasStartedPlay = hasStartedPlay;
    }

    /**
     * The order matters: the stop is reported while mStartedPlayVideoIndex still holds the start,
     * then the path is cleared, the player stops and the full-duration stat fires. The UI is reset
     * even when the player view is missing.
     */
    public void onPlayComplete(int completionDelay) {
        if (mPlayerView != null) {
            Log.i(TAG, "onPlayCompleteInControlView>>>");
            notifyPlayerStopped();
            clearFullscreenFlags();
            mPlayerView.requestStopVideo();
            triggerPlayDurationStat(true);
        }
        resetUi();
    }
    
    /**
     * Forwards every player callback to mPlayerViewListeners in order, and adds view-level
     * bookkeeping for progress, preparation, completion and errors.
     */
    private PlayerViewListener mPlayerViewListener = new PlayerViewListener() {

        @Override
        public void onPlayStarted() {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayStarted();
            }
        }

        @Override
        public void onPlayProgress(int position) {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayProgress(position);
            }

            MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem != null) {
                // The position is saved under the item's refUrl on every progress tick; that saved
                // value is what resetUi and requestStartVideo read back.
                PlayHelper.setRecordPosition(mediaItem.refUrl, position);
            }
        }

        @Override
        public void onPlayPrepared(int width, int height, int playerId) {
            MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem != null) {
                // A successful prepare clears the error count that onBufferTimeout raises and
                // marks the record as not complete.
                mediaItem.resetErrorCount();
                PlayHelper.setRecordComplete(mediaItem.refUrl, false);
            }

            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayPrepared(width, height, playerId);
            }

            mHasStartedPlay = true;
        }

        @Override
        public void onPlayFinished(int playerId) {
            // Completion handling (stop, stat, UI reset) runs before listeners hear of it, and the
            // record is marked complete last. The player id is passed as the completion delay
            // argument.
            TopicItemVideoView.this.onPlayComplete(playerId);

            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayFinished(playerId);
            }

            final MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem != null) {
                PlayHelper.setRecordComplete(mediaItem.refUrl, true);
            }
        }

        @Override
        public void onPlayError(int playerId) {
            Log.e(TAG, "onPlayError>>>error=" + playerId);
            // Reads the item through getMediaItem, which returns the same object as
            // getCurrentMediaItem.
            final MediaItem mediaItem = getMediaItem();
            if (mediaItem != null) {
                StatEventFactory.triggerVideoRateDecodeFailStatEvent(getContext(), mediaItem.md,
                        mediaItem.tid);
                PlayHelper.writePlayFailure(getContext(), PlayHelper.PlayFailureReason.Decode, mediaItem.md,
                        String.valueOf(playerId), mediaItem.refTitle, mediaItem.getPath());
            }

            mControlViewHolder.showPlayFailure();
            // hideCoverOnFail only logs in this class.
            hideCoverOnFail();

            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayError(playerId);
            }
        }

        @Override
        public void onTrackInfoChanged(BitSet trackFlags, int playerId) {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onTrackInfoChanged(trackFlags, playerId);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int pixelWidthHeightRatio) {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onPlayStateStarted() {
            // The log text says buffer start, but the callback is only forwarded unchanged.
            Log.d(TAG, "onBufferStart>>>");
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayStateStarted();
            }
        }

        @Override
        public void onPlayStatePaused() {
            Log.d(TAG, "onBufferEnd>>>");
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onPlayStatePaused();
            }
        }

        @Override
        public void onBufferUpdate(int videoWidth, int videoHeight, int playerId) {
            for (PlayerViewListener listener : mPlayerViewListeners) {
                listener.onBufferUpdate(videoWidth, videoHeight, playerId);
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

    };
    
    /**
     * Rebinds only when refUrl is null, no item is bound, or refUrl differs from the bound item's.
     * In that case it cancels the old item's parse, builds a fresh item from the cache helper,
     * stops current playback and resets the controls for the new item. An equal refUrl only logs
     * and keeps the current item and playback.
     */
    public void setActualUrlParams(String title, String mediaDigest,
                                   String vd, String refUrl, String previewImage,
                                   int duration, int videoSource, String localPath,
                                   int tpid, int logicalRotate) {
        Log.i(TAG, "setParseActualUrlParam>>>title=" + title + 
                        ",md=" + mediaDigest + 
                        ",refUrl=" + refUrl + 
                        ",imageUrl=" + previewImage + 
                        ",localPath=" + localPath +
                        ","+ getPosition());

        MediaItem oldMediaItem = getCurrentMediaItem();
        if (refUrl == null || oldMediaItem == null || !refUrl.equals(oldMediaItem.refUrl)) {
            // cancel parse task
            if (oldMediaItem != null && videoParser != null) {
                videoParser.cancelParse(oldMediaItem.md);
            }

            MediaItem mediaItem = PlayHelper.getMediaItemForCache(title, 
                                                                  mediaDigest, 
                                                                  refUrl, 
                                                                  previewImage, 
                                                                  duration, 
                                                                  localPath);
            mediaItem.vs = videoSource;
            mediaItem.vd = vd;
            mediaItem.tpid = tpid;
            mediaItem.tid = String.valueOf(10002);
            // Clearing the path makes CreateVideoTask parse the refUrl before playing, unless the
            // local-file branch below sets a path.
            mediaItem.setPath(null);

            // With no refUrl but a local path, the file is played directly. A logicalRotate of
            // exactly 90 gives flipType 1; any other value, such as 270 or 0, gives 0.
            if (StringUtils.isEmpty(refUrl) && localPath != null) {
                mediaItem.setPath(localPath);
                mediaItem.flipType = logicalRotate == 90 ? 1 : 0;
                mediaItem.clipType = 1;
            }
            
            // A positive cached duration wins; only zero or negative is replaced. For example,
            // cached 0 and passed 45000 gives 45000, while cached 40000 stays.
            if (mediaItem.duration <= 0) {
                mediaItem.duration = duration;
            }

            mediaItem.guessDuration = duration;

            // Playback is stopped before the item is swapped, so the stop report and the path
            // clearing act on the old item.
            stopPlayback(false);
            mPlayerView.setMediaItem(mediaItem);
            mControlViewHolder.setSeekEnabled(true);
            mControlViewHolder.setLoading(true, "setParseActualUrlParam");
            mControlViewHolder.bindMediaItem(mediaItem);
            resetUi();
            mControlViewHolder.setGuessDuration(duration);
            setDuration(duration);
        } else {
            Log.w(TAG, "setParseActualUrlParam>>>They are same refUrl, maybe same thing. "
                    + "Now just return.refUrl=" + refUrl);
        }

    }

    /**
     * The same value feeds both the requestPlay gate and the control holder's display.
     */
    public void setDestroyTime(long destroyTime) {
        Log.d(TAG, "setDestroyTime destroyTime: " + destroyTime);
        mDestroyTime = destroyTime;
        mControlViewHolder.setDestroyTime(destroyTime);
    }

    public void setUploadState(String vd, String md, int uploadState, int progress) {
        Log.d(TAG, "setUploadInfo taskId: " + vd + " vd: " + md + " status: " + uploadState + " progress: " + progress);
        mUploadState = uploadState;
        mControlViewHolder.setUploadState(vd, md, uploadState, progress);
    }

    /**
     * A null item does nothing. A width or height of zero or less skips setting the video size but
     * still binds the item.
     */
    public void setupMediaItem(MediaItem mediaItem) {
        if (mediaItem != null) {
            Log.i(TAG, "setupMediaItem>>>mediaItem.getPath()=" + mediaItem.getPath());
            mControlViewHolder.resetControls("setupMediaItem");

            if (mediaItem.mediaWidth > 0 && mediaItem.mediaHeight > 0) {
                getPlayerView().setVideoSize(mediaItem.mediaWidth, mediaItem.mediaHeight);
            } else {
                Log.w(TAG, "setMediaItem>>>" + "mediaItem.mediaWidth=" + mediaItem.mediaWidth + ",mediaItem.mediaHeight="
                        + mediaItem.mediaHeight);
            }

            getPlayerView().setMediaItem(mediaItem);
            mControlViewHolder.bindMediaItem(mediaItem);

            mPlayerView.upToPlayerStatus();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        Log.d(TAG, "onVisibilityChanged>>>visibility=" + visibility + "," + (this == changedView));
        super.onVisibilityChanged(changedView, visibility);
    }

    private void setDuration(int duration) {
        if (mControlViewHolder != null) {
            mControlViewHolder.setDuration(duration);
        } else {
            Log.w(TAG, "setDuration>>>mControlViewHolder is null");
        }
    }

    @SuppressWarnings("unused")
    private void setPlayPosition(int currentPosition) {
        if (mControlViewHolder != null) {
            mControlViewHolder.setPlayPosition(currentPosition);
        } else {
            Log.w(TAG, "setPlayPosition>>>mControlViewHolder is null");
        }
    }

    public boolean isPlaying() {
        return mPlayerView == null ? false : mPlayerView.isPlaying();
    }

    public ImageView getThumbnailView() {
        return mControlViewHolder == null ? null : mControlViewHolder.getThumbnail();
    }

    /**
     * Synchronized on this view. Even when the view is already playing, the controls are moved
     * here and loading and seek are turned off. Otherwise it resumes the existing player if
     * possible, or creates a new one. No play-condition check is made here.
     */
    public synchronized void startVideo() {
        Log.d(TAG, "startVideo>>>BEGIN");
        fireNeedStartListener();
        mControlViewHolder.setLoading(false, "startVideo");
        mControlViewHolder.setSeekEnabled(false);

        if (mPlayerView.isPlaying()) {
            Log.d(TAG, "startVideo>>>isPlaying, do nothing");
        } else {
            if (mPlayerView.requestResumeVideo()) {
                Log.d(TAG, "startVideo>>>requestResumeVideo");
                notifyPlayerStarted();
                mControlViewHolder.setStartedPlay(false);
            } else {
                Log.d(TAG, "startVideo>>>startNewVideo");
                startNewVideo();
            }
        }
        Log.d(TAG, "startVideo>>>END");
    }

    /** Release last video view. */
    public static synchronized void releaseLastVideoView() {
        Log.d(TAG, "releaseLastVideoView>>>BEGIN");
        if (sLastVideoView != null) {
            Log.i(TAG, "releaseLastVideoView>>>release mLastVideoView");
            sLastVideoView.stopPlayback(true);
            sLastVideoView = null;
        } else {
            Log.w(TAG, "releaseLastVideoView>>>mLastVideoView is null");
        }
        Log.d(TAG, "releaseLastVideoView>>>END");
    }

    /** Pause last video file. */
    public static void pauseLastVideoView(boolean isPersistent, boolean resetStartedPlay) {
        Log.i(TAG, "pauseLastVideoView>>>isPersistent=" + isPersistent);
        if (sLastVideoView != null) {
            Log.i(TAG, "pauseLastVideoView>>>clickPauseInControlView");
            sLastVideoView.pauseFromControl(isPersistent);
            if (resetStartedPlay) {
                sLastVideoView.mControlViewHolder.setPlaying(false);
            }
        }
    }

    /**
     * Only views whose item is not a local file react. On loss, the view is paused and marked not
     * playing before its onNetworkLost hook runs.
     */
    public static void onNetworkChanged(boolean isConnected) {
        if (sLastVideoView != null && sLastVideoView.isOnlineItem()) {
            if (isConnected) {
                sLastVideoView.onNetworkConnected();
            } else {
                pauseLastVideoView(true, true);
                sLastVideoView.onNetworkLost();
            }
        }
    }

    /**
     * Fires the partial-duration stat and forgets the view without stopping its playback.
     */
    public static void clearLastVideoView() {
        if (sLastVideoView != null) {
            sLastVideoView.triggerPlayDurationStat(false);
            sLastVideoView = null;
        }
    }

    public static TopicItemVideoView getLastVideoView() {
        return sLastVideoView;
    }

    /**
     * Records play history and stats for the bound item, stops the previous view, makes this view
     * the last one and runs a fresh CreateVideoTask. The task runs even with no item bound; it
     * then returns false and onPostExecute reports the stop.
     */
    protected synchronized void startNewVideo() {
        Log.i(TAG, "startNewVideo>>>BEGIN");
        fireNeedStartListener();

        if (getCurrentMediaItem() != null) {
            PlayHelper.updateRecordItem(getCurrentMediaItem());
            UserPlayRecorder.getInstance(getContext()).addRecord(getCurrentMediaItem());
            PlayHelper.setFirstRecordItem(getCurrentMediaItem());
            Log.d(TAG, "  getCurrentMediaItem().vd=" + getCurrentMediaItem().vd);
            StatEventFactory.triggerVideoOnDemandInBurst(getContext(),
            		getCurrentMediaItem().md, 10001,
                    getCurrentMediaItem().vs);

            StatEventFactory.triggerTopicVClickEvent(getContext(), getCurrentMediaItem().md,
                    String.valueOf(getCurrentMediaItem().tpid));
            // The per-video statistics request is sent only when vd is non-empty.
            if (!StringUtils.isEmpty(getCurrentMediaItem().vd)) {
                Log.d(TAG, "StatisticsUtils.postStatisticsRequest from ApplicableVideoView!");
                UserVideoHelper.sendStatistics(getContext(),
                        getCurrentMediaItem().vd);
            }
        }

        if (sLastVideoView != null) {
            sLastVideoView.triggerPlayDurationStat(false);
        }

        // If the previous view is this one, this stops its own playback and resets its UI before
        // the new task starts; notifyPlayerStarted below then records the start again.
        releaseLastVideoView();
        sLastVideoView = this;
        // The old task is cancelled without a UI reset, because the new task's onPreExecute resets
        // the UI anyway.
        cancelCreateTask(false);
        mCreateVideoAsyncTask = new CreateVideoTask();

        mCreateVideoAsyncTask.execute(getCurrentMediaItem());
        notifyPlayerStarted();
        Log.d(TAG, "startNewVideo>>>END");
    }

    /**
     * Cancels by setting a flag: the background loops poll isMarkCancel, and onPostExecute checks
     * it. The resetUi choice is stored on the task for its onPostExecute. Returns false when there
     * was no task.
     */
    private boolean cancelCreateTask(boolean resetUi) {
        boolean result = false;
        if (mCreateVideoAsyncTask != null) {
            mCreateVideoAsyncTask.markCancel();
            mCreateVideoAsyncTask.setResetUi(resetUi);
            mCreateVideoAsyncTask = null;
            result = true;
        }
        
        return result;
    }

    /** 停止当前播放的音视频文件. */
    @Override
    public synchronized void playUrl(String refUrl) {
        Log.d(TAG, "stopVideoIfVideoRefUrlMatched>>>BEGIN");
        if (refUrl != null && getCurrentMediaItem() != null && refUrl.equals(this.getCurrentMediaItem().refUrl)) {
            stopPlayback(true);
        } else {
            Log.w(TAG, "stopVideoIfVideoRefUrlMatched>>>refUrls are NOT matched.");
        }
        Log.d(TAG, "stopVideoIfVideoRefUrlMatched>>>END");
    }

    /**
     * Stops without resetting the UI.
     */
    public void stopVideo() {
        stopPlayback(false);
    }

    /**
     * Steps run in order: report the stop, clear the actual path, cancel any create task, then
     * stop the player view; the UI is reset only when isChangeUi is set. A missing player does not
     * change the steps.
     */
    protected void stopPlayback(boolean isChangeUi) {
        Log.i(TAG, "stopVideo>>>isChangeUi=" + isChangeUi);
        notifyPlayerStopped();
        clearFullscreenFlags();

        VideoPlayer player = mPlayerView.getPlayer();
        boolean needStopLastPlayerInFactory = false;
        if (player == null) {
            Log.w(TAG, "stopVideo>>>There is no player for this view");
            needStopLastPlayerInFactory = true;
        }

        cancelCreateTask(false);
        mPlayerView.requestStopVideo();

        if (isChangeUi) {
            resetUi();
        }

        if (needStopLastPlayerInFactory) {
            Log.w(TAG, "stopVideo>>>No implementation yet. needStopLastPlayerInFactory=" + needStopLastPlayerInFactory);
        }
    }

    /** 停止当前播放的音视频文件. */
    @Override
    public synchronized void stopPlayer() {
        Log.d(TAG, "stopVideoAndResetUI>>>BEGIN");
        stopPlayback(true);
        Log.d(TAG, "stopVideoAndResetUI>>>END");
    }

    /** 重新播放. */
    public void restartVideo() {
        startVideo();
    }

    /**
     * An unfinished item starts from its saved position, for example 15000 after a stop at 15000.
     * A completed item keeps its start position, though the log line then reports a null item. The
     * start is requested in both cases.
     */
    private void requestStartVideo() {
        Log.e(TAG, "requestStartVideo mPlayerView: " + mPlayerView);
        if (mPlayerView == null) {
            Log.w(TAG, "requestStartVideo>>>mPlayerView==null");
        } else {
            MediaItem mediaItem = mPlayerView.getMediaItem();
            if (mediaItem != null && !mediaItem.isComplete()) {
                int startPosition = mPlayerView.getMediaItem().getPosition();
                Log.e(TAG, "requestStartVideo>>>setStartPosition startPosition=" + startPosition);
                mediaItem.setStartPosition(startPosition);
            } else {
                Log.w(TAG, "requestStartVideo>>>mPlayerView.getMediaItem()==null");
            }
            mPlayerView.requestStartVideo();
        }
    }

    /**
     * Only the bound item's path is set. CreateVideoTask polls the path of the item it was given,
     * so this ends its wait when the two are the same object.
     */
    @Override
    protected void onParseSuccess(String md, String playUrl) {
        Log.i(TAG, "onParseCompleteInUI>>>");
        
        if (getCurrentMediaItem() != null) {
            Log.i(TAG, "onParseCompleteInUI>>>resultPlayUrl=" + playUrl);
            getCurrentMediaItem().setPath(playUrl);
        }
    }

    /**
     * Any pending create task is cancelled with a UI reset, and the failure is recorded. The toast
     * depends on the state: a destroy, not-approved or need-verify message, and the generic
     * not-supported text for every other state.
     */
    @Override
    protected void onParseFailed(VideoParseState state) {
        Log.w(TAG, "onParseFailInUI>>>state=" + state);
        
        if (mCreateVideoAsyncTask != null) {
            cancelCreateTask(true);
        } else {
            Log.w(TAG, "onParseFailInUI>>>mCreateVideoAsyncTask is null");
        }

        MediaItem mi = getCurrentMediaItem();
        if (mi != null) {
            StatEventFactory.triggerVideoRateAnalysisFailStatEvent(TopicItemVideoView.this.getContext(),
                    mi.md, mi.tid, mi.refTitle);
            
            String toast = getContext().getString(R.string.yf_burst_not_support_play);
            switch (state) {
            case DestroyNotPlay:
                toast = getBurstDestroyMessage(mDestroyTime);
                break;
            case NotApproved:
                toast = getContext().getString(R.string.yf_burst_not_approved);
                break;
            case NeedVerify:
                toast = getContext().getString(R.string.yf_burst_need_verify);
                break;
            default:
                break;
            }
            
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        } else {
            Log.w(TAG, "onParseFailInUI>>>no media item.");
        }
    }

    /**
     * The create task is cancelled with a UI reset; with no task, this only logs.
     */
    @Override
    protected void resetState() {
        Log.w(TAG, "onParseCancelledInUI>>>");
        
        if (mCreateVideoAsyncTask != null) {
            cancelCreateTask(true);
        } else {
            Log.w(TAG, "onParseCancelledInUI>>>mCreateVideoAsyncTask is null");
        }
    }

    /**
     * Stops whichever view is last, which need not be this one, then cancels this view's task with
     * a UI reset. The error count, failure display and network stat apply only when an item is
     * bound.
     */
    public void onBufferTimeout() {
        releaseLastVideoView();

        if (mCreateVideoAsyncTask != null) {
            cancelCreateTask(true);
        } else {
            Log.w(TAG, "onBufferTimeout>>>mCreateVideoAsyncTask is null");
        }

        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem != null) {
            mediaItem.increaseErrorCount();
            mControlViewHolder.showPlayFailure();

            StatEventFactory.triggerVideoRateNetworkFailStatEvent(TopicItemVideoView.this.getContext(),
                    mediaItem.md, mediaItem.tid);
        } else {
            Log.w(TAG, "onBufferTimeout>>>no media item.");
        }
    }

    /**
     * The previous view's controls are hidden before this view's are shown. When the previous view
     * is this one, the show runs last, so the controls stay visible.
     */
    protected void fireNeedStartListener() {
        if (sLastVideoView != null) {
            sLastVideoView.hideControlView();
        }
        showControlView();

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
     * Binds the item and starts a new video directly, with no destroy or play-condition check; a
     * null item or missing player view only logs.
     */
    public void applyMediaItem(MediaItem mediaItem) {
        if (mediaItem == null) {
            Log.w(TAG, "fetchPlayerAndStartVideo>>>mediaItem==null,return.");
        } else if (mPlayerView == null) {
            Log.w(TAG, "fetchPlayerAndStartVideo>>>mPlayerView==null,return.");
        } else {
            mPlayerView.setMediaItem(mediaItem);
            startNewVideo();
        }
    }

    @Override
    public MediaItem getMediaItem() {
        return getCurrentMediaItem();
    }

    /**
     * Without a player, the item is bound and a new video is created. With a player, that player
     * is adopted as is: the controls get it, the item's start position is reset, and the surface
     * and view are shown. No CreateVideoTask runs in that case.
     */
    @Override
    public void onTransferFrom(ManageVideoView fromView, VideoPlayer player, MediaItem mi) {
        Log.i(TAG, "onTransferAttach>>>");

        if (mPlayerView == null) {
            Log.w(TAG, "onTransferAttach>>>mPlayerView==null,return.");
        } else if (mi == null) {
            Log.w(TAG, "onTransferAttach>>>mediaItem==null,return");
        } else {
            super.setTransferTargetView(fromView);
            
            if (player == null) {
                setupMediaItem(mi);
                startNewVideo();
            } else {
                mPlayerView.setPlayer(player);
                enableFullscreenFlag();
                mi.resetStartPosition();
                setupMediaItem(mi);
                mPlayerView.showVideoDisplaySurface();
                super.setVisibility(View.VISIBLE);
            }
            Log.i(TAG, "onTransferAttach>>>fromView.setSurfaceViewVisible false");
        }
    }
    
    @Override
    public void transferToTargetView() {
        if (getTransferTargetView() == null) {
            Log.w(TAG, "transferToTargetView>>>getTransferTargetView()==null, stop and return.");
            stopPlayback(true);
        } else {
            super.transferToTargetView();
        }
    }
    
    /**
     * Runs in three stages: onPreExecute on the UI thread resets the controls, doInBackground
     * waits for a player and a play path, and onPostExecute on the UI thread either starts
     * playback or reports the stop. mIsMarkCancel and mIsTimeOut carry the outcome between these
     * stages.
     */
    public class CreateVideoTask extends AsyncTask<MediaItem, Void, Boolean> {

        /**
         * Set by cancelCreateTask on the UI thread and polled by the background loops.
         */
        private boolean mIsMarkCancel = false;
        /**
         * Chosen by the canceller: true when onParseFailed, resetState or onBufferTimeout cancel,
         * false from startNewVideo and stopPlayback.
         */
        private boolean mIsResetUi = false;
        /**
         * Set in the background stage; kept only for the failure log in onPostExecute.
         */
        private MediaItem mMediaItem = null;
        /**
         * Set when either wait passes WAIT_TIME_OUT_TIME_MS; it makes the result false and
         * triggers the error toast.
         */
        private boolean mIsTimeOut = false;
        
        /** Mark current task is cancelled. */
        public void markCancel() {
            mIsMarkCancel = true;
        }
        
        public boolean isMarkCancel() {
            return mIsMarkCancel;
        }
        
        public void setResetUi(boolean isResetUi) {
            mIsResetUi = isResetUi;
        }
        
        public boolean isResetUi() {
            return mIsResetUi;
        }
        
        @Override
        protected void onPreExecute() {
            // startNewVideo executes the task even when the item is null, so the title may be null.
            final String titleString = currentTitle();
            Log.i(TAG, "onPreExecute>>>" + this + ",");
            Log.d(TAG, "onPreExecute>>>" + this + "," + titleString);

            // The UI is reset first and the controls are cleared after it.
            resetUi();
            prepareControls();
        }

        @Override
        protected Boolean doInBackground(MediaItem... params) {
            final String titleString = currentTitle();
            Log.d(TAG, "CreateVideoAsyncTask->doInBackground>>>begin," + this + ","
                    + titleString);
            boolean result;
            // The failure clean-up runs inside the lock too, so the player view is stopped before
            // another task can start waiting.
            synchronized (sCreateVideoLock) {
                result = createVideoInBackground(params);
                if (result == false || super.isCancelled() || isMarkCancel() || mIsTimeOut) {
                    clearFullscreenFlags();
                    mPlayerView.requestStopVideo();
                }
            }
            Log.d(TAG, "CreateVideoAsyncTask->doInBackground>>>end," + this + "," + currentTitle());
            return result;
        }

        /**
         * Returns false when there are no params, the item is null, or the item has no path and
         * lacks either md or refUrl; in those cases nothing waits. An item with no path starts a
         * parse, then both waits run.
         */
        private Boolean createVideoInBackground(MediaItem... params) {
            Log.i(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>" + this + ",");
            boolean result = false;

            if (params.length == 0) {
                Log.w(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>>params.length==0, return.");
            } else {
                MediaItem mediaItem = params[0];
                mMediaItem = mediaItem;
                if (mediaItem == null) {
                    Log.w(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>>mediaItem==null, return.");
                } else {
                    Log.i(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>mediaItem.getPath()="
                            + mediaItem.getPath());
                    // For example, a null path with md set but a null refUrl fails here without
                    // parsing.
                    if (mediaItem.getPath() == null && (mediaItem.md == null || mediaItem.refUrl == null)) {
                        Log.w(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>" + "md="
                                + mediaItem.md + ",refUrl=" + mediaItem.refUrl);
                    } else {

                        if (mediaItem.getPath() == null) {
                            Log.d(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>mediaItem.getPath() is null,"
                                    + " parseItem md=" + mediaItem.md + ",refUrl=" + mediaItem.refUrl);
                            parseItem(mediaItem.md, mediaItem.refUrl);
                        }

                        // Wait while the same player stays assigned to mPlayerView.
                        long timeCount = 0;
                        // The player is captured before the loop, which sleeps in 200 ms steps
                        // while that same player stays attached and assignPlayerBlock keeps
                        // succeeding. A changed player ends the wait successfully, and a failed
                        // assign ends it with isAssignOK false. The counter passes 30000 at 30200,
                        // after 151 sleeps, which marks a timeout. If the first player is null,
                        // the loop is skipped and the first assign result stands.
                        VideoPlayer player = mPlayerView.getPlayer();
                        boolean isAssignOK = mPlayerView.assignPlayerBlock();
                        if (isAssignOK) {
                            try {
                                while (player != null && player == mPlayerView.getPlayer()) {
                                    Thread.sleep(200);
                                    isAssignOK = mPlayerView.assignPlayerBlock();
                                    if (isAssignOK) {
                                        timeCount += 200;
                                        if (timeCount > WAIT_TIME_OUT_TIME_MS) {
                                            isAssignOK = false;
                                            DebugTrace.playerTimeoutLog = "Player TimeOut,timeCount=" + timeCount + "," + TopicItemVideoView.this;
                                            mIsTimeOut = true;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (isAssignOK) {
                            // The counter is reset so the path wait gets a full timeout of its
                            // own.
                            timeCount = 0;

                            enableFullscreenFlag();

                            Log.e(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>" + this + ","
                                    + "isAssignOK," + mPlayerView.getPlayer());

                            // wait until the play path has been parsed
                            try {
                                // Polls every 300 ms until the path is set, or until the task is
                                // cancelled or marked. The counter passes 30000 at 30300, after
                                // 101 sleeps, which marks a timeout.
                                while (mediaItem.getPath() == null
                                        && !super.isCancelled()
                                        && !isMarkCancel()) {

                                    Thread.sleep(300 /* milliseconds */);
                                    timeCount += 300;
                                    if (timeCount > WAIT_TIME_OUT_TIME_MS) {
                                        isAssignOK = false;
                                        DebugTrace.pathTimeoutLog = "Path TimeOut,timeCount=" + timeCount + ",mediaItem.getPath()=" + mediaItem.getPath() + ",isCancelled()=" + isCancelled() + ",isMarkCancel()=" + isMarkCancel() + ","+TopicItemVideoView.this;
                                        mIsTimeOut = true;
                                        break;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // True only when not cancelled, assigned, not marked and not timed out; a
                        // cancel that ends the path wait early still yields false here.
                        result = !super.isCancelled() && isAssignOK && !isMarkCancel() && !mIsTimeOut;
                    }
                }
            }

            return result ? Boolean.valueOf(true) : Boolean.valueOf(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "onPostExecute>>>" + this + ",");
            final String titleString = currentTitle();
            Log.d(TAG, "onPostExecute>>>" + this + "," + titleString);

            // Same failure test as in doInBackground, checked again on the UI thread because a
            // cancel mark may arrive after the background stage has returned.
            if (!result.booleanValue() || super.isCancelled() || isMarkCancel() || mIsTimeOut) {
                Log.w(TAG, "onPostExecute>>>result.booleanValue()=" + result.booleanValue()
                        + ",super.isCancelled()=" + super.isCancelled()
                        + ",isMarkCancel()=" + isMarkCancel()
                        + ",mIsTimeOut=" + mIsTimeOut
                        + ",title=" + (mMediaItem == null ? null : mMediaItem.refTitle)
                        );

                // Reports the stop for the start that startNewVideo recorded and clears the
                // started index.
                notifyPlayerStopped();

                Log.d(TAG, "onPostExecute>>>" + this + ",mIsResetUi=" + mIsResetUi);
                if (mIsResetUi) {
                    resetUi();
                }

                if (mIsTimeOut) {
                    String toastText = getContext().getString(R.string.yf_play_toast_error_play);
                    // The application context is used for the toast.
                    Toast.makeText(getContext().getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.i(TAG, "onPostExecute>>>2. " + this + ",");
                // With no player attached by now, the UI is reset instead of starting playback.
                if (mPlayerView.getPlayer() != null) {
                    Log.i(TAG, "onPostExecute>>>2a. " + this + ","
                            + "mPlayerView: " + mPlayerView);
                    requestStartVideo();
                } else {
                    Log.w(TAG, "onPostExecute>>>2b. " + this + ",");
                    resetUi();
                }
            }
        }

    }

}
