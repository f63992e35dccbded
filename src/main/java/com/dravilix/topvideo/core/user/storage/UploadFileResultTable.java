package com.dravilix.topvideo.core.user.storage;

import com.dravilix.topvideo.core.user.storage.db.UploadTaskDbHelper;

/**
 * The upload result table lives in upload.db beside the upload task tables.
 */
public class UploadFileResultTable extends UploadTaskDbHelper {
}
