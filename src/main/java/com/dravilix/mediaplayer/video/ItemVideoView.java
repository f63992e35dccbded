/*
 * Extends the base view for a player obtained from PlayerFactory and ties start, pause and resume
 * to the surface lifecycle. The SurfaceView starts hidden, and a request to play shows it and
 * defers the open until surfaceCreated delivers a holder. requestStarted records that playback was
 * requested, and startAfterSurfaceCreated marks the open as deferred. When the surface is
 * destroyed the player is paused and loses its surface; when it is created again the player is
 * bound to the new holder and resumed if playback was requested. Most requests return early
 * without a media item and player, and pause and resume act only when the player's item matches
 * this view's by path.
 */
package com.dravilix.mediaplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.dravilix.mediaplayer.debug.DebugTrace;
import com.dravilix.mediaplayer.util.Logger;

public class ItemVideoView extends BaseVideoView {
    private static final String TAG = "ItemVideoView";

    private static final boolean ENABLE_AUTO_START = true;
    private static final boolean ENABLE_AUTO_PAUSE = true;

    /**
     * Passed to obtainPlayer as its argument; never changed in this class.
     */
    private boolean playerType = false;

    /**
     * Set by showVideoDisplaySurface, requestStartVideo and requestResumeVideo, and cleared by
     * releasePlayer and requestPauseVideo(true). resumeFromBackground restarts playback only while
     * it is set.
     */
    private boolean requestStarted = false;

    /**
     * when set, the video is opened once the surface is created.
     */
    private boolean startAfterSurfaceCreated = false;

    public ItemVideoView(Context context) {
        super(context, null);

        hideSurfaceInitially();
    }

