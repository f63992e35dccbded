/*
 * A video view that forwards every player event to a list of listeners and starts playback through
 * a background task that first waits until the player can be used and the media item has a path.
 * Starting a new video stops whichever view last started one (held in a static field), records
 * this view as that view, cancels any pending task and runs a new CreateVideoTask with the current
 * item. The task body runs under a static lock and polls twice, each time with a 30 second limit,
 * and its result decides in onPostExecute whether playback starts and the control holder is bound.
 * Stopping clears the preparing flag, marks the pending task cancelled and asks the base view to
 * stop.
 */
package com.dravilix.mediaplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dravilix.os.AsyncTask;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.debug.DebugTrace;
import com.dravilix.mediaplayer.util.Logger;
import com.dravilix.mediaplayer.widget.JsBridge;
import com.dravilix.mediaplayer.widget.PlayerViewListener;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

public class YfVideoView extends ItemVideoView {
    public static final boolean DEBUG = false;
    private static final String TAG3 = "YfVideoView";
    private static final String TAG2 = "YfVideoView2";
    /**
     * Set through setControlViewHolder, which also adds it to listeners; it is bound to the player
     * only when a player exists at bind time.
     */
    private JsBridge controlViewHolder;
    private static final boolean ENABLE_LOG = true;
    /**
     * Every callback in playerListener walks this list in insertion order. Entries are only ever
     * added, through setControlViewHolder, so setting a holder twice adds a second entry and that
     * holder then gets each event twice.
     */
    private List<PlayerViewListener> listeners = new ArrayList<PlayerViewListener>();
    /** if the video is prepared, but the start isn't called. */
    private boolean isPreparing = false;
    /** record the last view,to reset the view */
    private static YfVideoView lastVideoView = null;
    // Time out 3000ms * 10 = 30s
    private static final long TIMEOUT_MS = 3000 * 10;
    /**
     * The task started by startNewVideo; stopVideoTask marks it cancelled and drops the reference,
     * so an earlier task may still be running until it sees its cancel mark.
     */
    private CreateVideoTask videoTask;

    /**
     * Static, so the background bodies of tasks from all instances of this view run one after
     * another and never overlap.
     */
    private static Object taskLock = new Object();

    /**
     * Set true once onPlayPrepared has been passed to every listener, or set directly through
     * setVideoSizeKnown; nothing in this class reads it.
     */
    private boolean videoSizeKnown = false;
    /**
     * Registered with the base view by every constructor through initListener; each callback logs
     * and then relays the event unchanged to listeners.
     */
    private PlayerViewListener playerListener = new PlayerViewListener() {
        @Override
        public void onPlayerClosed() {
            Logger.debug(TAG3, "IPlayerViewListener->onPlayerClosed");
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onPlayerClosed();
            }
        }

