/*
 * Declares what a video view offers the player: its view, surface holder and surface, resume and
 * pause, binding to a MediaPlayer, detaching the surface and touch handling.
 */
package com.dravilix.player.widget;

import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.dravilix.player.core.MediaPlayer;

/**
 * A view the player draws its video into: it hands its surface to the MediaPlayer set by
 * setMediaPlayerModule and follows the player's resume / pause.
 */
public interface RenderTarget {

	View getRendererView();

	SurfaceHolder getSurfaceHolder();

	Surface getSurface();

	void resume();

	void pause();

	void setMediaPlayerModule(MediaPlayer mediaPlayer);

	void detachSurface();

	boolean handleMotionEvent(MotionEvent event);
}
