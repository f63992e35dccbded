/*
 * Renders a media player's video through an OpenGL ES 2.0 GLSurfaceView. When the GL surface is
 * created, it builds a SurfaceTexture via createSurfaceTexture, wraps it in a Surface and hands
 * that Surface to the player through ActionDispatcher. Each new frame triggers onFrameAvailable,
 * which requests a redraw, since the view draws only on demand. Size changes are stored in width
 * and height and forwarded to the player the same way. On destruction the player is notified and
 * detached first, then the texture and surface are released on the GL thread.
 */
package com.dravilix.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.dravilix.base.utils.ActionDispatcher;
import com.dravilix.base.utils.Log;
import com.dravilix.player.core.MediaPlayer;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rx.functions.Action0;

public class GLSurfaceRendererView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer, RenderTarget {
	private static final String TAG = "GLSurfaceRendererView";
	/**
	 * Weak, so this view never keeps the player alive; once the player is collected, get() returns
	 * null and the callbacks do nothing.
	 */
	protected WeakReference<MediaPlayer> mediaPlayerRef;
	protected SurfaceTexture surfaceTexture;
    protected Surface surface;
    
    public GLSurfaceRendererView(Context context) {
        super(context);
        init();
    }

    public GLSurfaceRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This must be set before setRenderer, which starts the GL thread with the context version
        // chosen here.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Drawing happens only when requestRender is called, and onFrameAvailable calls it for
        // each new frame.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    
    @Override
    public Surface getSurface() {
    	Log.d(TAG, "getSurface surface" + surface);
        return surface;
    }
    
    public int getSurfaceWidth(){
    	return width;
    }
    
    public int getSurfaceHeight(){
    	return height;
    }

    @Override
    public void resume() {
    	onResume();
    }

    @Override
    public void pause() {
    	onPause();
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
    }

	/**
	 * Both are 0 until the first onSurfaceChanged; they are written on the GL thread and read by
	 * surfaceChangedAction and the getters.
	 */
	private int width,height;
	
    @Override
    public void setMediaPlayerModule(MediaPlayer mediaPlayer){
    	this.mediaPlayerRef = new WeakReference<MediaPlayer>(mediaPlayer);
    }

    @Override
    public void detachSurface() {
    	// Works even if setMediaPlayerModule was never called, because a null reference is treated
    	// as no player.
    	MediaPlayer mediaPlayer = (null == mediaPlayerRef) ? null : mediaPlayerRef.get();
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	Log.d(TAG, "onSurfaceCreated thread: " + Thread.currentThread().getName());
        // Runs on the GL thread with the EGL context current, which a texture-backed
        // SurfaceTexture needs.
        surfaceTexture = createSurfaceTexture();
        surface = new Surface(surfaceTexture);
        Log.d(TAG, "onSurfaceCreated surfaceTexture " + surfaceTexture);
        // From here on, every decoded frame leads to a requestRender call.
        surfaceTexture.setOnFrameAvailableListener(this);

        // The player is not called directly from the GL thread; ActionDispatcher is given
        // surfaceCreatedAction to run.
        ActionDispatcher.dispatch(surfaceCreatedAction);
    }
    
   private Action0 surfaceCreatedAction = new Action0() {
		
		@Override
		public void call() {
			// Expects setMediaPlayerModule to have been called before the GL surface is created,
			// since mediaPlayerRef is read without a null check.
			MediaPlayer mediaPlayer = mediaPlayerRef.get();
            Log.d(TAG, "surfaceCreateAction mediaPlayerModule " + mediaPlayer + " thread: " + Thread.currentThread().getName());
            if (mediaPlayer != null) {
                // The surface is attached before the player is told it exists.
                mediaPlayer.setSurface(getSurface());
                mediaPlayer.notifySurfaceCreated();
            }
		}
	};

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	Log.d(TAG, "onSurfaceChanged width: " + width + " height: " + height + " thread: " + Thread.currentThread().getName());
        // The size is stored before dispatch so surfaceChangedAction reads it; for example, a 1920
        // by 1080 surface reaches the player as those two values.
        this.width = width;
        this.height = height;
        ActionDispatcher.dispatch(surfaceChangedAction);
    }
    
    private Action0 surfaceChangedAction = new Action0() {
		
		@Override
		public void call() {

			MediaPlayer mediaPlayer = mediaPlayerRef.get();
            if (mediaPlayer != null) {
                // Format is passed as 0 because the GL callback supplies no pixel format.
                mediaPlayer.notifySurfaceChanged(0, width, height);
            }
		}
	};

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        /*schedule rendering*/
        requestRender();
    }
    
    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
    	Log.d(TAG, "surfaceDestroyed thread: " + Thread.currentThread().getName());
        // The player is told and detached before the texture and surface are released.
        surfaceDestroyedAction.call();
        // GLSurfaceView's own teardown runs after the player has already let go of the surface.
        super.surfaceDestroyed(holder);
        /*release the texture and surface on the GL thread*/
        queueEvent(new Runnable() {
        	public void run() {
		        // This subclass hook runs on the GL thread before the texture and surface are
		        // released.
		        onHolderDestroyed(holder);
		        if (surfaceTexture != null) {
		            // The listener is cleared first, so no frame callback arrives for a released
		            // texture.
		            surfaceTexture.setOnFrameAvailableListener(null);
		            surfaceTexture.release();
		            // Nulling the fields makes getSurface return null, and the next
		            // onSurfaceCreated then builds fresh objects.
		            surfaceTexture = null;
		        }
		        if (surface != null) {
		            surface.release();
		            surface = null;
		        }
        	}
        });
    }
    
    private Action0 surfaceDestroyedAction = new Action0() {
		
		@Override
		public void call() {

        	MediaPlayer mediaPlayer = mediaPlayerRef.get();
            if (mediaPlayer != null) {
                mediaPlayer.notifySurfaceDestroyed();
                // Detaching after the notify leaves the player without the surface that is about
                // to be released.
                mediaPlayer.setSurface(null);
            }
		}
	};
	
    /**
     * Empty here; it is called on the GL thread during surfaceDestroyed.
     */
    public  void onHolderDestroyed(final SurfaceHolder holder){
    }

    @Override
    public boolean handleMotionEvent(MotionEvent event) {
        // Touch events are not consumed.
        return false;
    }

    /*subclass should override the method*/
    protected SurfaceTexture createSurfaceTexture(){
    	return null;
    }

	@Override
	public View getRendererView() {
		return this;
	}

	@Override
	public SurfaceHolder getSurfaceHolder() {
		// No holder is exposed; the player receives a Surface instead.
		return null;
	}

}
