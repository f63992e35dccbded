/*
 * A video view built on a SurfaceView that owns one VideoPlayer, tracks a current and a target
 * playback state, and relays player events to an optional PlayerViewListener. The surface
 * callbacks store the created SurfaceHolder, and the two open methods need that holder and a
 * MediaItem before they hand both to the player and move to preparing. The player then calls back
 * through the PlayerListener methods: onPlayPrepared turns on pause and seek, writes size and
 * duration into the MediaItem and applies any remembered seek. Only after that do transport calls
 * such as start, pause and seekTo reach the player; before it they just record the target state or
 * keep the seek position.
 */
package com.dravilix.mediaplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dravilix.mediaplayer.core.PlayerListener;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.util.Logger;
import com.dravilix.mediaplayer.widget.PlayerViewListener;
import com.dravilix.mediaplayer.widget.SurfaceContainerView;

import java.util.BitSet;

/**
 * SurfaceHolder.Callback tells it when a surface exists. PlayerListener lets the player call back
 * in, and each such callback is passed on to playerViewListener when one is set.
 */
public class BaseVideoView extends SurfaceContainerView implements SurfaceHolder.Callback, PlayerListener, PlayerCallback {

    private static final String TAG = "BaseVideoView";

    /**
     * ItemVideoView compares getCurrentState() against the literal -1, so this value must stay -1.
     */
    private static final int STATE_ERROR = -1;

    /**
     * Delegates to the three-argument constructor and then runs init again. That resets sizes, the
     * pending seek and both states, and rebuilds the surface view.
     */
    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public BaseVideoView(Context context) {
        this(context, null);
        init();
    }

