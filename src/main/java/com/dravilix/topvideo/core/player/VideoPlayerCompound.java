/*
 * Joins a MediaPlayerView with an optional parser, view controller, cover controller,
 * resume-position store and stats reporter, and fans player and parse events out to four listener
 * lists. setVideo resets any earlier video, then either plays a local path or starts a remote
 * parse, chosen by the "vpb_args_remote_first" tag. Parse results are posted to a main-looper
 * handler and passed to playPath. Buffering is tracked in bufferData: a start schedules a tick
 * every 800 ms, each tick notifies listeners and checks a 60 s timeout, and an end notifies and
 * cancels. reset() clears processStatus, playBean, bufferData and both seek flags together.
 */
package com.dravilix.topvideo.core.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.player.core.MediaPlayerListener;
import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.topvideo.core.player.component.PlayParseController;
import com.dravilix.topvideo.core.player.component.PlayRecord;
import com.dravilix.topvideo.core.player.component.PlayerEventListener;
import com.dravilix.topvideo.core.player.controller.BasePlayController;
import com.dravilix.topvideo.core.player.controller.BasePlayCover;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟视频源无关的播放器组合控制器
 */
public class VideoPlayerCompound implements VideoPlayer {
    private static final String TAG = "VideoPlayerCompound";

    /**
     * The only message code MessageHandler acts on; it drives the periodic buffering check.
     */
    private static final int MSG_UPDATE_BUFFER = 1;

    /**
     * 60 * 1000 = 60000 ms, compared in handleBufferUpdate with the time since
     * bufferData.bufferBeginTime; once reached, error type 3 is sent and the tick is not
     * rescheduled.
     */
    private static final long BUFFER_TIMEOUT_MS = 60 * 1000;  //缓冲超过这个时间就报错
    /**
     * If only timer ticks drive updates, the timeout is hit on about the 75th tick (60000 / 800 =
     * 75); each player onBufferUpdate also restarts this delay.
     */
    private static final long MSG_DELAY_MS = 800;  //定时发消息用于计算缓冲时间

    /**
     * Every playback call delegates to this view; release() releases it last.
     */
    private MediaPlayerView playerView;
    private MediaEventListener playerListener;
    private PlayParseController videoParser;
    private BasePlayController viewController;
    private PlayRecord resumePositionStore;
    private BasePlayCover coverController;
    private PlayerEventListener statsReporter;
    private List<BufferListener> bufferListeners;
    private List<ParseListener> parseListeners;
    private List<PlayStateListener> stateListeners;
    /**
     * The view controller and the stats reporter are each added to all four lists. Listeners here
     * receive notifyError with type 1 for player errors, 2 for parse failures and 3 for buffering
     * timeouts.
     */
    private List<ProgressListener> errorListeners;
    /**
     * Current video; null means none. reset() notifies and reports with it before clearing it.
     */
    private VideoPlayBean playBean;
    /**
     * Moves IDLE, PARSING, PREPARE, START, then PLAY or PAUSE, ending in COMPLETE or ERROR;
     * reset() returns it to IDLE. Only PLAY and PAUSE make reset() save the current position.
     */
    private VideoProcessStatus processStatus = VideoProcessStatus.IDLE;
    private Handler handler;
    /**
     * Non-null only between handleBufferStart and handleBufferEnd or reset(); update and end
     * handling do nothing while it is null.
     */
    private PlayBufferData bufferData = null;
    private boolean startPosApplied = false;  //是否设置过起始位置或seek过
    /**
     * Set by seekTo or by an applied resume position, read by the next onBufferStart to mark that
     * buffer as seek-caused, and cleared on onBufferEnd.
     */
    private boolean seekBeforeBuffer = false;

    public VideoPlayerCompound(Context context) {
        init(new MediaPlayerView(context));
    }


    public VideoPlayerCompound(MediaPlayerView playerView) {
        init(playerView);
    }

    /**
     * The handler runs on the main looper, so timer ticks and the parse results posted by
     * ParseEventListener run on the main thread.
     */
    private void init(MediaPlayerView playerView) {
        this.playerView = playerView;
        playerListener = new MediaEventListener();
        this.playerView.setMediaPlayerListener(playerListener);
        stateListeners = new ArrayList<>();
        errorListeners = new ArrayList<>();
        bufferListeners = new ArrayList<>();
        parseListeners = new ArrayList<>();
        handler = new MessageHandler(Looper.getMainLooper());
    }

