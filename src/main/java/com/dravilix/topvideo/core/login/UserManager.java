/*
 * Lazily created singleton that forwards two account lookups: the user name to LoginManager and
 * upload tasks to an UploadTaskDaoStorage. It holds only the application context taken in
 * getInstance, so it may be called with any context.
 */
package com.dravilix.topvideo.core.login;

import android.content.Context;

import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.storage.UploadTaskDaoStorage;

/**
 * Account facts asked for by screens outside the login flow: the login name of the current user
 * and that user's stored upload tasks.
 */
public class UserManager {
    private static UserManager instance;

    private Context context;

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context.getApplicationContext());
        }
        return instance;
    }

    private UserManager(Context context) {
        this.context = context;
    }

    /**
     * Empty when nobody is logged in.
     */
    public String getUserName() {
        // Goes through LoginManager, unlike UserInfoProvider, which reads the login database
        // directly.
        return LoginManager.getInstance(context).getUserName();
    }

    /**
     * The stored upload task with this task id or key, or null.
     */
    public UploadBurstInfo getUploadBurstInfo(String taskId) {
        // A new storage object is made on every call instead of being kept in a field.
        return new UploadTaskDaoStorage(context).queryByTaskIdOrKey(taskId);
    }
}
