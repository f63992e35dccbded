/*
 * Hosts a SurfaceView inside a SurfaceContainerView and relays player events, like BasePlayerView.
 * Here the created surface is registered with its holder, so surfaceCreated and surfaceDestroyed
 * keep surfaceReady in step with the real surface. Player events arrive through PlayerListener:
 * onPlayPrepared stores size and duration in the current MediaItem and resizes the container.
 * Every callback is forwarded to an optional SmartPlayerViewListener, whose type adds surface
 * attach and detach events to the playback ones. The visibility and detach overrides only add
 * logging around the framework behaviour.
 */
package com.dravilix.mediaplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dravilix.mediaplayer.core.PlayerListener;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.util.Logger;

import java.util.BitSet;

/**
 * Interpret the base method of SmartPlayerView.
 */
public abstract class BaseSmartPlayerView extends SurfaceContainerView implements SurfaceHolder.Callback,
        PlayerListener {
    protected static final String TAG = "SmartPlayerView";

    private SmartPlayerViewListener listener;
    private int videoWidth;
    private int videoHeight;
    private MediaItem mediaItem = null;
    private boolean surfaceReady = false;
    /**
     * Both pause flags default to true and are only stored and read back through accessors in this
     * class.
     */
    private boolean pauseToBackgroundWhenActivityPause = true;
    private boolean pauseToBackgroundWhenSurfaceDestroyed = true;
    /**
     * Extends the playback callbacks with two surface events for the listener set through
     * setIPlayerViewListener.
     */
    public interface SmartPlayerViewListener extends PlayerListener {
        void onSurfaceAttached();
        void onSurfaceDetached();
    }

    public BaseSmartPlayerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public BaseSmartPlayerView(Context context){
        this(context, null);
        init();
    }

    public BaseSmartPlayerView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
        init();
    }

    private void init(){
        initSurface();
    }

    /**
     * The old surface and its callback go first. The new surface is registered as holder callback
     * before it is added to the container, so its first surfaceCreated reaches this view. It gets
     * a semi-transparent green background with alpha 100 of 255.
     */
    public void initSurface(){
        removeSurfaceView();
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.setBackgroundColor(Color.argb(100, 0, 255, 0));
        surfaceView.getHolder().addCallback(this);
        super.addSurfaceView(surfaceView);
    }

    @Override
    public void removeSurfaceView(){
        super.removeSurfaceView();
        if(this.getSurfaceHolder() != null){
            this.getSurfaceHolder().removeCallback(this);
        }
    }

    /**
     * Returns null when no surface is present, so callers must check before using the holder.
     */
    public SurfaceHolder getSurfaceHolder(){
        return super.getSurfaceView() != null ? super.getSurfaceView().getHolder() : null;
    }

    public void setMediaItem(MediaItem mediaItem){
        this.mediaItem = mediaItem;
    }

    /**
     * Replays a stored item as if it had just been prepared: onPlayPrepared updates the view size
     * and notifies the listener, then onPlayProgress reports the start position. An item of
     * 640x360 with duration 30000 and start 0 yields onPlayPrepared(640, 360, 30000) then
     * onPlayProgress(0). Size and duration are written to the field mediaItem, not to the
     * argument.
     */
    public void loadMediaItem(MediaItem mediaItem){
        this.onPlayPrepared(mediaItem.mediaWidth, mediaItem.mediaHeight, mediaItem.duration);
        this.onPlayProgress(mediaItem.getStartPosition());
    }

    public MediaItem getMediaItem(){
        return mediaItem;
    }

    /**
     * Keeps the size for the getters and hands it to the container, which sizes the surface to
     * match.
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

    //-------------------------------begin override Android base method.-----------------------------------
    @Override
    protected void onVisibilityChanged(View changedView, int visibility){
        Logger.debug(TAG, "onVisibilityChanged>>>begin visibility=" + visibility);
        super.onVisibilityChanged(changedView, visibility);
        // changedView is the view whose visibility changed, which can be an ancestor of this one;
        // that case is only logged.
        if(changedView != this){
            Logger.warn(TAG, "onVisibilityChanged>>>changedView!=this");
        }
        Logger.debug(TAG, "onVisibilityChanged>>>end visibility=" + visibility);
    }

    @Override
    protected void onDetachedFromWindow(){
        Logger.debug(TAG, "onDetachedFromWindow>>>begin");
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow>>>begin");
    }

    //----------------begin the impl of SurfaceHolder.Callback methods--------------------
    @Override
    public void surfaceCreated(SurfaceHolder holder){
        Logger.debug(TAG, "surfaceCreated>>>holder=" + holder);
        // surfaceReady follows the registered holder: true after creation, false once destroyed.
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

    //---------------------begin the impl of SmartPlayer methods--------------------------------
    public boolean isSurfaceReady(){
        return surfaceReady;
    }

    /**
     * A single listener is kept; a new call replaces it, and null stops all forwarding.
     */
    public void setIPlayerViewListener(SmartPlayerViewListener listener){
        this.listener = listener;
    }

    //-------------------begin the impl of PlayerListener--------------------------------
    @Override
    public void onPlayProgress(int progress){
        if(listener != null){
            listener.onPlayProgress(progress);
        }
    }

    @Override
    public void onPlayPrepared(int width, int height, int duration){
        Logger.info(TAG, "onPlayPrepared>>>width=" + width + " height=" + height);
        // The item is updated only when one is set; resizing and forwarding still happen without
        // it.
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
