/*
 * Static mappers between a feed item, AutoTaskInfo and a download request. fromTopVideoItem copies
 * a feed item into a new AutoTaskInfo. toTaskBuilder turns that record into a TaskBuilder for the
 * download service.
 */
package com.dravilix.topvideo.core.download.service.auto;

import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskType;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;

public class AutoTaskConverter {

    /**
     * Carries only six fields: refUrl, md, duration, picture URL, name and type. The type is fixed
     * to AUTO, which marks the download as automatic rather than user-started.
     */
    public static TaskBuilder toTaskBuilder(AutoTaskInfo autoTaskInfo) {
        TaskBuilder builder = new TaskBuilder();
        builder.refUrl = autoTaskInfo.refUrl;
        builder.md = autoTaskInfo.md;
        builder.duration = autoTaskInfo.duration;
        builder.imageUrl = autoTaskInfo.picUrl;
        builder.name = autoTaskInfo.name;
        builder.taskType = TaskType.AUTO;
        return builder;
    }

    public static AutoTaskInfo fromTopVideoItem(TopVideoItem topVideoItem) {
        // A null item yields null. createTime and hasPlayed are left at their defaults, so the
        // caller must stamp createTime itself.
        AutoTaskInfo autoTaskInfo = null;
        if(topVideoItem != null) {
            autoTaskInfo = new AutoTaskInfo();
            autoTaskInfo.refUrl = topVideoItem.url;
            autoTaskInfo.playTimes = topVideoItem.playtimes;
            autoTaskInfo.commentCount = topVideoItem.cq;
            autoTaskInfo.duration = topVideoItem.duration;
            autoTaskInfo.md = topVideoItem.md;
            autoTaskInfo.name = topVideoItem.title;
            autoTaskInfo.picUrl = topVideoItem.pic;
            autoTaskInfo.postTime = topVideoItem.posttime;
            autoTaskInfo.source = topVideoItem.ly;
            autoTaskInfo.description = topVideoItem.desc;
            // A null localPath marks the video as not yet downloaded. AutoTaskManager only counts
            // a task as completed once a path is set.
            autoTaskInfo.localPath = null;
        }
        return autoTaskInfo;
    }

}
