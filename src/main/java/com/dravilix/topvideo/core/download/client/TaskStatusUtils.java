/*
 * Classifies download scheduler statuses and converts TaskInfo records into TaskInfoModel for
 * display. A status is idle when it is non-null and neither RUN nor COMPLETE, and active when it
 * is RUN or WAIT, so WAIT counts as both. The all-status checks return false for a null or empty
 * collection. Conversion copies fields one to one and derives progress.
 */
package com.dravilix.topvideo.core.download.client;

import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskSchedulerStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskStatusUtils {
	public static boolean isAllIdle(Collection<TaskSchedulerStatus> collection) {
		boolean isAllIdle = false;
		// Starts false, so an empty or null collection is never "all idle".
		if (collection != null && collection.size() > 0) {
			isAllIdle = true;
			for (TaskSchedulerStatus status : collection) {
				// Stops at the first non-idle status; a null entry counts as not idle.
				if (!isIdle(status)) {
					isAllIdle = false;
					break;
				}
			}
		}
		return isAllIdle;
	}

	public static boolean isIdle(TaskSchedulerStatus status) {
		return status != null && status != TaskSchedulerStatus.RUN &&
				status != TaskSchedulerStatus.COMPLETE;
	}

	public static boolean isAllActive(Collection<TaskSchedulerStatus> collection) {
		boolean isAllActive = false;
		if (collection != null && collection.size() > 0) {
			isAllActive = true;
			for (TaskSchedulerStatus status : collection) {
				if (!isActive(status)) {
					isAllActive = false;
					break;
				}
			}
		}
		return isAllActive;
	}

	public static boolean isActive(TaskSchedulerStatus status) {
		// WAIT also passes isIdle, so a waiting task is both idle and active.
		return status != null && (status == TaskSchedulerStatus.RUN || status == TaskSchedulerStatus.WAIT);
	}

	public static TaskInfoModel convertToModel(TaskInfo info) {
		TaskInfoModel model = null;
		if (info != null) {
			model = new TaskInfoModel();
			model.downloadSize = info.downloadSize;
			model.duration = info.duration;
			model.imageUrl = info.imageUrl;
			model.localPath = info.localPath;
			model.md = info.md;
			model.name = info.name;
			model.refUrl = info.refUrl;
			model.speed = info.speed;
			model.status = info.schedulerStatus;
			model.totalSize = info.totalSize;
			model.progress = calculateProgress(info.downloadSize, info.totalSize);
			model.completeTime = info.completeTime;
			model.createTime = info.createTime;
		}
		return model;
	}

	public static List<TaskInfoModel> convertToModels(List<TaskInfo> infos) {
		List<TaskInfoModel> models = null;
		// Null or empty input yields null, not an empty list; a null entry yields a null model.
		if (infos != null && infos.size() > 0) {
			models = new ArrayList<>(infos.size());
			for (TaskInfo info : infos) {
				models.add(convertToModel(info));
			}
		}
		return models;
	}

	private static int calculateProgress(long downloadSize, long totalSize) {
		int progress = 0;
		if (downloadSize > 0 && totalSize > 0) {
			// 30 of 120 bytes gives 25; 0.999 truncates to 99; more downloaded than total is
			// clamped to 100; an unknown total of 0 gives 0.
			progress = downloadSize <= totalSize ? (int) (((double) downloadSize / totalSize) * 100) : 100;
		}
		return progress;
	}
}
