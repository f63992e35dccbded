/*
 * Shows a media player's video on a TextureView by listening to the lifecycle of its
 * SurfaceTexture. When the texture becomes available, it wraps it in a Surface, hands that to the
 * player and notifies it. Size changes and destruction are forwarded too. The player is held
 * weakly, and detachSurface does nothing here.
 */
package com.dravilix.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import com.dravilix.base.utils.Log;
import com.dravilix.player.core.MediaPlayer;

import java.lang.ref.WeakReference;

public class TextureRendererView extends TextureView implements TextureView.SurfaceTextureListener ,RenderTarget{
	public static final String TAG;
	private WeakReference<MediaPlayer> mediaPlayerRef;

	static {
		TAG = "TextureRendererView";
	}
	
	public TextureRendererView(Context context) {
		super(context);
		init();
	}
	
	public TextureRendererView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextureRendererView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		this.setSurfaceTextureListener(this);
	}
	
	@Override
	public Surface getSurface() {
		// Each call wraps the current texture in a new Surface, or returns null until the texture
		// is available.
		return this.getSurfaceTexture() != null ? new Surface(getSurfaceTexture()) : null;
	}

	@Override
	public SurfaceHolder getSurfaceHolder() {
		// No holder is exposed; the player receives a Surface instead.
		return null;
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
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    	Log.d(TAG, "surfaceCreated thread: " + Thread.currentThread().getName());
        // mediaPlayerRef must already be set by setMediaPlayerModule, because it is read here
        // without a null check.
        MediaPlayer mediaPlayer = mediaPlayerRef.get();
        if (mediaPlayer != null){
			mediaPlayer.setSurface(getSurface());
			mediaPlayer.notifySurfaceCreated();
        }
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    	Log.d(TAG, "surfaceChanged width:" + width + ",height:" + height + " thread: " + Thread.currentThread().getName());
        MediaPlayer mediaPlayer = mediaPlayerRef.get();
        if (mediaPlayer != null) {
            // Format is passed as 0 because the listener supplies no pixel format.
            mediaPlayer.notifySurfaceChanged(0, width, height);
        }
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		MediaPlayer mediaPlayer = mediaPlayerRef.get();
    	if (mediaPlayer != null){
    		mediaPlayer.notifySurfaceDestroyed();
		}
		// Returning true tells TextureView to release the SurfaceTexture itself once this returns.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public View getRendererView() {
		return this;
	}

	@Override
	public boolean handleMotionEvent(MotionEvent event) {
		return false;
	}

}