    /**
     * The lists are cleared before reset(), so reset's stop notification reaches no listener,
     * while reportStatus still reaches statsReporter because that field is kept.
     */
    public void release() {
        Log.d(TAG, "release: " + processStatus);
        stateListeners.clear();
        parseListeners.clear();
        errorListeners.clear();
        bufferListeners.clear();
        if (null != viewController) {
            viewController.release();
            viewController.setPlayController(null);
            viewController = null;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        reset();
        playerView.release();
    }


    public View getPlayerView() {
        return playerView;
    }

    /**
     * The parser reports back through a new ParseEventListener, which matches results to the
     * current video by md.
     */
    public void setVideoParser(PlayParseController parser) {
        videoParser = parser;
        if (null != videoParser) {
            videoParser.setParseCallback(new ParseEventListener());
        }
    }

    /**
     * Detaches any previous controller from all four lists, hides its controls, clears its
     * messages and unlinks it. A new controller gets this player, puts its view over the player,
     * receives the current playBean (which may be null) and onAttach, then joins all four lists.
     * Passing null only detaches.
     */
    public void setViewController(BasePlayController viewController) {
        if (null != this.viewController) {
            stateListeners.remove(this.viewController);
            parseListeners.remove(this.viewController);
            bufferListeners.remove(this.viewController);
            errorListeners.remove(this.viewController);
            this.viewController.hideControlView(false);
            this.viewController.removeAllMessages();
            this.viewController.setPlayController(null);
            this.viewController = null;
        }
        if (null != viewController) {
            this.viewController = viewController;
            this.viewController.setPlayController(this);
            final View view = this.viewController.createView(playerView);
            //处理播放视频和媒体区域的显示区域
            playerView.setCoverView(view);
            this.viewController.setPlayBean(playBean);
            this.viewController.onAttach();
            parseListeners.add(viewController);
            bufferListeners.add(viewController);
            errorListeners.add(viewController);
            stateListeners.add(viewController);
        }
    }

    /**
     * Stored only; its view is shown by showCover after playback completes.
     */
    public void setCoverController(BasePlayCover coverController) {
        this.coverController = coverController;
    }

    /**
     * Replaces the player's cover view with the cover controller's view and stops playback. Called
     * from onCompleted; does nothing without a cover controller.
     */
    private void showCover() {
        if(null != coverController) {
            final View view = this.coverController.createView(playerView);
            playerView.setCoverView(view);
            this.coverController.setPlayBean(playBean);
            playerView.stop();
        }
    }

    /**
     * Uses the same remove-then-add pattern as setViewController. reportPlayRequest and
     * reportStatus also call this reporter directly.
     */
    public void setStatsReporter(PlayerEventListener listener) {
        if (null != statsReporter) {
            stateListeners.remove(statsReporter);
            parseListeners.remove(statsReporter);
            bufferListeners.remove(statsReporter);
            errorListeners.remove(statsReporter);
            statsReporter = null;
        }
        if (null != listener) {
            statsReporter = listener;
            parseListeners.add(statsReporter);
            bufferListeners.add(statsReporter);
            errorListeners.add(statsReporter);
            stateListeners.add(statsReporter);
        }
    }

    public void setResumePositionStore(PlayRecord resumePositionStore) {
        this.resumePositionStore = resumePositionStore;
    }

    public void setSurfaceVisibility(int visibility) {
        playerView.setSurfaceViewVisibility(visibility);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        playerView.setPreviewData(bitmap);
    }

    /**
     * Returns 0 when no store is set. Each read also saves a history entry, so every playPath call
     * adds one.
     */
    private int getStartPosition() {
        int startPos = 0;
        if (null != resumePositionStore) {
            startPos = resumePositionStore.queryLastPlayPos(playBean);
            // the video starts: the store also records it in the play history
            resumePositionStore.savePlayHistory(playBean);
        }
        return startPos;
    }

    private void saveStartPosition(int pos) {
        if (null != resumePositionStore) {
            resumePositionStore.savePlayPos(playBean, pos);
        }
    }

    public void reportPlayRequest() {
        if (null != statsReporter) {
            statsReporter.onBeginPlay(playBean);
        }
    }

    /**
     * complete is true only from onCompleted and false from reset(). Also passes whether a start
     * position or seek was applied, plus the view's host IP, download speed and bitrate.
     */
    public void reportStatus(boolean complete) {
        if (null != statsReporter) {
            statsReporter.onEndPlay(playBean, complete, startPosApplied, playerView.getHostIP(), playerView.getDownloadSpeed(), playerView.getBitrate());
        }
    }

    /**
     * Writes 0, which has the same effect as saveStartPosition(0).
     */
    public void clearStartPosition() {
        if (null != resumePositionStore) {
            resumePositionStore.savePlayPos(playBean, 0);
        }
    }

    @Override
    public void setVideo(VideoPlayBean playBean) {
        Log.d(TAG, "setVideoPlayBean this: " + this + " playBean: " + playBean + " mPlayBean: " + this.playBean +
                " mProcessStatus: " + processStatus + " mVideoParser: " + videoParser + " mViewController: " + viewController);
        // A null bean is ignored, and the current video keeps playing.
        if (null == playBean) {
            return;
        }
        // Resetting the earlier video notifies stop, saves its position if it was playing or
        // paused, and stops its parse.
        if (null != this.playBean) {
            reset();
        }
        if (null != viewController) {
            // With a cover controller present, the view controller's view is rebuilt and put back
            // over any cover view that showCover set.
            if (null != coverController) {
                final View view = viewController.createView(playerView);
                playerView.setCoverView(view);
            }
            viewController.setPlayBean(playBean);
        }
        // Assigned after reset(), which clears it, and before playPath, which reads cropType and
        // flipType from it.
        this.playBean = playBean;
        //先远程后本地
        final boolean remoteFirst = playBean.getBooleanTag("vpb_args_remote_first", false);
        Log.d(TAG, "setVideoPlayBean remoteFirst: " + remoteFirst);
        // With remote first, a non-empty refUrl selects parsing even when path is set; path is
        // used only when refUrl is empty.
        if (remoteFirst) {
            if (!StringUtils.isEmpty(playBean.refUrl)) {
                //有远程优先远程
                if (null != videoParser) {
                    // Parse-phase buffering and its timer start before the parse; onParseStart
                    // later replaces this buffer with a fresh one.
                    handleBufferStart(PlayBufferData.newParseBuffer());
                    videoParser.startParse(playBean);
                }
            } else if (!StringUtils.isEmpty(playBean.path)) {
                playPath(playBean.path);
            }
        } else {
            //先本地后远程
            if (!StringUtils.isEmpty(playBean.path)) {
                playPath(playBean.path);
            } else if (!StringUtils.isEmpty(playBean.refUrl) && null != videoParser) {
                handleBufferStart(PlayBufferData.newParseBuffer());
                videoParser.startParse(playBean);
            }
        }
        // Reported for every non-null bean, whether or not a path or parse was started.
        reportPlayRequest();
    }

    /**
     * Plays playBean.path again without calling reset(). Returns false when there is no bean or
     * the path is empty.
     */
    public boolean replayLocal() {
        final String localPath = null != playBean ? playBean.path : null;
        Log.d(TAG, "replayLocalPath localPath: " + localPath);
        boolean ret = false;
        if (!StringUtils.isEmpty(localPath)) {
            playPath(localPath);
            ret = true;
        }
        return ret;
    }

    /**
     * Needs a non-null playBean for the crop and flip types. Example: with a stored value of
     * 42000, the start position is set to 42000, both flags become true, and the store is set to
     * 0. With a stored value of 0, playback starts from the beginning and the flags stay
     * unchanged.
     */
    private void playPath(String localPath) {
        playerView.setVideoPath(localPath);
        //设置裁剪和翻转方式
        playerView.setVideoCropType(playBean.cropType);
        playerView.setVideoFlipType(playBean.flipType);
        final int startPos = getStartPosition();
        // The stored position is cleared once it has been read, so a resume position is used
        // only once.
        clearStartPosition();
        Log.d(TAG, "setToPlay startPos: " + startPos);
        if (startPos > 0) {
            playerView.setStartPos(startPos);
            startPosApplied = true;
            seekBeforeBuffer = true;
        }
    }

    public void stopPlayback() {
        playerView.stop();
    }

    @Override
    public PlayBufferData getBufferData() {
        return bufferData;
    }

    public VideoProcessStatus getProcessStatus() {
        return processStatus;
    }

    @Override
    public void setRatioMode(int mode) {
        playerView.setSurfaceRatioMode(mode);
    }

    @Override
    public void start() {
        playerView.start();
    }

    @Override
    public void pause() {
        playerView.pause();
    }

    @Override
    public void stop() {
        playerView.stop();
    }

    @Override
    public int getDuration() {
        return playerView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return playerView.getCurrentPosition();
    }

    /**
     * Returns null when the view has no frame, the bytes cannot be decoded, or decoding runs out
     * of memory.
     */
    public Bitmap getCurrentFrame() {
        final byte[] frameData = playerView.getCurrentPlayFrame();
        Bitmap bitmap = null;
        if (null != frameData) {
            try {
                bitmap = BitmapFactory.decodeByteArray(frameData, 0, frameData.length);
            } catch (OutOfMemoryError e) {
                //ignore error
            }
        }
        return bitmap;
    }

    public boolean isReady() {
        return playerView.isReady();
    }

    @Override
    public void seekTo(int pos) {
        playerView.seekTo(pos);
        // Marks this session as repositioned for reportStatus.
        startPosApplied = true;
        //标记seek，供随后的缓冲开始使用
        seekBeforeBuffer = true;
    }

    /**
     * Maps to suspend and resume on the view; the player state here is not changed.
     */
    public void onBackground() {
        playerView.suspend();
    }

    public void onForeground() {
        playerView.resume();
    }

    @Override
    public VideoPlayBean getCurrentVideo() {
        return playBean;
    }

    public int getVideoWidth() {
        return playerView.getVideoWidth();
    }

    public int getVideoHeight() {
        return playerView.getVideoHeight();
    }

    /**
     * Notifies and reports while playBean is still set, and reads the position from the view
     * before playerView.reset(). It stops the parse for the old bean and cancels pending ticks
     * before clearing the fields. A parse result posted earlier is then dropped, because playBean
     * is null or its md differs.
     */
    public void reset() {
        Log.d(TAG, "reset this: " + this + " mPlayBean: " + playBean + " mProcessStatus: " + processStatus);
        if (null != playBean) {
            notifyStopped();
            reportStatus(false);
        }
        // COMPLETE is not saved here, because onCompleted already stored 0.
        if (processStatus == VideoProcessStatus.PLAY || processStatus == VideoProcessStatus.PAUSE) {
            final int curPos = playerView.getCurrentPosition();
            saveStartPosition(curPos);
        }
        if (null != videoParser) {
            videoParser.stopParse(playBean);
        }
        Log.d(TAG, "reset getHostIP: " + playerView.getHostIP() + " getDownloadSpeed(): "
                        + playerView.getDownloadSpeed());
        playerView.reset();
        if(null != viewController) {
            viewController.removeAllMessages();
        }
        handler.removeCallbacksAndMessages(null);
        processStatus = VideoProcessStatus.IDLE;
        playBean = null;
        bufferData = null;
        startPosApplied = false;
        seekBeforeBuffer = false;
    }

    /**
     * Null is ignored. Duplicates are allowed and are notified once per copy; remove takes out one
     * copy.
     */
    public void addBufferListener(BufferListener listener) {
        if (null != listener) {
            bufferListeners.add(listener);
        }
    }

    public void removeBufferListener(BufferListener listener) {
        if (null != listener) {
            bufferListeners.remove(listener);
        }
    }

    public void addParseListener(ParseListener listener) {
        if (null != listener) {
            parseListeners.add(listener);
        }
    }

    public void removeParseListener(ParseListener listener) {
        if (null != listener) {
            parseListeners.remove(listener);
        }
    }

    public void addStateListener(PlayStateListener listener) {
        if (null != listener) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(PlayStateListener listener) {
        if (null != listener) {
            stateListeners.remove(listener);
        }
    }

    public void addErrorListener(ProgressListener listener) {
        if (null != listener) {
            errorListeners.add(listener);
        }
    }

    public void removeErrorListener(ProgressListener listener) {
        if (null != listener) {
            errorListeners.remove(listener);
        }
    }



    private void onRenderStart() {


    }


    /**
     * Turns player callbacks into processStatus changes, buffer tracking and listener
     * notifications.
     */
    private class MediaEventListener implements MediaPlayerListener {
        @Override
        public void onRenderStart() {
            Log.d(TAG, "onRenderStart");
            VideoPlayerCompound.this.onRenderStart();
        }

        @Override
        public void onVideoSizeChange(int width, int height) {
        }

        @Override
        public void onBufferStart() {
            Log.d(TAG, "onBufferStart mSeekBeforeBuffer: " + seekBeforeBuffer);
            // The seek flag is captured into the new buffer record at this point.
            handleBufferStart(PlayBufferData.newPlayBuffer(seekBeforeBuffer));
        }

        @Override
        public void onBufferUpdate(int percent) {
            Log.d(TAG, "onBufferUpdate percent: " + percent + " mPlayBufferData: " + bufferData);
            // The percent is stored only while a buffer is tracked; handleBufferUpdate also
            // restarts the 800 ms tick.
            if (null != bufferData) {
                bufferData.percent = percent;
            }
            handleBufferUpdate();
        }

        @Override
        public void onBufferEnd(int speed) {
            Log.d(TAG, "onBufferEnd speed: " + speed + " mSeekBeforeBuffer: " + seekBeforeBuffer + " mPlayBufferData: " + bufferData);
            if (null != bufferData) {
                bufferData.speed = speed;
            }
            handleBufferEnd();
            // Cleared after the end is handled, so the next buffering without a seek is marked as
            // ordinary.
            seekBeforeBuffer = false;
        }

        /**
         * The resume position is cleared so the next play starts from 0. Completion is reported
         * before listeners are notified, and the cover is shown last.
         */
        @Override
        public void onCompleted() {
            processStatus = VideoProcessStatus.COMPLETE;
            saveStartPosition(0);
            reportStatus(true);
            notifyComplete();
            showCover();
        }

        @Override
        public void onError(int what) {
            processStatus = VideoProcessStatus.ERROR;
            notifyError(1, what);
        }

        /**
         * START notifies onPrepare, while onPlayed sets PLAY and notifies onStart.
         */
        @Override
        public void onPrepared() {
            Log.d(TAG, "onPrepared");
            processStatus = VideoProcessStatus.START;
            notifyStarted();
        }

        @Override
        public void onPlayed() {
            Log.d(TAG, "onPlayed");
            processStatus = VideoProcessStatus.PLAY;
            notifyPlayed();
        }

        @Override
        public void onPaused() {
            Log.d(TAG, "onPaused");
            processStatus = VideoProcessStatus.PAUSE;
            notifyPaused();
        }
    }

    /**
     * Each callback is posted to the main-looper handler, so state changes and notifications
     * happen there rather than on the parser's thread.
     */
    private class ParseEventListener implements PlayParseController.ParseCallback {

        @Override
        public void onParseStart(final String md, int type) {
            Log.d(TAG, "onVideoParseStart this: " + this + "  md: " + md + " type: " + type);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Replaces bufferData with a fresh parse buffer, which restarts the timeout
                    // clock and the tick.
                    processStatus = VideoProcessStatus.PARSING;
                    notifyParseStart();
                    final PlayBufferData buffer = PlayBufferData.newParseBuffer();
                    handleBufferStart(buffer);
                }
            });
        }

