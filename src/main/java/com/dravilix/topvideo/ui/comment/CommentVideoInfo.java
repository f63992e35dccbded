package com.dravilix.topvideo.ui.comment;

/**
 * A video that can be commented on, with the category (tid) it is listed in.
 */
public interface CommentVideoInfo extends VideoInfo {
    /*
     * The category id of the video, as a string
     */
    String getTid();
}
