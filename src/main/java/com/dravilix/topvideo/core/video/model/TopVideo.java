/*
 * Holds one video entry as a plain serializable record: every field is public and set directly,
 * with no accessors or checks, so callers read and write the values themselves, and toString gives
 * a one-line summary for logging.
 */
package com.dravilix.topvideo.core.video.model;

import java.io.Serializable;

/**
 * 顶视频数据
 */
public class TopVideo implements Serializable {

    /**
     * 视频分类ID
     */
    public int categoryId;

    /**
     * 视频md标识
     */
    public String md;

    /**
     * 视频名称
     */
    public String name;

    /**
     * 引用链接
     */
    public String refUrl;

    /**
     * 封面图url
     */
    public String picUrl;

    /**
     * 数据来源
     */
    public String source;

    /**
     * 视频时长
     */
    public int duration;

    /**
     * 发布时间
     */
    public long postTime;

    /**
     * 视频播放频道
     */
    public int ch;

    /**
     * 播放次数
     */
    public int playTimes;

    /**
     * 视频长宽比
     */
    public int ar;

    /**
     * 评论数
     */
    public int commentCount;

    /**
     * 赞数
     */
    public int praiseCount;

    /**
     * 推荐的视频ID
     */
    public int hid;

    /**
     * 操作状态
     */
    public int op;

    /**
     * 是否赞过
     */
    public boolean praised;

    @Override
    public String toString() {
        // Only nine fields appear here; the counts, ch, hid, op and praised are left out. Each
        // label begins with a space, so the result starts with one, and the ar label has no space
        // after its colon.
        return " categoryId: " + categoryId
                + " md: " + md
                + " name: " + name
                + " refUrl: " + refUrl
                + " picUrl: " + picUrl
                + " source: " + source
                + " duration: " + duration
                + " postTime: " + postTime
                + " ar:" + ar;
    }
}
