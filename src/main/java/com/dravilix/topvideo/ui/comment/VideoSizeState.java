/*
 * Five video size states, including two scaling steps between SMALL and LARGE.
 */
package com.dravilix.topvideo.ui.comment;

public enum  VideoSizeState{
    FREEZE,
    SMALL,
    SCALE_2_SMALL,
    SCALE_2_LARGE,
    LARGE
}
