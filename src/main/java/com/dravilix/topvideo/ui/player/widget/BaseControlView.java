/*
 * Holds the play state that a control bar displays, as plain fields. The PlayerViewListener
 * callbacks and the host's setters keep those fields up to date. The host builds the bar around a
 * root view, attaches the video view and player, and then calls initViews, where subclasses wire
 * the root view's input. Start, prepare, pause and error events move the paused flag and the
 * buffer-views flag. A stop event clears position and buffer progress through resetPlayState but
 * keeps the duration. The bar's visibility is the root view's own visibility, not a field.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dravilix.mediaplayer.video.VideoPlayer;
import com.dravilix.mediaplayer.widget.PlayerViewListener;

import java.util.BitSet;

/**
 * Play state shown by a control bar of a BaseApplicableVideoView (its root view in the layout):
 * paused or playing, position, duration, buffering, tip and controls visibility; kept up to date
 * from the player view's events.
 */
public abstract class BaseControlView implements PlayerViewListener {

    protected final Context context;
    protected final View rootView;
    protected BaseApplicableVideoView videoView;
    protected VideoPlayer player;
    /**
     * Created here in code, one per control bar, and handed out through getThumbnailView.
     */
    private final ImageView thumbnailView;

    /**
     * A new bar starts out paused at position 0, with nothing shown.
     */
    private boolean paused = true;
    private int playPosition = 0;
    private int duration = 0;
    private int bufferPercent = 0;
    private boolean bufferViewsVisible = false;
    private boolean playTipVisible = false;
    private boolean controlsVisible = false;

    public BaseControlView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.thumbnailView = new ImageView(context);
    }

    public void attachVideoView(BaseApplicableVideoView videoView) {
        this.videoView = videoView;
    }

    public abstract void initViews();

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setControlVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setPauseState(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * Preparing counts as not paused, so a click at this point is read as a pause request, with
     * the buffer views up and the play tip hidden.
     */
    public void showPreparing() {
        paused = false;
        bufferViewsVisible = true;
        playTipVisible = false;
    }

    public void showPlayTip(boolean show) {
        playTipVisible = show;
    }

    public boolean isPlayTipVisible() {
        return playTipVisible;
    }

    public void showControls(boolean show) {
        controlsVisible = show;
    }

    public void hideBufferViews() {
        bufferViewsVisible = false;
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    /**
     * Clears only the playback progress; duration, tip and controls flags survive, so a restart of
     * the same item keeps its known length.
     */
    protected void resetPlayState() {
        paused = true;
        playPosition = 0;
        bufferPercent = 0;
        bufferViewsVisible = false;
    }

    // ---------------------------------------------------
    // PlayerViewListener

    @Override
    public void onPlayProgress(int progress) {
        playPosition = progress;
    }

    @Override
    public void onPlayPrepared(int width, int height, int duration) {
        this.duration = duration;
        bufferViewsVisible = false;
    }

    @Override
    public void onPlayFinished(int sourceType) {
        // Finishing pins the position to the end, for example duration 30000 gives playPosition
        // 30000, instead of the last progress tick.
        playPosition = duration;
        paused = true;
    }

    @Override
    public void onPlayStarted() {
        paused = false;
        bufferViewsVisible = false;
    }

    @Override
    public void onPlayPaused() {
        paused = true;
    }

    @Override
    public void onBufferUpdate(int percent, int arg1, int arg2) {
        bufferPercent = percent;
    }

    @Override
    public void onTrackInfoChanged(BitSet validJumpPointSet, int source) {
    }

    @Override
    public void onPlayError(int errorType) {
        paused = true;
        bufferViewsVisible = false;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int extraType) {
    }

    @Override
    public void onPlayerClosed() {
        paused = true;
        bufferViewsVisible = false;
    }

    /**
     * Unlike onPlayStarted, the state change shows the buffer views, which stay up until a
     * prepare, start, pause, error or close event hides them.
     */
    @Override
    public void onPlayStateStarted() {
        paused = false;
        bufferViewsVisible = true;
    }

    @Override
    public void onPlayStatePaused() {
        paused = true;
        bufferViewsVisible = false;
    }

    @Override
    public void onPlayStateStopped() {
        resetPlayState();
    }
}
