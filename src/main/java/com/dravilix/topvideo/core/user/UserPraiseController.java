/*
 * Sends like requests for videos, bursts and comments without waiting for the outcome. Each public
 * method rejects a null context or id, then doPraise sends the API call only when the network is
 * connected. The boolean means a request was handed off, not that it succeeded, and the reply is
 * only logged.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserPraiseApi;

import java.util.Map;

public class UserPraiseController {
    private static final String TAG = "UserPraiseController";

    public static boolean praiseVideo(Context context, String md) {
        Log.d(TAG, "praiseVideo md=" + md);
        // For a video, md is itself the praised id, and no target user fields are sent.
        return (context == null || md == null) ? false : doPraise(context, md, null, null, null);
    }

    public static boolean praiseBurst(Context context, String burstId, String videoHWid, String videoUserid) {
        Log.d(TAG, "praiseBurst burstId=" + burstId + " toHWid=" + videoHWid + " toUserId=" + videoUserid);
        // For a burst, burstId is the id and no md is sent.
        return (context == null || burstId == null) ? false : doPraise(context, burstId, null, videoHWid, videoUserid);
    }

    public static boolean praiseComment(Context context, String commentId, String md, String videoHWid, String videoUserid) {
        Log.d(TAG, "praiseBurst commentId=" + commentId + " md=" + md + " toHWid=" + videoHWid + " toUserId=" + videoUserid);
        return (context == null || commentId == null) ? false : doPraise(context, commentId, md, videoHWid, videoUserid);
    }

    public static boolean praise(Context context, String id, String md, String videoHWid, String videoUserId) {
        return (context == null || id == null) ? false : doPraise(context, id, md, videoHWid, videoUserId);
    }

    /**
     * Returns true once the request is handed to UserPraiseApi while connected, and false when
     * offline or when context or id is null.
     */
    private static boolean doPraise(Context context, String id, String md, String videoHWid, String videoUserid) {
        boolean result = false;
        if (context != null && id != null) {
            boolean hasNetwork = NetworkUtils.isNetworkConnected(context);
            Log.d(TAG, "praise network: " + hasNetwork);
            if (hasNetwork) {
                UserPraiseApi.praise(context, LoginManager.getInstance(context).getUserName(),
                        videoHWid, videoUserid, id, md, new HttpResponseListener() {
                            @Override
                            public void onResponse(String url, int state, Object data, int reqCode, Request request, Map<String, String> params) {
                                Log.d(TAG, "onResponse state: " + state + " result: " + data);
                            }
                        });
                result = true;
            }
        }
        return result;
    }
}
