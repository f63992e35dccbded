/*
 * Persistence contract for upload bursts: writing single bursts, plus lookups and deletes selected
 * by task id, key, upload state or server status, with extra queries for one subject and for
 * drafts.
 */
package com.dravilix.topvideo.core.upload.storage;

import com.dravilix.topvideo.core.upload.data.State.ServerStatus;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;

import java.util.List;

public interface UploadStorage {
    boolean save(UploadBurstInfo uploadBurstInfo);

    boolean update(UploadBurstInfo uploadBurstInfo);

    /**
     * One string serves as either identifier, and the implementation decides which kind to try
     * first.
     */
    UploadBurstInfo queryByTaskIdOrKey(String taskIdOrKey);

    List<UploadBurstInfo> queryAll();

    List<UploadBurstInfo> queryUnfinished();

    List<UploadBurstInfo> queryFinished();

    List<UploadBurstInfo> queryByServerStatus(ServerStatus... serverStatus);

    List<UploadBurstInfo> queryBySubjectId(int subjectId);

    List<UploadBurstInfo> queryDrafts();

    boolean deleteByTaskId(String taskId);

    boolean deleteByKey(String key);

    boolean deleteByUploadState(UploadState... uploadState);

    boolean deleteByServerStatus(ServerStatus... serverStatus);

    int getDraftCount();
}