    public ItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        hideSurfaceInitially();
    }

    public ItemVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        hideSurfaceInitially();
    }

    /**
     * With the surface view GONE, no surface exists, so surfaceCreated comes only after a request
     * makes the view visible.
     */
    private void hideSurfaceInitially() {
        super.setSurfaceViewVisible(false);
    }

    /**
     * apply MediaItem to ItemVideoView
     *
     * set video size, and notify the play state to update UI
     */
    public boolean upToPlayerStatus() {
        // Syncs the view with a player that may already hold this item. It applies the stored
        // size, duration and start position, then reports started or paused from the player's live
        // isPlaying. It returns false without a media item or player.
        Logger.debug(TAG, "upToPlayerStatus>>>");
        if (getMediaItem() == null) {
            Logger.info(TAG, "upToPlayerStatus>>>getMediaItem()==null,return.");
            return false;
        }

        if (getPlayer() == null) {
            Logger.info(TAG, "upToPlayerStatus>>>getPlayer()==null,return.");
            return false;
        }

        super.applyMediaItem(getMediaItem());

        if (getPlayer() != null) {
            if (getPlayer().isPlaying()) {
                super.notifyPlayStarted();
            } else {
                super.notifyPlayPaused();
            }
        }

        return true;
    }

    /**
     * No player assigned yet, get player instance from PlayerFactory
     */
    public boolean assignPlayerBlock() {
        // Keeps an existing player; otherwise it asks the factory for one with playerType and
        // binds it with setPlayer. Returns false when there is no factory or no player, and true
        // when a player is held afterwards.
        if (getPlayer() == null) {

            if (PlayerFactory.getInstance() == null) {
                Logger.info(TAG, "assignPlayerBlock>>>no PlayerFactory instance, return.");
                return false;
            }

            final VideoPlayer mp = PlayerFactory.getInstance().obtainPlayer(playerType);
            if (mp == null) {
                Logger.warn(TAG, "assignPlayerBlock>>>no player fetched, return.");
                return false;
            }

            Logger.info(TAG, "assignPlayerBlock>>>setPlayer");
            setPlayer(mp);

        }

        return true;
    }


    public void showVideoDisplaySurface(){

        if (getMediaItem() == null) {
            Logger.info(TAG, "showVideoDisplaySurface>>>getMediaItem() is null");
            return;
        }

        if (getPlayer() == null) {
            Logger.info(TAG, "showVideoDisplaySurface>>>getPlayer() is null");
            return;
        }
        
        // Marks playback as requested. A hidden surface is made visible with the deferred start
        // armed, so the open happens in surfaceCreated; an already visible surface gets no
        // deferred start.
        requestStarted = true;
        if (!super.isSurfaceViewVisible()) {
            startAfterSurfaceCreated = true;
            super.setSurfaceViewVisible(true);
        }
        Logger.debug(TAG, "showVideoDisplaySurface>>>isSurfaceViewVisible()=" + isSurfaceViewVisible());

    }


    public void requestStartVideo() {

        if (getMediaItem() == null) {
            Logger.info(TAG, "requestStartVideo>>>getMediaItem() is null");
            return;
        }

        if (getPlayer() == null) {
            Logger.info(TAG, "requestStartVideo>>>getPlayer() is null");
            return;
        }

        requestStarted = true;

        // There are three cases. A hidden surface is shown and the open deferred; a visible
        // surface without a holder yet also defers; with a holder, the item opens at once on the
        // existing player.
        if (!super.isSurfaceViewVisible()) {
            Logger.info(TAG, "requestStartVideo>>>isSurfaceViewVisible() return false, set to start after surface created");
            startAfterSurfaceCreated = true;
            super.setSurfaceViewVisible(true);
            return;
        }

        if (getCreatedSurfaceHolder() == null) {
            // wait for getting the created surface holder, then playing
            startAfterSurfaceCreated = true;
            Logger.info(TAG, "requestStartVideo>>>getCreatedSurfaceHolder() is null, set to start after surface created");
            return;
        }

        // Cleared before opening so a later surfaceCreated does not open the item a second time.
        startAfterSurfaceCreated = false;
        super.openVideoByExistingPlayer();
    }

    /**
     *  pause the video if the player plays this MediaItem;
     *  the started flags are cleared only when asked
     */
    public boolean requestPauseVideo(boolean changeStartedStatus) {

        if (getMediaItem() == null) {
            Logger.info(TAG, "requestPauseVideo>>>getMediaItem() is null");
            return false;
        }

        if (getPlayer() == null) {
            Logger.info(TAG, "requestPauseVideo>>>getPlayer() is null");
            return false;
        }

        // A player holding a different item by path is left alone and false is returned.
        if (!getMediaItem().isMatchPath(getPlayer().getMediaItem())) {
            Logger.info(TAG, "requestPauseVideo>>>MediaItem are NOT matched,return.");
            return false;
        }

        Logger.debug(TAG, "requestPauseVideo>>>1 isChangeStartedStatus=" + changeStartedStatus + ",mIsRequestStarted=" + requestStarted);

        // With false, both request flags stay set, so a recreated surface still resumes playback.
        // With true, both are cleared and nothing restarts on its own.
        if (!changeStartedStatus) {
            Logger.info(TAG, "requestPauseVideo>>>isChangeStartedStatus=" + changeStartedStatus);
        } else {
            requestStarted = false;
            startAfterSurfaceCreated = false;
        }

        Logger.debug(TAG, "requestPauseVideo>>>2 isChangeStartedStatus=" + changeStartedStatus + ",mIsRequestStarted=" + requestStarted);

        super.pauseCarefully();

        return true;
    }

    /**
     * resume from paused status
     *
     * @return true if the resume was requested
     */
    public boolean requestResumeVideo() {
        if (getMediaItem() == null) {
            Logger.info(TAG, "requestResumeVideo>>>getMediaItem() is null");
            return false;
        }

        if (getPlayer() == null) {
            Logger.info(TAG, "requestResumeVideo>>>getPlayer() is null");
            return false;
        }

        if (getCreatedSurfaceHolder() == null) {
            Logger.info(TAG, "requestResumeVideo>>>getCreatedSurfaceHolder() is null, set to start after surface created");
            return false;
        }

        if (!getMediaItem().isMatchPath(getPlayer().getMediaItem())) {
            Logger.info(TAG, "requestResumeVideo>>>MediaItem are NOT matched,return.");
            return false;
        }

        // A finished item is not resumed, and false is returned.
        if (getMediaItem().isComplete()) {
            Logger.info(TAG, "requestResumeVideo>>>the MediaItem is complete,return");
            return false;
        }

        // -1 is the error state
        if (getCurrentState() == -1) {
            Logger.info(TAG, "requestResumeVideo>>>getCurrentState()==STATE_ERROR,return.");
            return false;
        }

        requestStarted = true;

        // Arms the deferred start as well, so surfaceCreated can open or resume if the surface is
        // recreated.
        startAfterSurfaceCreated = true;

        // An active player resumes, or starts once ready; otherwise only the target state and the
        // listener change.
        super.startWhenReady();
        return true;
    }


    public void requestStopVideo() {
        Logger.debug(TAG, "requestStopVideo>>>begin");
        // The override below also clears both request flags before the base release, and true
        // resets targetState to idle.
        releasePlayer(true);
    }

    public boolean isRequestStarted() {
        return requestStarted;
    }

    @Override
    public void releasePlayer(boolean clearTargetState) {
        // Clearing the flags first means a later surfaceCreated neither opens nor resumes for this
        // view.
        requestStarted = false;
        startAfterSurfaceCreated = false;

        super.releasePlayer(clearTargetState);
    }

    /**
     * Binds the player to the current holder after the surface is recreated and needs a player, a
     * holder and a path match. The listener is set again so player callbacks come back to this
     * view.
     */
    private boolean resumeFromBackground() {
        Logger.debug(TAG, "resumeFromBackground>>>");

        if (getPlayer() == null) {
            Logger.info(TAG, "resumeFromBackground>>>No player.");
            return false;
        }

        if (getCurrentSurfaceHolder() == null) {
            Logger.info(TAG, "resumeFromBackground>>>No surface holder.");
            return false;
        }

        if (getMediaItem() == null || !getMediaItem().isMatchPath(getPlayer().getMediaItem())) {
            Logger.info(TAG, "resumeFromBackground>>>MediaItem are NOT matched,return.");
            return false;
        }

        getPlayer().setPlayerListener(this);

        Logger.debug(TAG, "resumeFromBackground>>>1 mIsRequestStarted=" + requestStarted);
        // In both branches the player's surface is released and the current holder set, so the
        // player draws onto the newly created surface.
        if (getPlayer().getSurfaceHolder() != getCurrentSurfaceHolder()) {
            if (getPlayer().getSurfaceHolder() != null) {
                Logger.info(TAG, "resumeFromBackground>>>Sh are NOT match.");
                getPlayer().releaseSurface();
            }

            getPlayer().releaseSurface();

            Logger.debug(TAG, "resumeFromBackground>>>setSurfaceHolder");
            getPlayer().setSurfaceHolder(getCurrentSurfaceHolder());
        } else {
            Logger.debug(TAG, "resumeFromBackground>>>they are same, and setSurfaceHolder");

            getPlayer().releaseSurface();

            getPlayer().setSurfaceHolder(getCurrentSurfaceHolder());
        }

        Logger.debug(TAG, "resumeFromBackground>>>2 mIsRequestStarted=" + requestStarted);

        // Playback restarts only if requested. A player that is not ready gets
        // setPlayWhenReady(true), and in that case notifyPlayStarted is not sent.
        if (requestStarted) {
            if (getPlayer().isReadyToPlay()) {
                Logger.debug(TAG, "resumeFromBackground>>>resumePlay");
                getPlayer().resume();
                notifyPlayStarted();
            } else {
                Logger.debug(TAG, "resumeFromBackground>>>setCanStartPlay");
                getPlayer().setPlayWhenReady(true);
            }
        }

        return true;
    }


    /**
     * Runs after the base class has cleared the holder. A ready player is paused and its surface
     * released; a player that is not ready has playWhenReady cleared. The base states and
     * requestStarted are untouched, so resumeFromBackground can restart later.
     */
    private boolean pauseToBackground() {
        if (getPlayer() == null) {
            Logger.info(TAG, "pauseToBackground>>>No player.");
            return false;
        }

        if (getMediaItem() == null || !getMediaItem().isMatchPath(getPlayer().getMediaItem())) {
            Logger.info(TAG, "pauseToBackground>>>MediaItem are NOT matched,return.");
            return false;
        }

        Logger.debug(TAG, "pauseToBackground>>>2");
        if (getPlayer().isReadyToPlay()) {
            Logger.debug(TAG, "pauseToBackground>>>3 removeSurfaceHolder");
            Logger.debug(TAG, "pauseToBackground>>>4 performPauseAndRemoveSH");
            getPlayer().pause();
            getPlayer().releaseSurface();
        } else {
            Logger.debug(TAG, "pauseToBackground>>>3 setCanStartPlay");
            getPlayer().setPlayWhenReady(false);
        }

        return true;
    }

    // ---------------------------------------------------
    // surface events

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.verbose(TAG, "surfaceCreated>>>begin holder=" + holder);
        DebugTrace.begin("surfaceCreated>>>begin " + this);

        // The base call comes first so the holder is stored before the open or resume below uses
        // it.
        super.surfaceCreated(holder);

        Logger.verbose(TAG, "surfaceCreated>>>getSurfaceView().getVisibility()=" + getSurfaceView().getVisibility());

        // Opens the item only when a deferred start is pending, playback was requested and the
        // player holds a different item by path. If the player already holds this item, control
        // falls through to resumeFromBackground, which rebinds the surface instead of reopening.
        if (startAfterSurfaceCreated && requestStarted && getPlayer() != null && getMediaItem() != null
                && !getMediaItem().isMatchPath(getPlayer().getMediaItem())) {
            startAfterSurfaceCreated = false;
            openVideoByExistingPlayer();

            DebugTrace.end("surfaceCreated>>>end return. " + this);
            Logger.verbose(TAG, "surfaceCreated>>>end,return. holder=" + holder);
            return;
        }

        resumeFromBackground();

        DebugTrace.end("surfaceCreated>>>end " + this);
        Logger.verbose(TAG, "surfaceCreated>>>end holder=" + holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        Logger.verbose(TAG, "surfaceDestroyed>>>begin holder=" + holder);
        DebugTrace.begin("surfaceDestroyed>>>begin " + this);

        // The base call clears the holder first; pauseToBackground does not need it.
        super.surfaceDestroyed(holder);

        if (pauseToBackground()) {
            Logger.info(TAG, "surfaceDestroyed>>>pauseToBackground");
        }

        DebugTrace.end("surfaceDestroyed>>>end " + this);
        Logger.verbose(TAG, "surfaceDestroyed>>>end holder=" + holder);
    }


    @Override
    public void onPlayerClosed() {
        Logger.warn(TAG, "onPlayerClosed>>>begin");

        super.onPlayerClosed();

        Logger.info(TAG, "onPlayerClosed>>>setSurfaceViewVisible to false");

        // Hiding the surface returns the view to its initial hidden state, so a new request is
        // needed to show it again.
        super.setSurfaceViewVisible(false);

        Logger.warn(TAG, "onPlayerClosed>>>end");
    }
}
