/*
 * Display copy of one download task, filled by TaskStatusUtils.convertToModel. progress is a
 * percentage from 0 to 100 computed from downloadSize and totalSize.
 */
package com.dravilix.topvideo.core.download.client;

import com.dravilix.download.core.task.TaskSchedulerStatus;

public class TaskInfoModel {
	public String name;
	public String md;
	public String refUrl;
	public String imageUrl;
	public int duration;
	public TaskSchedulerStatus status;
	public String localPath;
	public long totalSize;
	public long downloadSize;
	public int speed;
	public int progress;
	public long createTime;
	public long completeTime;
	/**
	 * convertToModel doesn't set this, so it stays 0 unless set elsewhere.
	 */
	public int channel;

	@Override
	public String toString() {
		return "TaskInfoModel [name=" + name + ", md=" + md + ", refUrl=" + refUrl + ", imageUrl=" + imageUrl + ", duration=" + duration + ", status=" + status
				+ ", localPath=" + localPath + ", totalSize=" + totalSize + ", downloadSize=" + downloadSize + ", speed=" + speed + ", progress=" + progress
				+ ", createTime=" + createTime + ", completeTime=" + completeTime + ", ch=" + channel;
	}

}
