package com.dravilix.topvideo.core.user.storage;

/**
 * Tables of the upload database; core.upload's UploadTaskDao moves the rows of the older task
 * table into its own list.
 */
public class UserStorageTables {

    public static final String[] UPLOAD_TABLE_NAMES = { "upload_table_task_mng" };
}
