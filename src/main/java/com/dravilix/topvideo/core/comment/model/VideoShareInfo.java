/*
 * Implements VideoInfo with getters that return the stored public fields unchanged.
 * setCommentCount is the only interface method that writes, and because every field is public,
 * callers can also set the fields directly.
 */
package com.dravilix.topvideo.core.comment.model;

import com.dravilix.topvideo.ui.comment.VideoInfo;

public class VideoShareInfo implements VideoInfo {
    public String md;
    public String title;
    public String refUrl;
    public String picUrl;
    public int commentCount;	
    /**
     * This is an int here, while VideoDetailInfo keeps posttime as a long.
     */
    public int postTime;
    public int duration;
    
    @Override
    public String getMd() {
        return md;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getRefUrl() {
        return refUrl;
    }

    @Override
    public String getPicUrl() {
        return picUrl;
    }

    @Override
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }	
	
    @Override
    public int getPostTime() {
        return postTime;
    }
    
    @Override
    public int getDuration() {
        return duration;
    }
}
