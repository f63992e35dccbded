/*
 * Two callbacks that receivers get around playback: onPlay and onPlayEnd.
 */
package com.dravilix.topvideo.ui.comment.listener;

public interface PlaybackListener {
    void onPlay();
    void onPlayEnd();
}