        @Override
        public void onParseResult(final ParseState state, final String md, final String result) {
            Log.d(TAG, "onVideoParseCompleted this: " + this + "  state: " + state + " md: " + md + " result: " + result +
                            " mProcessStatus: " + processStatus + " mPlayBean: " + playBean);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Results are dropped when no video is set or its md differs. Example: a parse
                    // for video A finishing after setVideo(B) has a non-matching md and is
                    // ignored.
                    if (null != playBean) {
                        if (null != playBean.md && playBean.md.equals(md)) {
                            processStatus = VideoProcessStatus.PREPARE;
                            // The parse buffer is ended before playback starts, so the player's
                            // own buffering gets a new record. Failure reports type 2 with the
                            // ParseState ordinal.
                            notifyParseResult(state);
                            handleBufferEnd();
                            if (state == ParseState.Success && null != result) {
                                playPath(result);
                            } else {
                                notifyError(2, state.ordinal());
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Any message code other than MSG_UPDATE_BUFFER is ignored.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case MSG_UPDATE_BUFFER:
                    handleUpdateBufferMessage();
                    break;
            }
        }
    }

    /**
     * Listeners must not add or remove listeners inside a callback, because the for-each loop over
     * an ArrayList would then throw ConcurrentModificationException.
     */
    private void notifyComplete() {
        if (null != stateListeners && stateListeners.size() > 0) {
            for (PlayStateListener listener : stateListeners) {
                listener.onCompleted(playBean);
            }
        }
    }

    /**
     * type is 1 for player errors (what is the player code), 2 for parse failures (what is the
     * ParseState ordinal) and 3 for buffering timeouts (what is 0).
     */
    private void notifyError(int type, int what) {
        if (null != errorListeners && errorListeners.size() > 0) {
            for (ProgressListener listener : errorListeners) {
                listener.onError(playBean, type, what);
            }
        }
    }

    private void notifyParseStart() {
        if (null != parseListeners && parseListeners.size() > 0) {
            for (ParseListener listener : parseListeners) {
                listener.onParseBegin(playBean);
            }
        }
    }

    private void notifyParseResult(ParseState state) {
        if (null != parseListeners && parseListeners.size() > 0) {
            for (ParseListener listener : parseListeners) {
                listener.onParseFinish(playBean, state);
            }
        }
    }

    private void notifyStarted() {
        if (null != stateListeners && stateListeners.size() > 0) {
            for (PlayStateListener listener : stateListeners) {
                listener.onPrepare(playBean);
            }
        }
    }

    private void notifyPaused() {
        if (null != stateListeners && stateListeners.size() > 0) {
            for (PlayStateListener listener : stateListeners) {
                listener.onPaused(playBean);
            }
        }
    }

    private void notifyPlayed() {
        if (null != stateListeners && stateListeners.size() > 0) {
            for (PlayStateListener listener : stateListeners) {
                listener.onStart(playBean);
            }
        }
    }

    private void notifyStopped() {
        if (null != stateListeners && stateListeners.size() > 0) {
            for (PlayStateListener listener : stateListeners) {
                listener.onStopped(playBean);
            }
        }
    }

    /**
     * Overwrites any current bufferData without sending an end for it. Cancels the pending tick
     * and schedules one 800 ms later.
     */
    private void handleBufferStart(PlayBufferData buffer) {
        Log.d(TAG, "handleBufferStart bufferData: " + buffer + " mPlayBufferData: "
                + bufferData);
        bufferData = buffer;
        if (null != bufferListeners && bufferListeners.size() > 0) {
            for (BufferListener listener : bufferListeners) {
                listener.onBufferStart(playBean, bufferData);
            }
        }
        handler.removeMessages(MSG_UPDATE_BUFFER);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_BUFFER, MSG_DELAY_MS);
    }

