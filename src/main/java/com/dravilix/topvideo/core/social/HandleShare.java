/*
 * Process-wide singleton that opens the share panel activity from a fragment and passes the
 * outcome to one stored listener. share stores the listener and starts SharePanelActivity with the
 * content under "KEY_SHARE_CONTENT". notifyResult posts to the UI thread and calls whatever
 * listener is stored when that task runs. Only one listener is held, so a new share or setListener
 * replaces the previous one.
 */
package com.dravilix.topvideo.core.social;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.ui.share.activity.SharePanelActivity;
import com.dravilix.topvideo.utils.ThreadUtils;

import rx.functions.Action0;

/**
 * 分享处理类
 */

public class HandleShare {

    private static final String TAG = "HandleShare";

    private static HandleShare instance;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the first check from each creating one.
     */
    public static HandleShare getInstance() {
        Log.d(TAG, "getInstance() before" + instance);
        if (instance == null) {
            synchronized (HandleShare.class) {
                if (instance == null) {
                    instance = new HandleShare();
                }
            }
        }
        Log.d(TAG, "getInstance() after" + instance);
        return instance;
    }

    private HandleShare() {
    }

    public interface ShareResultListener {
        void onResult(@Nullable SocialPlatform platform, @NonNull ShareActionResult result);
    }

    public enum ShareActionResult {
        PANEL_CANCELED,
        SHARE_CANCELED,
        COMPLETED,
        ERROR;

        /**
         * Maps an ordinal back to a constant. For example, 2 gives COMPLETED, and anything outside
         * 0 to 3 gives null instead of throwing.
         */
        public static ShareActionResult valueOf(int pos) {
            if (pos >= 0 && pos < values().length) {
                return values()[pos];
            }
            return null;
        }

    }

    private ShareResultListener listener;

    public void setListener(ShareResultListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * 启动分享面板为生成的分享结果监听
     *
     * @param mShareContent 分享的内容
     * @param listener      分享结果监听
     */
    public void share(Fragment fragment, SharePrepareInfo mShareContent, ShareResultListener listener) {
        // Nothing is shown and the listener is kept when there is no fragment or it is not added.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        this.listener = listener;

        Intent intent = new Intent(fragment.getActivity(), SharePanelActivity.class);
        intent.putExtra("KEY_SHARE_CONTENT", mShareContent);
        fragment.startActivity(intent);
    }

    public void notifyResult(@Nullable final SocialPlatform platform, @NonNull final ShareActionResult result) {
        ThreadUtils.runOnUiThread(new Action0() {
            @Override
            public void call() {
                // Checked inside the posted task, so clearing the listener before the task runs
                // drops the result without a call.
                if (null == listener) {
                    return;
                }
                listener.onResult(platform, result);
            }
        });
    }

}
