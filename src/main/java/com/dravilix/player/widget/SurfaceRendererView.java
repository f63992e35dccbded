/*
 * Shows a media player's video on a plain SurfaceView. The view registers itself as its holder's
 * callback and passes the SurfaceHolder to the player with setDisplay. Surface creation, size
 * changes and destruction are each forwarded to the player. The player is held weakly, so nothing
 * happens once it is collected, and resume and pause do nothing.
 */
package com.dravilix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dravilix.base.utils.Log;
import com.dravilix.player.core.MediaPlayer;

import java.lang.ref.WeakReference;

public class SurfaceRendererView extends SurfaceView implements SurfaceHolder.Callback,RenderTarget{
	private static final String TAG = "SurfaceRendererView";
	private WeakReference<MediaPlayer> mediaPlayerRef;
	
	public SurfaceRendererView(Context context) {
		this(context, null);
	}
	
	public SurfaceRendererView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SurfaceRendererView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Every constructor chains here, so the callback is registered once per view.
		getHolder().addCallback(this);
	}
	
	@Override
	public View getRendererView() {
		return this;
	}

	@Override
	public SurfaceHolder getSurfaceHolder() {
		Log.d(TAG,"getSurfaceHolder");
		return getHolder();
	}
	
	@Override
    public Surface getSurface() {
    	Log.d(TAG,"getSurface");
		SurfaceHolder surfaceHolder = getSurfaceHolder();

        // The Surface belongs to the holder; this view owns none of its own.
        return surfaceHolder == null ? null : surfaceHolder.getSurface();
    }

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void setMediaPlayerModule(MediaPlayer mediaPlayer) {
    	this.mediaPlayerRef = new WeakReference<MediaPlayer>(mediaPlayer);
	}

	@Override
	public void detachSurface() {
		MediaPlayer mediaPlayer = (mediaPlayerRef == null) ? null : mediaPlayerRef.get();

        if (mediaPlayer != null) {
            // The display is cleared with setDisplay, the same call that attaches it.
            mediaPlayer.setDisplay(null);
        }		
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
    	Log.d(TAG, "surfaceCreated thread: " + Thread.currentThread().getName());
        // mediaPlayerRef must already be set by setMediaPlayerModule, because it is read here
        // without a null check.
        MediaPlayer mediaPlayer = mediaPlayerRef.get();
        if (mediaPlayer != null){
			// The display is attached before notifySurfaceCreated, so the player has it when told.
			mediaPlayer.setDisplay(getSurfaceHolder());
			mediaPlayer.notifySurfaceCreated();
        }
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Log.d(TAG, "surfaceChanged width:" + width + ",height:" + height + " thread: " + Thread.currentThread().getName());

        MediaPlayer mediaPlayer = mediaPlayerRef.get();
        if (mediaPlayer != null) {
            // Unlike the GL and texture views, this one forwards the holder's real pixel format.
            mediaPlayer.notifySurfaceChanged(format, width, height);
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.d(TAG, "surfaceDestroyed thread: " + Thread.currentThread().getName());
    	MediaPlayer mediaPlayer = mediaPlayerRef.get();
    	if (mediaPlayer != null){
    		// This only notifies; the display stays set until detachSurface clears it.
    		mediaPlayer.notifySurfaceDestroyed();
		}
	}

	@Override
	public boolean handleMotionEvent(MotionEvent event) {
		return false;
	}


}