    /**
     * Does nothing when no buffer is tracked, so repeated ends notify only once.
     */
    private void handleBufferEnd() {
        Log.d(TAG, "handleBufferEnd mPlayBufferData: " + bufferData);
        if (null != bufferData) {
            if (null != bufferListeners && bufferListeners.size() > 0) {
                for (BufferListener listener : bufferListeners) {
                    listener.onBufferEnd(playBean, bufferData);
                }
            }
            handler.removeMessages(MSG_UPDATE_BUFFER);
            bufferData = null;
        }
    }

    /**
     * Both timer ticks and player percent updates come through here. Example: with bufferBeginTime
     * at 10000 and now at 70500, the elapsed 60500 is at least 60000, so error 3 is sent and no
     * tick is scheduled. bufferData stays set, so a later player update checks and reports again.
     */
    private void handleBufferUpdate() {
        Log.d(TAG, "handleBufferUpdate mPlayBufferData: " + bufferData);
        if (null != bufferData) {
            if (null != bufferListeners && bufferListeners.size() > 0) {
                for (BufferListener listener : bufferListeners) {
                    listener.onBufferUpdate(playBean, bufferData);
                }
            }
            handler.removeMessages(MSG_UPDATE_BUFFER);
            long bufferDuration = System.currentTimeMillis() - bufferData.bufferBeginTime;
            Log.d(TAG, "handleBufferUpdate percent: " + bufferData.percent + " bufferDuration: " + bufferDuration);
            if (bufferDuration < BUFFER_TIMEOUT_MS) {
                handler.sendEmptyMessageDelayed(MSG_UPDATE_BUFFER, MSG_DELAY_MS);
            } else {
                notifyError(3, 0);
            }
        }
    }

    /**
     * Timer tick entry point; a tick only reschedules itself through handleBufferUpdate while a
     * buffer is tracked.
     */
    private void handleUpdateBufferMessage() {
        Log.d(TAG, "handleUpdateBufferMsg mPlayBufferData: " + bufferData);
        handleBufferUpdate();
    }
}