        @Override
        public void onPlayProgress(int progress) {
            Logger.debug(TAG3,
                    "onPlayProgress>>>playProgress=" + progress);
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onPlayProgress(progress);
            }
            final MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem != null) {
            }
        }

        @Override
        public void onPlayPrepared(int width, int height, int videoDuration) {
            Logger.debug(TAG3,
                    "onPlayProgress>>>width=" + width + " height=" + height + " duration=" + videoDuration);
            // A successful prepare resets the item's error count before any listener hears about
            // it, so listeners already see the reset count.
            final MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem != null) {
                mediaItem.resetErrorCount();
            }
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onPlayPrepared(width, height, videoDuration);
            }

            videoSizeKnown = true;
        }

        @Override
        public void onPlayFinished(int progress) {
            Logger.debug(TAG3,
                    "onPlayFinished>>>progress=" + progress);
            // notifyPlayComplete only logs, and it runs before the listeners receive
            // onPlayFinished.
            notifyPlayComplete(progress);
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onPlayFinished(progress);
            }
            final MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem != null) {
            }
        }

        @Override
        public void onPlayError(int errorCode) {
            Logger.debug(TAG3,
                    "onPlayError>>>error=" + errorCode);

            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onPlayError(errorCode);
            }
        }

        @Override
        public void onTrackInfoChanged(BitSet bitset, int percentage) {
            Logger.debug(TAG3,
                    "onDownloadProgress>>>length=" + percentage);
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                // The same BitSet object is handed to each listener in turn, so a listener that
                // changes it changes what later listeners see.
                v.onTrackInfoChanged(bitset, percentage);
            }
        }

        @Override
        public void onVideoSizeChanged(int w, int h, int videoDuration) {
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onVideoSizeChanged(w, h, videoDuration);
            }
        }

        @Override
        public void onPlayStateStarted() {
            Logger.debug(TAG3,
                    "onBufferStart>>>");
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onPlayStateStarted();
            }
        }

        @Override
        public void onPlayStatePaused() {
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onPlayStatePaused();
            }
        }

        @Override
        public void onBufferUpdate(int progress, int percentage, int currentPositionValue) {
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onBufferUpdate(progress, percentage, currentPositionValue);
            }
        }

        @Override
        public void onPlayStateStopped() {
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onPlayStateStopped();
            }
        }

        @Override
        public void onPlayStarted() {
            Logger.debug(TAG3,"onPlayerStarted");
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onPlayStarted();
            }
        }

        @Override
        public void onPlayPaused() {
            Logger.debug(TAG3,"onPlayerPaused");
            Iterator<PlayerViewListener> it = listeners.iterator();
            while (it.hasNext()) {
                PlayerViewListener v = it.next();
                v.onPlayPaused();
            }
        }
    };

    public YfVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListener();
    }

    public YfVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public YfVideoView(Context context) {
        super(context);
        initListener();
    }

    private void initListener() {
        setIPlayerViewListener(playerListener);
    }

    public MediaItem getCurrentMediaItem() {
        // The item stored by setupMediaItem through the base view's setMediaItem; null until one
        // is set.
        return getMediaItem();
    }

    /** The current item's title for the log; null when no item is set. */
    private String currentTitle() {
        MediaItem item = getCurrentMediaItem();
        // Used only for log lines, so a missing item prints as null instead of failing.
        return item == null ? null : item.refTitle;
    }

    @Override
    public boolean isSurfaceViewVisible() {
        // Both conditions must hold: a view that is GONE or INVISIBLE reports false whatever the
        // base view says.
        return this.getVisibility() == View.VISIBLE && super.isSurfaceViewVisible();
    }

    public void setControlViewHolder(JsBridge controlViewHolder) {
        this.controlViewHolder = controlViewHolder;
        // The holder is added to listeners even when no player exists yet; binding then waits
        // until onPostExecute calls bindControlViewHolder after a successful start.
        listeners.add(this.controlViewHolder);
        bindControlViewHolder();
    }

    private void bindControlViewHolder() {
        // A no-op unless both a player and a holder exist, which lets it be called both when the
        // holder is set and after playback starts.
        if (getPlayer() != null && controlViewHolder != null) {
            controlViewHolder.bindPlayer(getPlayer());
        }
    }

    public void setVideoSizeKnown(boolean known) {
        this.videoSizeKnown = known;
    }

    public void notifyPlayComplete(int progress) {
        Logger.info(TAG3,
                "onPlayCompleteForListener>>>progress=" + progress);
    }

    public void setupMediaItem(MediaItem mediaItem) {
        // A null item is ignored entirely, leaving the previous item and size in place.
        if (mediaItem != null) {
            Logger.info(TAG3,
                    "setupMediaItem>>>" + "mediaItem.getPath()=" + mediaItem.getPath());
            if (mediaItem.name == null) {
            }
            // The size is applied only when both sides are positive; for example 1280 by 0 only
            // logs a warning and keeps the earlier size.
            if (mediaItem.mediaWidth > 0 && mediaItem.mediaHeight > 0) {
                setVideoSize(mediaItem.mediaWidth, mediaItem.mediaHeight);
            } else {
                Logger.warn(TAG3,
                        "setMediaItem>>>mediaItem.mediaWidth=" + mediaItem.mediaWidth + ",mediaItem.mediaHeight=" + mediaItem.mediaHeight);
            }
            // The item is stored before init runs, so init works with the new item.
            setMediaItem(mediaItem);
            init();
        }
    }

    /**
     * callback while view's visibility changed from gone to visible or visible
     * to gone
     */
    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        Logger.debug(TAG3,
                "onVisibilityChanged>>>visibility=" + visibility + ","
                        + (changedView == this));
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Synchronized on this view. After notifying that play started, it picks one of three
     * outcomes: already playing does nothing, a successful resume by the base view stops there,
     * and otherwise a fresh start is begun.
     */
    public synchronized void hideSurfaceInitially() {
        Logger.debug(TAG3,
                "startPlay>>>BEGIN");
        notifyPlayStarted();

        if (isPlaying()) {
            Logger.debug(TAG3,
                    "startPlay>>>isPlaying, do nothing");
        } else if (requestResumeVideo()) {
            Logger.debug(TAG3,
                    "startPlay>>>requestResumeVideo");
        } else {
            Logger.debug(TAG3,
                    "startPlay>>>startNewVideo");
            startNewVideo();
        }
        Logger.debug(TAG3,
                "startPlay>>>END");
    }

    /** release the last video view */
    public static synchronized void resumeFromBackground() {
        Logger.debug(TAG3,
                "releaseLastVideoView>>>BEGIN");
        // Locks the class, not an instance. The view that last started a video is stopped with
        // stopVideo(true) and the field cleared; with no such view only a warning is logged.
        if (lastVideoView != null) {

            Logger.info(TAG3,
                    "releaseLastVideoView>>>release mLastVideoView");
            lastVideoView.stopVideo(true);
            lastVideoView = null;

        } else {
            Logger.warn(TAG2,
                    "releaseLastVideoView>>>mLastVideoView is null");
        }

        Logger.debug(TAG3,
                "releaseLastVideoView>>>END");
    }

    /**
     * Synchronized on this view, and it nests the class lock taken by resumeFromBackground.
     */
    private synchronized void startNewVideo() {
        Logger.info(TAG3,
                "startNewVideo>>>BEGIN");
        // Must run before the next line: done the other way round, it would stop this same view
        // and clear the field it just set.
        resumeFromBackground();
        lastVideoView = this;
        // Marks any earlier task cancelled without a UI reset, so its wait loops end early and its
        // onPostExecute skips starting.
        stopVideoTask(false);
        videoTask = new CreateVideoTask();
        // The item is read here, on the calling thread; the task keeps this reference even if
        // setupMediaItem later installs another item.
        videoTask.execute(getCurrentMediaItem());
        Logger.debug(TAG3,
                "startNewVideo>>>END");
    }

    private boolean stopVideoTask(boolean isResetUi) {
        // Returns true only when a task existed to cancel; the callers shown ignore the result.
        boolean isNeedReset = false;
        if (videoTask != null) {
            // The task checks this mark in its path loop, after its body and in onPostExecute, and
            // the mark stays set on that task object once the field drops it.
            videoTask.markCancel(); // It will mark if the videoTask is under
                                    // prepare. avoid call unnecessary
                                    // startVideo.
            videoTask.setResetUi(isResetUi);
            videoTask = null;
            isNeedReset = true;
        }
        return isNeedReset;
    }

    public void pauseToBackground() {
        // Passes false, so the stop logs no UI change.
        stopVideo(false);
    }

    /**
     * isChangeUi is only logged here; the work is the same for either value.
     */
    protected void stopVideo(boolean isChangeUi) {
        Logger.info(TAG3,
                "stopVideo>>>isChangeUi=" + isChangeUi);

        // With no player the stop still proceeds; the flag only leads to a warning below.
        boolean needStopLastPlayerInFactory = false;
        if (getPlayer() == null) {
            Logger.warn(TAG3,
                    "stopVideo>>>There is no player for this view");
            needStopLastPlayerInFactory = true;
        }

        // Cleared before the task is cancelled, so nothing is left marked as preparing whatever
        // the task is doing.
        isPreparing = false;
        stopVideoTask(false);
        requestStopVideo();
        // There is no implementation for needStopLastPlayerInFactory yet.
        if (needStopLastPlayerInFactory) {
            Logger.warn(TAG3,
                    "stopVideo>>>No implementation yet. needStopLastPlayerInFactory=" + needStopLastPlayerInFactory);
        }
    }

    /**
     * An inner class, so it reads the outer view's player, item and isPreparing directly. A run
     * succeeds only when the body returns true and, checked again in onPostExecute, the task was
     * neither cancelled, marked cancelled nor timed out.
     */
    public class CreateVideoTask extends AsyncTask<MediaItem, Void, Boolean> {
        private boolean markCancel = false;
        private boolean resetUi = false;
        private MediaItem currentItem = null;
        /**
         * Set by either wait loop when it passes TIMEOUT_MS; once true the run always ends as a
         * failure.
         */
        private boolean timedOut = false;

        public void markCancel() {
            markCancel = true;
        }

        public boolean isMarkCancel() {
            return markCancel;
        }

        public void setResetUi(boolean isReset) {
            resetUi = isReset;
        }

        public boolean isResetUi() {
            return this.resetUi;
        }

        @Override
        protected void onPreExecute() {
            Logger.info(TAG3,
                    "onPreExecute>>>" + this + ",");
            Logger.debug(TAG2,
                    "onPreExecute>>>" + this + "," + currentTitle());
            // Runs on the thread that called execute, so any current video is stopped before the
            // background wait begins.
            requestStopVideo();
        }

        @Override
        protected Boolean doInBackground(MediaItem... params) {
            Logger.debug(TAG2,
                    "CreateVideoAsyncTask->doInBackground>>>begin," + this + "," + currentTitle());
            Boolean result;
            synchronized (taskLock) {
                result = doInBackgroundBody(params);
                // Every failure path, including a true body result undone by a late cancel, also
                // stops the video from the background thread while the lock is still held.
                if (result == false || super.isCancelled() || isMarkCancel() || timedOut) {
                    requestStopVideo();
                }
            }
            Logger.debug(TAG2,
                    "CreateVideoAsyncTask->doInBackground>>>end," + this + "," + currentTitle());
            return result;
        }

        /**
         * Checks run in order: params must be non-empty, the item non-null, and an item without a
         * path must have both md and refUrl; any failed check returns false at once without
         * waiting.
         */
        private Boolean doInBackgroundBody(MediaItem... params) {
            Logger.info(TAG3,
                    "CreateVideoAsyncTask->doInBackgroundBody>>>" + this + ",");
            Logger.debug(TAG2,
                    "CreateVideoAsyncTask->doInBackgroundBody>>>" + this + "," + currentTitle());
            boolean result = true;
            if (params.length == 0) {
                Logger.warn(TAG3,
                        "CreateVideoAsyncTask->doInBackgroundBody>>>>params.length==0, return.");
                result = false;
            } else {
                MediaItem mediaItem = params[0];
                currentItem = mediaItem;
                if (mediaItem == null) {
                    Logger.warn(TAG3,
                            "CreateVideoAsyncTask->doInBackgroundBody>>>>mediaItem==null, return.");
                    result = false;
                } else {
                    Logger.info(TAG3,
                            "CreateVideoAsyncTask->doInBackgroundBody>>>" + "mediaItem.getPath()=" + mediaItem.getPath());
                    if (mediaItem.getPath() == null) {
                        // For example path null, md set and refUrl null gives false and skips both
                        // wait loops.
                        if (mediaItem.md == null || mediaItem.refUrl == null) {
                            Logger.warn(TAG3,
                                    "CreateVideoAsyncTask->doInBackgroundBody>>>" + "md=" + mediaItem.md + ",refUrl=" + mediaItem.refUrl);
                            result = false;
                        }
                    }

                    if (result) {
                        // Set from the background thread; cleared again by stopVideo or by the
                        // failure branch of onPostExecute.
                        isPreparing = true;

                        if (mediaItem.getPath() == null) {
                            Logger.debug(TAG3,
                                    "CreateVideoAsyncTask->doInBackgroundBody>>>mediaItem.getPath() is null, parseItem md=" + mediaItem.md + ",refUrl=" + mediaItem.refUrl);
                        }
                        long timeCount = 0;
                        VideoPlayer videoPlayer = getPlayer();
                        // First wait: while the base view reports the player active and getPlayer
                        // still returns the same player, poll until it stops being active.
                        boolean isAssignOK = isPlayerActive();
                        if (isAssignOK) {
                            long removalWaitMs = 0;
                            try {
                                // Leaving because getPlayer changed or became null keeps
                                // isAssignOK true. Each round sleeps 200 ms; removalWaitMs reaches
                                // 30000 after 150 rounds, which is not over the limit, so timeout
                                // falls on round 151 at 30200 ms.
                                while (videoPlayer != null
                                        && videoPlayer == getPlayer()
                                        && isAssignOK) {
                                    Thread.sleep(200);
                                    isAssignOK = isPlayerActive();
                                    if (!isAssignOK) {
                                        break;
                                    }
                                    // Wait for the assigned player to be
                                    // removed.
                                    removalWaitMs += 200;
                                    if (removalWaitMs > TIMEOUT_MS) {
                                        isAssignOK = false;
                                        DebugTrace.playerTimeOutLog = "Player TimeOut," + "timeCount=" + removalWaitMs + "," + this;
                                        timedOut = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // An interrupted sleep ends the loop here with isAssignOK left at
                                // its last value.
                                e.printStackTrace();
                            }
                        }
                        // Second wait: poll every 300 ms until the item has a path or the task is
                        // cancelled or marked. This loop never sets the path itself; it only sees
                        // one filled in elsewhere. timeCount passes 30000 on round 101, at 30300
                        // ms.
                        if (isAssignOK) {
                            Logger.info(TAG2,
                                    "CreateVideoAsyncTask->doInBackgroundBody>>>" + this + ",isAssignOK," + getPlayer());
                            try {
                                // Wait until getting the path.
                                while (mediaItem.getPath() == null &&
                                        !super.isCancelled() &&
                                        isMarkCancel() == false) {
                                    Thread.sleep(300);
                                    timeCount += 300;
                                    if (timeCount > TIMEOUT_MS) {
                                        isAssignOK = false;
                                        DebugTrace.pathTimeOutLog = "Path TimeOut," + "timeCount="
                                                + timeCount + ","
                                                + "mediaItem.getPath()=" + mediaItem.getPath() + "," + "isCancelled()="
                                                + super.isCancelled() + "," + "isMarkCancel()="
                                                + isMarkCancel() + "," + this;
                                        timedOut = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.debug(TAG3,
                                "super.isCancelled()=" + super.isCancelled() + " isAssignOK=" + isAssignOK + " isMarkCancel=" + isMarkCancel() + " mIsTimeOut=" + timedOut);
                        // Any one of the four conditions makes the body fail, even when the path
                        // did arrive.
                        if (super.isCancelled() || isAssignOK == false
                                || isMarkCancel() == true || timedOut == true) {
                            result = false;
                        } else {
                            result = true;
                        }// end of check user cancel or not
                    }// end of check the required keys.
                }// end of check null mediaItem
            } // end of check params.length >0;
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Logger.info(TAG3,
                    "onPostExecute>>>" + this + ",");
            Logger.debug(TAG2,
                    "onPostExecute>>>" + this + "," + currentTitle());

            // Runs on the thread that called execute, and repeats the checks because stopVideoTask
            // may have marked the task after the body returned.
            if (result == true && super.isCancelled() == false && isMarkCancel() == false && timedOut == false) {
                Logger.info(TAG3,
                        "onPostExecute>>>2. " + this + ",");

                if (getPlayer() != null) {
                    Logger.info(TAG3,
                            "onPostExecute>>>2a. " + this + ",");
                    // Playback is started before the holder is bound, so the holder is bound to
                    // the player that is now running; with no player only a warning is logged.
                    requestStartVideo();
                    bindControlViewHolder();

                } // end of player null check
                else {
                    Logger.warn(TAG3,
                            "onPostExecute>>>2b. " + this + ",");
                }
            } else {
                // currentItem is set before the null check in the body, so the title is null only
                // when params were empty or the item was null.
                Logger.warn(TAG3,
                        "onPostExecute>>>result.booleanValue()=" + result.booleanValue() + "," + "super.isCancelled()=" + super.isCancelled() + "," + "isMarkCancel()=" + isMarkCancel() + ","
                                + "mIsTimeOut=" + timedOut + "," + "title="
                                + (currentItem == null ? null : currentItem.refTitle));
                // Mark not preparing
                isPreparing = false;

                Logger.debug(TAG3,
                        "onPostExecute>>>" + this + ",mIsResetUi=" + resetUi);
                if (resetUi) {
                }
            } // end of return false
        }
    }
}
