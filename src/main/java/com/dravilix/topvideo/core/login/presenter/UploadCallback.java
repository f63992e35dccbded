/*
 * Receives PickImagePresenter's upload events; only onUploadStart is not posted to the main
 * thread.
 */
package com.dravilix.topvideo.core.login.presenter;

import android.net.Uri;

public interface UploadCallback {
    void onUploadSuccess(String key,Uri newPhotoUri);
    void onUploadFailed(String key);
    void onPickCancelled(String key);
    void onUploadStart();
}
