/*
 * Start and end come once per run; updates come every frame, with the interpolated rather than the
 * raw time.
 */
package com.dravilix.base.widget.anim;

/**
 * Hears a {@link TvOffAnimation}: its start, each frame's progress (0 to 1) and its end.
 */
public interface TvOffAnimationListener {

    void onTvOffAnimationStart();

    void onTvOffAnimationEnd();

    void onTvOffAnimationUpdate(float progress);
}
