/*
 * Stages of handling one video, from idle through parsing and playback to completion or error.
 */
package com.dravilix.topvideo.core.player;

public enum VideoProcessStatus {
    IDLE,
    PARSING,
    PREPARE,
    START,
    PLAY,
    PAUSE,
    COMPLETE,
    ERROR,
}
