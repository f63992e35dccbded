package com.dravilix.mediaplayer.video;

import android.content.Context;

import com.dravilix.mediaplayer.core.FunctionPlayer;
import com.dravilix.mediaplayer.core.bean.MediaItem;

/**
 * A FunctionPlayer handed out by PlayerFactory to the video views, which attach it to their
 * surface and play their MediaItem on it.
 */
public class VideoPlayer extends FunctionPlayer {

    public VideoPlayer(Context context, boolean hardwareDecode) {
        super(context, hardwareDecode);
    }

    /**
     * Plays another item on this player: whatever it holds is reset before the item is opened.
     */
    public void playMedia(MediaItem item) {
        reset();
        open(item);
    }

    /**
     * Closes the item, tells the listener and frees the player for the next view.
     */
    public void releaseClose() {
        release(true);
    }
}
