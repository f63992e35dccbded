/*
 * Holds one ranking-list video as public fields and exposes part of them through CommentVideoInfo
 * for the comment code; being Serializable, the whole record can be passed as one object.
 */
package com.dravilix.topvideo.ui.video.model;

import com.dravilix.topvideo.ui.comment.CommentVideoInfo;

import java.io.Serializable;

/**
 * 榜单Video元信息
 */
public class TopVideoModel implements CommentVideoInfo, Serializable {

    public int categoryId;

    public String name;

    public int hid;

    public String md;

    public String icon;

    public String source;

    public int ch;

    public String localPath;

    public long postTime;

    public String picUrl;

    public int duration;

    public int playTimes;

    public int commentCount;

    public int op;

    public String refUrl;

    public boolean praised;

    public int praiseCount;

    public int tagtype;

    public String tagurl;

    @Override
    public String getRefUrl() {
        return refUrl;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public void setCommentCount(int count) {
        this.commentCount = count;
    }

    @Override
    public int getPostTime() {
        // Narrows the long postTime to int by keeping its low 32 bits, so values within int range
        // pass through unchanged.
        return (int) postTime;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public String getTid() {
        // categoryId doubles as the tid, as decimal text, e.g. 42 becomes "42".
        return String.valueOf(categoryId);
    }

    @Override
    public String getPicUrl() {
        return picUrl;
    }

    @Override
    public String getTitle() {
        // The name field serves as the title shown to comment code.
        return name;
    }

    @Override
    public String getMd() {
        return md;
    }

}
