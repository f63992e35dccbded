/*
 * Declares a single operation, which empties the list of items to play.
 */
package com.dravilix.mediaplayer.core.playlist;

/**
 * A list of media items the player goes through.
 */
public interface Playlist {
    void clearList();
}
