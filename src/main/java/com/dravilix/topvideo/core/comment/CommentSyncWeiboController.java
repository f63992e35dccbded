package com.dravilix.topvideo.core.comment;

import android.app.Activity;
import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.ui.comment.VideoInfo;

/**
 * Keeps the Weibo sync state shown for the comment box and saves it to settings.
 */
public class CommentSyncWeiboController {
    private static final String TAG = "CommentSyncWeiboController";

    private OnSyncWeiboStateListener listener;// 微博同步选项监听器
    private SyncWeiboState syncWeiboState;// 微博同步状态
    private Context context;// 上下文

    public static final int LOGIN_REQUEST_CODE = 1;

    public CommentSyncWeiboController(Context context) {
        this.context = context;
    }

    /**
     * 设置微博同步监听器
     */
    public void setSyncWeiboStateListener(OnSyncWeiboStateListener listener) {
        this.listener = listener;
    }

    /**
     * 设置微博同步状态
     *
     * @param state
     */
    public void setSyncWeiboState(SyncWeiboState state) {
        // The setting is saved as true only for LoggedinWithSync; both other states clear it.
        Log.d(TAG, "setSyncWeiboState state=" + state);
        syncWeiboState = state;
        SettingHelper.setCommentSyncWeibo(context, state == SyncWeiboState.LoggedinWithSync);
        if (listener != null) {
            listener.onSyncWeiboStateChanged(state);
        }
    }

    /**
     * 获取微博同步状态
     */
    public SyncWeiboState getSyncWeiboState() {
        return syncWeiboState;
    }

    /**
     * 重置微博同步状态
     *
     */
    public void resetSyncWeiboState() {
        // Rebuilds the state from the Weibo login and the saved setting without calling the
        // listener. Until this runs or a state is set, the state is null.
        boolean loggedin = LoginManager.getInstance(context).isOauthValid(LoginType.Weibo);
        boolean isSyncWeiboPref = SettingHelper.isCommentSyncWeibo(context);
        Log.d(TAG, "reset  isSyncWeibo=" + isSyncWeiboPref + " isLoggedin=" + loggedin);
        if (loggedin) {
            syncWeiboState = isSyncWeiboPref ? SyncWeiboState.LoggedinWithSync : SyncWeiboState.Loggedin;
        } else {
            syncWeiboState = SyncWeiboState.NotLogin;
        }
    }

    public void attachVideoInfo(VideoInfo video, String comment) {
    }

    /**
     * 登陆第三方微博账号
     *
     */
    public void loginWeibo() {
        // The context passed to the constructor must be an Activity here, or the cast throws.
        LoginManager.getInstance(context).loginWithThirdParty((Activity)context, LoginType.Weibo);

    }

    /**
     * 发送评论的微博同步状态
     *
     */
    public enum SyncWeiboState {
        NotLogin, // 未登录
        Loggedin, // 登录未同步
        LoggedinWithSync // 登陆并同步
    }

    /**
     * 微博同步状态监听
     *
     *
     */
    public static interface OnSyncWeiboStateListener {
        void onSyncWeiboStateChanged(SyncWeiboState state);
    }
}
