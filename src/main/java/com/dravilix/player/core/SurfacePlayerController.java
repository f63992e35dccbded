/*
 * Ties playback to a SurfaceView by registering as its holder callback: the display is set when
 * the surface is created and cleared when it is destroyed, with each change passed on through
 * MediaPlayer's notifySurface* methods.
 */
package com.dravilix.player.core;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A {@link MediaPlayer} that shows on a SurfaceView: it follows the surface's life through the
 * holder callback.
 */
public class SurfacePlayerController extends MediaPlayer implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;

    public SurfacePlayerController(SurfaceView surfaceView) {
        super();
        resetSurfaceView(surfaceView);
    }

    @Override
    public void resetSurfaceView(SurfaceView surfaceView) {
        // Unregister from the old view first, so its surface events no longer reach this player.
        if (this.surfaceView != null) {
            this.surfaceView.getHolder().removeCallback(this);
        }
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(this);
        // A surface that already exists fires no surfaceCreated for a callback added later, so it
        // is attached here at once.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            setDisplay(surfaceView.getHolder());
            notifySurfaceCreated();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setDisplay(holder);
        notifySurfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        notifySurfaceChanged(format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Listeners are notified before the display is cleared, while it still refers to the
        // surface.
        notifySurfaceDestroyed();
        setDisplay(null);
    }
}