    /**
     * A pending seek of -1 means no seek is waiting; both states start idle after the surface view
     * is rebuilt.
     */
    protected void init() {
        videoWidth = 0;
        videoHeight = 0;

        pendingSeekPosition = -1;
        initSurfaceView();

        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /**
     * The previous surface view is removed first, and this view registers as the holder callback
     * before the new SurfaceView is added, so surfaceCreated and surfaceDestroyed arrive here.
     */
    public void initSurfaceView() {
        removeSurfaceView();
        SurfaceView sv = new SurfaceView(getContext());
        sv.getHolder().addCallback(this);
        super.addSurfaceView(sv);
    }

    /**
     * After the parent removal, if the parent still returns a surface view, this callback is taken
     * off its holder so that surface no longer drives this view.
     */
    @Override
    public void removeSurfaceView() {
        super.removeSurfaceView();
        if (super.getSurfaceView() != null) {
            super.getSurfaceView().getHolder().removeCallback(this);
        }
    }

    /**
     * Get the SurfaceHolder that was passed to the last call of
     * {@link SurfaceHolder.Callback#surfaceCreated(SurfaceHolder) surfaceCreated}.
     *
     * @return The surfaceHolder, or null if no surface is currently created.
     */
    public SurfaceHolder getCreatedSurfaceHolder() {
        return surfaceHolder;
    }

    /**
     * Leaves the player, the surface holder and the pending seek unchanged.
     */
    public void resetState() {
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    // ---------------------------------------------------
    // Media

    private MediaItem mediaItem = null;

    /**
     * currentState is what the player has reached; targetState is what callers last asked for.
     * Both use the STATE_ constants, with -1 for error.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_FINISHED = 5;

    private VideoPlayer player = null;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; both open methods return early while
     * it is null.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * seek position kept until the player is ready
     */
    private int pendingSeekPosition = -1;

    /**
     * May be null; every relay and notify method checks it before calling.
     */
    private PlayerViewListener playerViewListener;

    private boolean surfaceReady = false;

    private boolean pauseToBackgroundWhenActivityPause = true;
    private boolean pauseToBackgroundWhenSurfaceDestroyed = true;

    /**
     * The pending seek is cleared so a position kept for the previous item is not applied when the
     * new item prepares.
     */
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        pendingSeekPosition = -1;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * Open video with a player created from outside
     */
    public void openVideoWithPlayer(VideoPlayer mp) {
        // Without a media item and a created surface there is nothing to open, and the old player
        // is kept.
        if (mediaItem == null || surfaceHolder == null) {
            return;
        }

        // The old player is released with false, so a play or pause target requested earlier
        // survives the switch to the new player.
        releasePlayer(false);

        try {
            player = mp;
            // The listener is attached before open so prepare, progress and error callbacks raised
            // during open reach this view.
            player.setPlayerListener(this);
            // The buffer value from the previous media is discarded; getBufferPercentage reports 0
            // until the first onBufferUpdate.
            bufferPercentage = 0;
            player.setSurfaceHolder(surfaceHolder);
            player.open(mediaItem);
            // The state becomes preparing only after open returns. Any exception puts both
            // states to error and reports error type 7 to the listener.
            currentState = STATE_PREPARING;
        } catch (Exception ex) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            onPlayError(7);
        }
    }

    /**
     * use the existing player and open a video
     */
    public void openVideoByExistingPlayer() {
        Logger.info(TAG, "openVideoByExistingPlayer>>>");
        // Reuses the current player and starts the media on it with playMedia, not open. A
        // null media item, surface or player makes this a no-op.
        if (mediaItem != null && surfaceHolder != null && player != null) {
            try {
                player.setPlayerListener(this);
                bufferPercentage = 0;
                player.setSurfaceHolder(surfaceHolder);
                player.playMedia(mediaItem);
                currentState = STATE_PREPARING;
            } catch (Exception ex) {
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                onPlayError(7);
            }
        } else {
            Logger.info(TAG, "openVideoByExistingPlayer>>>mSurfaceHolder=" + surfaceHolder + ",return.");
        }
    }

    /**
     * releases the player and resets the current state; the target state is reset only when asked
     */
    public void releasePlayer(boolean clearTargetState) {
        Logger.debug(TAG, "release>>>");
        // With no player held nothing changes, not even currentState.
        if (player != null) {
            Logger.debug(TAG, "release>>>releaseClose");
            player.releaseClose();
            player = null;
            currentState = STATE_IDLE;
            // openVideoWithPlayer passes false to keep the target; ItemVideoView.requestStopVideo
            // passes true.
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        } else {
            Logger.debug(TAG, "release>>>no mMediaPlayer");
        }
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /**
     * Set player
     */
    public void setPlayer(VideoPlayer player) {
        // Only stores the reference and calls setAttached(true) on a non-null player. It sets no
        // listener or surface and changes no state, and passing null drops the old reference
        // without releasing it.
        this.player = player;
        if (this.player != null) {
            this.player.setAttached(true);
        }
    }

    /**
     * apply MediaItem to this view
     *
     * also update duration and video size
     */
    public void applyMediaItem(MediaItem mi) {
        // Replays a prepare from the item's stored size and duration with cbApi false, so no
        // pending seek runs. It then reports the item's start position as progress. currentState
        // becomes prepared even though the player sent no prepare callback.
        handleOnPlayPrepared(mi.mediaWidth, mi.mediaHeight, mi.duration, false);
        onPlayProgress(mi.getStartPosition());
    }

    // ---------------------------------------------------
    // Video Size

    private int videoWidth;
    private int videoHeight;

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        super.setSurfaceSize(videoWidth, videoHeight);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isPauseToBackgroundWhenActivityPause() {
        return pauseToBackgroundWhenActivityPause;
    }

    public void setIsPauseToBackgroundWhenActivityPause(boolean pauseToBackgroundWhenActivityPause) {
        this.pauseToBackgroundWhenActivityPause = pauseToBackgroundWhenActivityPause;
    }

    public boolean isPauseToBackgroundWhenSurfaceDestroyed() {
        return pauseToBackgroundWhenSurfaceDestroyed;
    }

    public void setIsPauseToBackgroundWhenSurfaceDestroyed(boolean pauseToBackgroundWhenSurfaceDestroyed) {
        this.pauseToBackgroundWhenSurfaceDestroyed = pauseToBackgroundWhenSurfaceDestroyed;
    }

    public void setSurfaceViewVisible(boolean isSurfaceViewVisible) {
        Logger.info(TAG, "setSurfaceViewVisible>>>getSurfaceView()=" + getSurfaceView()
                + ",isVisible=" + isSurfaceViewVisible);

        if (getSurfaceView() == null) {
            Logger.info(TAG, "setSurfaceViewVisible>>> no surface.");
            return;
        }

        if (isSurfaceViewVisible) {
            getSurfaceView().setVisibility(View.VISIBLE);
        } else {
            Logger.debug(TAG, "setSurfaceViewVisible>>>getSurfaceView()=" + getSurfaceView() + ",setVisibility GONE");
            // GONE makes the SurfaceView give up its surface, so surfaceDestroyed follows; showing
            // it again later brings a new surfaceCreated.
            getSurfaceView().setVisibility(View.GONE);
        }
    }

    /**
     * A missing surface view counts as not visible, and so do INVISIBLE and GONE.
     */
    public boolean isSurfaceViewVisible() {
        if (getSurfaceView() == null) {
            Logger.info(TAG, "isSurfaceViewVisible>>> no surface.");
            return false;
        }
        if (getSurfaceView().getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    // ---------------------------------------------------
    // Editable Interface

    public boolean isPlayerActive() {
        // True only for prepared, playing, paused or finished with a player present. Transport
        // methods use it to decide whether to touch the player or only record intent.
        return player != null && currentState != STATE_ERROR && currentState != STATE_IDLE &&
                currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        // When the player is not active, the listener is still told playback started and
        // targetState becomes playing. Only currentState stays where it was.
        if (isPlayerActive()) {
            player.resume();
            currentState = STATE_PLAYING;
        }
        notifyPlayStarted();
        targetState = STATE_PLAYING;
    }

    @Override
    public void startWhenReady() {
        if (isPlayerActive()) {

            // A player that is not ready yet gets setPlayWhenReady(true) instead of resume;
            // currentState is set to playing either way.
            if (player.isReadyToPlay()) {
                player.resume();
            } else {
                player.setPlayWhenReady(true);
            }

            currentState = STATE_PLAYING;
        }
        notifyPlayStarted();
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isPlayerActive()) {
            // Only a player that is actually playing is paused and moves currentState to paused.
            // In every case the listener and targetState still report paused.
            if (player.isPlaying()) {
                player.pause();
                currentState = STATE_PAUSED;
            }
        }
        notifyPlayPaused();
        targetState = STATE_PAUSED;
    }

    public void pauseCarefully() {
        // Expects a non-null player, as requestPauseVideo checks before calling. Unlike pause, it
        // skips isPlayerActive and sets both states to paused unconditionally. A player that is
        // not ready gets setPlayWhenReady(false) so it stays paused once ready.
        if (player.isReadyToPlay()) {
            Logger.debug(TAG, "pauseCarefully>>>pause");
            player.pause();
        } else {
            Logger.debug(TAG, "pauseCarefully>>>setCanStartPlay");
            player.setPlayWhenReady(false);
        }
        notifyPlayPaused();
        currentState = STATE_PAUSED;
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // A positive duration on the item wins. For example, 120000 stored by an earlier prepare
        // is returned even while preparing; otherwise the active player's value is used, else -1.
        if (mediaItem != null && mediaItem.duration > 0) {
            return mediaItem.duration;
        }

        if (isPlayerActive()) {
            return player.getDuration();
        }

        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isPlayerActive()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * For example, seekTo(5000) while preparing stores 5000. onPlayPrepared then calls
     * seekTo(5000) once the state is prepared; that call reaches the player and resets the pending
     * value to -1.
     */
    @Override
    public void seekTo(int msec) {
        if (isPlayerActive()) {
            player.seekTo(msec);

            // reset
            pendingSeekPosition = -1;
        } else {
            // save until the player is ready
            pendingSeekPosition = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlayerActive() && player.isPlaying();
    }

    private int bufferPercentage;

    @Override
    public int getBufferPercentage() {
        // Returns the last value from onBufferUpdate; it is reset to 0 on each open and reported
        // as 0 when no player is held.
        if (player != null) {
            return bufferPercentage;
        }
        return 0;

    }

    /**
     * False until the first prepare or applyMediaItem sets all three capability flags to true;
     * nothing in this class resets them.
     */
    private boolean canPause;

    @Override
    public boolean canPause() {
        return canPause;
    }

    private boolean canSeekBackward;

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    private boolean canSeekForward;

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    @Override
    public int getCurrentState() {
        return currentState;
    }

    protected SurfaceHolder getCurrentSurfaceHolder() {
        return surfaceHolder;
    }

    /**
     * Lets subclasses replace the holder without a surface callback; surfaceReady is left as it
     * is.
     */
    protected void setCurrentSurfaceHolder(SurfaceHolder sh) {
        surfaceHolder = sh;
    }

    // ---------------------------------------------------
    // SurfaceView Stuff

    @Override
    protected void onDetachedFromWindow() {
        Logger.debug(TAG, "onDetachedFromWindow>>>begin");
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow>>>begin");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug(TAG, "surfaceCreated>>>holder=" + holder);
        // Only records the holder; whether to open or resume here is left to subclasses.
        surfaceReady = true;
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int widthInPx, int heightInPx) {
        Logger.debug(TAG, "surfaceChanged>>>holder=" + holder + "," + widthInPx + "x" + heightInPx);

        Logger.verbose(TAG, "surfaceChanged>>>begin holder=" + holder + ",width=" + widthInPx + ",height=" + heightInPx);
        Logger.verbose(TAG, "surfaceChanged>>>end holder=" + holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // after we return from this we can't use the surface any more
        Logger.debug(TAG, "surfaceDestroyed>>>holder=" + holder);
        surfaceReady = false;
        // With the holder cleared, both open methods do nothing until the next surfaceCreated.
        surfaceHolder = null;
    }

    public boolean isSurfaceCreated() {
        return surfaceReady;
    }

    // ---------------------------------------------------
    // ActivityEvent

    public void notifyPlayStarted() {
        // These notify methods report state changes made by transport calls through the
        // onPlayState callbacks. The onPlay methods further down instead relay events coming from
        // the player.
        if (playerViewListener != null) {
            playerViewListener.onPlayStateStarted();
        }
    }

    public void notifyPlayPaused() {
        if (playerViewListener != null) {
            playerViewListener.onPlayStatePaused();
        }
    }

    public void notifyPlayStopped() {
        if (playerViewListener != null) {
            playerViewListener.onPlayStateStopped();
        }
    }

    public void notifyPlayFinished(int sourceType){
        // Reports a finish to the listener without changing states or the item's start position,
        // unlike onPlayFinished.
        if (playerViewListener != null) {
            playerViewListener.onPlayFinished(sourceType);
        }
    }

    public void setIPlayerViewListener(PlayerViewListener listener) {
        this.playerViewListener = listener;
    }

    // ---------------------------------------------------
    // PlayerListener

    @Override
    public void onPlayProgress(int playProgress) {
        Logger.debug(TAG, "onPlayProgress>>>playProgress=" + playProgress);

        // Besides player reports, applyMediaItem calls this with the item's stored start position.
        if (playerViewListener != null) {
            playerViewListener.onPlayProgress(playProgress);
        }
    }

    /**
     * callback when play prepared
     */
    @Override
    public void onPlayPrepared(int width, int height, int duration) {
        Logger.verbose(TAG, "onPlayPrepared>>>width=" + width + " height=" + height);
        // Passes cbApi true, so a seek requested before preparation is applied now.
        handleOnPlayPrepared(width, height, duration, true);
    }

    private void handleOnPlayPrepared(int width, int height, int duration, boolean cbApi) {
        Logger.verbose(TAG, "handleOnPlayPrepared>>>width=" + width + " height=" + height
                + " duration=" + duration + ",needSeek=" + cbApi);

        // Setting prepared first makes isPlayerActive true, which lets the pending seek below
        // reach the player.
        currentState = STATE_PREPARED;

        canSeekForward = true;
        canSeekBackward = true;
        canPause = true;

        // Written back so getDuration and a later applyMediaItem can reuse these values without
        // the player.
        if (mediaItem != null) {
            mediaItem.duration = duration;
            mediaItem.mediaWidth = width;
            mediaItem.mediaHeight = height;
        }

        videoWidth = width;
        videoHeight = height;

        setVideoSize(width, height);

        if (cbApi) {
            // set the seek position if ever assigned before player is ready.
            int seekToPosition = pendingSeekPosition;
            // -1 means no seek is pending. seekTo clears it once it reaches the player, but with
            // no player held it stays pending.
            if (seekToPosition != -1) {
                Logger.verbose(TAG, "onPlayPrepared>>>seekToPosition=" + seekToPosition);
                this.seekTo(seekToPosition);
            }
        }

        if (playerViewListener != null) {
            playerViewListener.onPlayPrepared(width, height, duration);
        }
    }

    /**
     * callback when play finished
     */
    @Override
    public void onPlayFinished(int sourceType) {
        currentState = STATE_FINISHED;
        targetState = STATE_FINISHED;

        Logger.warn(TAG, "onPlayFinished progress: " + sourceType + " mMediaItem: " + mediaItem);
        if (mediaItem != null) {
            // A later applyMediaItem on this item will report progress 0.
            mediaItem.setStartPosition(0);
        }

        if (playerViewListener != null) {
            playerViewListener.onPlayFinished(sourceType);
        }
    }

    /**
     * callback when play started
     */
    @Override
    public void onPlayStarted() {
        if (playerViewListener != null) {
            playerViewListener.onPlayStarted();
        }
    }

    /**
     * callback when play paused
     */
    @Override
    public void onPlayPaused() {
        if (playerViewListener != null) {
            playerViewListener.onPlayPaused();
        }
    }

    /**
     * callback when buffer update
     */
    @Override
    public void onBufferUpdate(int percent, int arg1, int arg2) {

        // arg1 and arg2 are passed on unchanged; only the percentage is kept for
        // getBufferPercentage.
        bufferPercentage = percent;
        if (playerViewListener != null) {
            playerViewListener.onBufferUpdate(percent, arg1, arg2);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTrackInfoChanged(java.util.BitSet validJumpPointSet, int source) {
        if (playerViewListener != null) {
            playerViewListener.onTrackInfoChanged(validJumpPointSet, source);
        }
    }

    @Override
    public void onPlayError(int errorType) {
        Logger.warn(TAG, "onPlayError>>>error=" + errorType + ",mMediaItem errorCount=" + ((mediaItem == null) ? "null" : mediaItem.getErrorCount()));

        // With both states at error, isPlayerActive is false until a new open or a release changes
        // currentState.
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;

        if (playerViewListener != null) {
            playerViewListener.onPlayError(errorType);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int extraType) {
        if (playerViewListener != null) {
            playerViewListener.onVideoSizeChanged(width, height, extraType);
        }
    }

    @Override
    public void onPlayerClosed() {
        // No state changes here; ItemVideoView also hides the surface on this event.
        if (playerViewListener != null) {
            playerViewListener.onPlayerClosed();
        }
    }
}
