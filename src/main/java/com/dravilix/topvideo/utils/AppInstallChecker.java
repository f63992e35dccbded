/*
 * openQqGroup appends the group key to a fixed QQ URI, starts a VIEW intent for it and reports
 * whether any app took the intent; nothing is checked beforehand.
 */
package com.dravilix.topvideo.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dravilix.base.utils.Log;

/**
 * Opens other apps the user may have installed.
 */
public class AppInstallChecker {
    private static final String TAG = "AppInstallChecker";

    private static final String QQ_GROUP_URI =
            "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";

    /**
     * Opens the join page of the QQ group with the given key in the QQ app.
     *
     * @return false when QQ is not installed
     */
    public static boolean openQqGroup(Context context, String groupKey) {
        // The key is appended as given, without URI encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(QQ_GROUP_URI + groupKey));
        // NEW_TASK lets the call work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openQqGroup no QQ app", e);
            return false;
        }
    }
}
