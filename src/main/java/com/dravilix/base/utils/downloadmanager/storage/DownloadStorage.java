/*
 * Persistence contract for download records: save one record, delete one by its downloadId, and
 * load every stored record.
 */
package com.dravilix.base.utils.downloadmanager.storage;

import com.dravilix.base.utils.downloadmanager.DownloadTaskInfo;

import java.util.List;

/**
 * Keeps download records across restarts.
 */
public interface DownloadStorage {

    void save(DownloadTaskInfo info);

    void delete(String downloadId);

    List<DownloadTaskInfo> loadAll();
}
