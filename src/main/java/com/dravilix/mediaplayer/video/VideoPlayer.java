/*
 * Adds playMedia and releaseClose on top of FunctionPlayer, plus an attached flag that views set;
 * releaseClose clears the flag after closing.
 */
package com.dravilix.mediaplayer.video;

import android.content.Context;

import com.dravilix.mediaplayer.core.FunctionPlayer;
import com.dravilix.mediaplayer.core.bean.MediaItem;

/**
 * A FunctionPlayer handed out by PlayerFactory to the video views, which attach it to their
 * surface and play their MediaItem on it.
 */
public class VideoPlayer extends FunctionPlayer {

    private boolean attached = false;

    public VideoPlayer(Context context, boolean hardwareDecode) {
        super(context, hardwareDecode);
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * Plays another item on this player: whatever it holds is reset before the item is opened.
     */
    public void playMedia(MediaItem item) {
        // reset increments the open session, so a result still pending for the previous item is
        // dropped and only the new item's outcome reaches the listener.
        reset();
        open(item);
    }

    /**
     * Closes the item, tells the listener and frees the player for the next view.
     */
    public void releaseClose() {
        release(true);
        attached = false;
    }
}
