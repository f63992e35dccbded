package com.dravilix.topvideo.ui.comment;

public interface VideoInfo {
    /**
     * The identifier used to match a video.
     */
    String getMd();
    /*
     * The title of the video
     */
    String getTitle();
    /*
     * The length of the video
     */
    int getDuration();
    /*
     * The address of the video frame picture
     */
    String getPicUrl();
    /*
     * The time the video went online
     */
    int getPostTime();
    /*
     * Get the comment count
     */
    int getCommentCount();
    /*
     * Set the comment count
     */
    void setCommentCount(int commentCount);
    /*
     * The share address of the video
     */
    String getRefUrl();
}
