package com.dravilix.topvideo.core.user.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.core.user.UserCommentController;
import com.dravilix.topvideo.core.user.UserPlayHistoryController;
import com.dravilix.topvideo.core.user.UserSubjectHistoryController;

/**
 * 上传用户踪迹：播放记录、参与的话题和评论在无网时只记在本地，网络恢复时再同步到服务器。
 */
public class UploadTraceManager {
    private static final String TAG = "UploadTraceManager";

    private static UploadTraceManager instance;

    private Context context;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    && NetworkUtils.isNetworkConnected(context)) {
                uploadTraces();
            }
        }
    };

    public static synchronized UploadTraceManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadTraceManager(context.getApplicationContext());
        }
        return instance;
    }

    private UploadTraceManager(Context context) {
        this.context = context;
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Sends every record that is still waiting for the server.
     */
    public void uploadTraces() {
        Log.d(TAG, "uploadTraces");
        UserPlayHistoryController.getInstance(context).checkSync();
        UserSubjectHistoryController.getInstance(context).checkSync();
        UserCommentController.getInstance(context).checkSync();
    }
}
