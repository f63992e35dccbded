/*
 * Three outcomes of an update attempt: success, an md5 error or a download error.
 */
package com.dravilix.topvideo.core.update.model;

public enum AppUpdateState {
    Success,
    ErrorMd5,
    ErrorDownload
}
