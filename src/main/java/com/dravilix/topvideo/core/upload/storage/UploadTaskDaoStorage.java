/*
 * Implements UploadStorage by passing each call to one UploadTaskDao built from the given context,
 * so results come from the DAO, including null lists when nothing matches. A few methods add logic
 * on top: a lookup that tries the task id before the key, a subject filter applied in memory, and
 * fixed state sets for the unfinished, finished and draft queries.
 */
package com.dravilix.topvideo.core.upload.storage;

import android.content.Context;

import com.dravilix.topvideo.core.upload.data.State.ServerStatus;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.upload.storage.db.UploadTaskDao;

import java.util.Iterator;
import java.util.List;

public class UploadTaskDaoStorage implements UploadStorage {

    private static final String TAG = "UploadTaskDaoStorage";

    private UploadTaskDao dao;

    public UploadTaskDaoStorage(Context context) {
        dao = new UploadTaskDao(context);
    }

    @Override
    public boolean save(UploadBurstInfo uploadBurstInfo) {
        return dao.save(uploadBurstInfo);
    }

    @Override
    public boolean update(UploadBurstInfo uploadBurstInfo) {
        return dao.update(uploadBurstInfo);
    }

    @Override
    public UploadBurstInfo queryByTaskIdOrKey(String taskIdOrKey) {
        // The task id is tried first; only when no row has that task id is the same string matched
        // against each row's key set.
        UploadBurstInfo ret = dao.queryByTaskId(taskIdOrKey);
        if (ret == null) {
            ret = dao.queryByKey(taskIdOrKey);
        }
        return ret;
    }

    @Override
    public List<UploadBurstInfo> queryAll() {
        return dao.queryAll();
    }

    @Override
    public List<UploadBurstInfo> queryBySubjectId(int subjectId) {
        // Loads every row and filters in memory, dropping bursts that have no UPLOAD_MEDIA_INFO or
        // have a different subject_id; the DAO returns null for an empty table, and that null is
        // returned as is.
        List<UploadBurstInfo> list = dao.queryAll();
        if (list != null && !list.isEmpty()) {
            Iterator<UploadBurstInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                UploadMediaInfo mediaInfo = (UploadMediaInfo) iterator.next().getUploadData("UPLOAD_MEDIA_INFO");
                if (mediaInfo == null || mediaInfo.subject_id != subjectId) {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    @Override
    public List<UploadBurstInfo> queryUnfinished() {
        // Thirteen states count as unfinished, including FAIL, STOP and UPLOAD_SUCESS; FINISH and
        // DRAFTS are left out because they have their own queries.
        return dao.queryByUploadState(UploadState.NONE, UploadState.WAIT, UploadState.UPLOADING,
                UploadState.UPLOAD_SUCESS, UploadState.STOP, UploadState.FAIL, UploadState.WAIT_DELETE,
                UploadState.WAIT_TRANSCODE, UploadState.PROGRESS_TRANSCODE, UploadState.SUCCESS_TRANSCODE,
                UploadState.FAIL_TRANSCODE, UploadState.STOP_TRANSCODE, UploadState.NET_CONFLICT);
    }

    @Override
    public List<UploadBurstInfo> queryFinished() {
        return dao.queryByUploadState(UploadState.FINISH);
    }

    @Override
    public List<UploadBurstInfo> queryByServerStatus(ServerStatus... serverStatus) {
        return dao.queryByServerStatus(serverStatus);
    }

    @Override
    public List<UploadBurstInfo> queryDrafts() {
        return dao.queryByUploadState(UploadState.DRAFTS);
    }

    @Override
    public boolean deleteByTaskId(String taskId) {
        return dao.deleteByTaskId(taskId);
    }

    @Override
    public boolean deleteByKey(String key) {
        return dao.deleteByKey(key);
    }

    @Override
    public boolean deleteByUploadState(UploadState... uploadState) {
        return dao.deleteByUploadState(uploadState);
    }

    @Override
    public boolean deleteByServerStatus(ServerStatus... serverStatus) {
        return dao.deleteByServerStatus(serverStatus);
    }

    @Override
    public int getDraftCount() {
        // Counted in SQL instead of loading the drafts, and returns 0 when there are none.
        return dao.getSumByUploadState(UploadState.DRAFTS);
    }

}
