/*
 * Combines the view listener events with bindPlayer, through which the view hands over the
 * VideoPlayer it plays on.
 */
package com.dravilix.mediaplayer.widget;

import com.dravilix.mediaplayer.video.VideoPlayer;

/**
 * Control view holder of a YfVideoView: hears the view's player events and is bound to the player
 * that plays.
 */
public interface JsBridge extends PlayerViewListener {

    void bindPlayer(VideoPlayer player);
}
