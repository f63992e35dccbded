/*
 * Hosts one SurfaceView inside a SurfaceContainerView and relays player events to one optional
 * PlayerViewListener. Playback callbacks arrive through PlayerListener. Before forwarding,
 * onPlayPrepared copies size and duration into the current MediaItem, and onPlayFinished copies
 * the end position into it. The video size is kept in fields and pushed to the container with
 * setSurfaceSize, so the surface follows each prepare. The SurfaceHolder callbacks only toggle the
 * surfaceReady flag that isSurfaceReady reports.
 */
package com.dravilix.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravilix.mediaplayer.core.PlayerListener;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.util.Logger;

import java.util.BitSet;

/**
 * Interpret the base method of PlayerView.
 */
public abstract class BasePlayerView extends SurfaceContainerView implements SurfaceHolder.Callback,
        PlayerListener {
    protected static final String TAG = "PlayerVideoView";

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_AVATAR = 1;

    private PlayerViewListener listener;
    private int videoWidth;
    private int videoHeight;
    private MediaItem mediaItem = null;
    private boolean surfaceReady = false;
    /**
     * Both pause flags default to true; this class only stores them and hands them back through
     * its accessors.
     */
    private boolean pauseToBackgroundWhenActivityPause = true;
    private boolean pauseToBackgroundWhenSurfaceDestroyed = true;
    private int state = 0;
    private boolean released = false;

    public BasePlayerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public BasePlayerView(Context context){
        this(context, null);
        init();
    }

    public BasePlayerView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
        init();
    }

    private void init(){
        initSurface();
    }

    /**
     * Drops the current surface and its callback registration before adding a fresh SurfaceView,
     * so a second call leaves the earlier surface removed.
     */
    public void initSurface(){
        removeSurfaceView();
        super.addSurfaceView(new SurfaceView(getContext()));
    }

    @Override
    public void removeSurfaceView(){
        super.removeSurfaceView();
        if(super.getSurfaceView() != null){
            super.getSurfaceView().getHolder().removeCallback(this);
        }
    }

    public void setMediaItem(MediaItem mediaItem){
        this.mediaItem = mediaItem;
    }

    /**
     * Replays a saved item through the same path as live playback: onPlayPrepared resizes the
     * surface and notifies the listener, then onPlayProgress reports the stored start position. An
     * item of 1280x720 with duration 60000 and start 15000 gives onPlayPrepared(1280, 720, 60000)
     * then onPlayProgress(15000). The values are written into the field mediaItem, not the
     * argument, so call setMediaItem first when both should match.
     */
    public void loadMediaItem(MediaItem mediaItem){
        this.onPlayPrepared(mediaItem.mediaWidth, mediaItem.mediaHeight, mediaItem.duration);
        this.onPlayProgress(mediaItem.getStartPosition());
    }

    public MediaItem getMediaItem(){
        return mediaItem;
    }

    /**
     * Stores the size for the getters and forwards it to the container so the surface layout
     * tracks the video; onPlayPrepared calls this with each new size.
     */
    public void setVideoSize(int width, int height){
        this.videoWidth = width;
        this.videoHeight = height;
        super.setSurfaceSize(videoWidth, videoHeight);
    }

    public int getVideoWidth(){
        return videoWidth;
    }

    public int getVideoHeight(){
        return videoHeight;
    }

    public boolean isPauseToBackgroundWhenActivityPause(){
        return pauseToBackgroundWhenActivityPause;
    }

    public void setIsPauseToBackgroundWhenActivityPause(boolean pauseToBackground){
        this.pauseToBackgroundWhenActivityPause = pauseToBackground;
    }

    public boolean isPauseToBackgroundWhenSurfaceDestroyed(){
        return pauseToBackgroundWhenSurfaceDestroyed;
    }

    public void setIsPauseToBackgroundWhenSurfaceDestroyed(boolean pauseToBackground){
        this.pauseToBackgroundWhenSurfaceDestroyed = pauseToBackground;
    }

    /**
     * Player surface visibility interface.
     * @param isVisible
     *            is surface visible
     */
    public void setSurfaceViewVisible(boolean isVisible){
        if(getSurfaceView() == null){
            Logger.warn(TAG, "setSurfaceViewVisible>>> no surface.");
            return;
        }
        // INVISIBLE keeps the surface's layout space, unlike GONE, so hiding it does not reflow
        // the container.
        if(isVisible){
            getSurfaceView().setVisibility(VISIBLE);
        }else{
            getSurfaceView().setVisibility(INVISIBLE);
        }
    }

    /**
     * Acquire surface visibility.
     * @return boolean - is surface visible
     */
    public boolean isSurfaceViewVisible(){
        // Reports false both when no surface exists and when it is INVISIBLE or GONE.
        boolean visible = false;
        if(getSurfaceView() == null){
            Logger.warn(TAG, "isSurfaceViewVisible>>> no surface.");
        }else if(getSurfaceView().getVisibility() == VISIBLE){
            visible = true;
        }
        return visible;
    }

    // ----------------begin the impl of SurfaceHolder.Callback methods--------------------
    @Override
    public void surfaceCreated(SurfaceHolder holder){
        Logger.debug(TAG, "surfaceCreated>>>holder=" + holder);
        // Set when the holder reports the surface created and cleared on destroy, so
        // isSurfaceReady is true only between those two callbacks.
        this.surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
        Logger.debug(TAG, "surfaceChanged>>>holder=" + holder + "," + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder){
        Logger.debug(TAG, "surfaceDestroyed>>>holder=" + holder);
        this.surfaceReady = false;
    }

    // ---------------------begin the impl of Player methods--------------------------------
    public boolean isSurfaceReady(){
        return surfaceReady;
    }

    /**
     * The notify methods are the entry points for player state changes; each forwards to the
     * listener when one is set and does nothing otherwise.
     */
    public void notifyStart(){
        if(listener != null){
            listener.onPlayStateStarted();
        }
    }

    public void notifyPause(){
        if(listener != null){
            listener.onPlayStatePaused();
        }
    }

    public void notifyStop(){
        if(listener != null){
            listener.onPlayStateStopped();
        }
    }

    /**
     * Tells the listener that playback finished, with the given position.
     */
    public void notifyPlayFinished(int pos){
        if(listener != null){
            listener.onPlayFinished(pos);
        }
    }

    /**
     * Holds a single listener; a later call replaces it, and null turns off all forwarding.
     */
    public void setIPlayerViewListener(PlayerViewListener listener){
        this.listener = listener;
    }

    // -------------------begin the impl of PlayerListener--------------------------------
    @Override
    public void onPlayProgress(int progress){
        if(listener != null){
            listener.onPlayProgress(progress);
        }
    }

    @Override
    public void onPlayPrepared(int width, int height, int duration){
        Logger.info(TAG, "onPlayPrepared>>>width=" + width + " height=" + height);
        // The item is updated only if one was set, but resizing and forwarding happen either way.
        if(mediaItem != null){
            mediaItem.duration = duration;
            mediaItem.mediaWidth = width;
            mediaItem.mediaHeight = height;
        }
        setVideoSize(width, height);
        if(listener != null){
            listener.onPlayPrepared(width, height, duration);
        }
    }

    @Override
    public void onPlayFinished(int pos){
        // Moves the saved start position to the end of the item, so a later loadMediaItem reports
        // progress equal to the duration; the listener still receives the position passed in.
        if(mediaItem != null){
            mediaItem.setStartPosition(mediaItem.duration);
        }
        if(listener != null){
            listener.onPlayFinished(pos);
        }
    }

    @Override
    public void onPlayStarted(){
        if(listener != null){
            listener.onPlayStarted();
        }
    }

    @Override
    public void onPlayPaused(){
        if(listener != null){
            listener.onPlayPaused();
        }
    }

    @Override
    public void onBufferUpdate(int arg1, int arg2, int arg3){
        if(listener != null){
            listener.onBufferUpdate(arg1, arg2, arg3);
        }
    }

    @Override
    public void onTrackInfoChanged(BitSet changedGroup, int selectedMask){
        if(listener != null){
            listener.onTrackInfoChanged(changedGroup, selectedMask);
        }
    }

    @Override
    public void onPlayError(int arg1){
        if(listener != null){
            listener.onPlayError(arg1);
        }
    }

    @Override
    public void onVideoSizeChanged(int arg1, int arg2, int arg3){
        if(listener != null){
            listener.onVideoSizeChanged(arg1, arg2, arg3);
        }
    }

    @Override
    public void onPlayerClosed(){
        if(listener != null){
            listener.onPlayerClosed();
        }
    }
}
