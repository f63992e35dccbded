package com.dravilix.topvideo.core.player;

/**
 * The side of an {@link IVideoPlayer} that hands play state and buffer events on to listeners;
 * nothing calls into it yet.
 */
public interface PlayStateDispatcher {
}
