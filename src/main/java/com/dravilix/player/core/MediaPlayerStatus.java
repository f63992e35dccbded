/*
 * States a player reports through PlayerController.getStatus, from idle to error.
 */
package com.dravilix.player.core;

public enum MediaPlayerStatus {
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    STOPPED,
    COMPLETED,
    ERROR
}
