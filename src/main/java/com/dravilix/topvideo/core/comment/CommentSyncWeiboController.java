/*
 * Tracks whether a posted comment should also go to Sina Weibo, and performs that share. The state
 * is NotLogin, Loggedin or LoggedinWithSync: resetSyncWeiboState works it out from the Weibo OAuth
 * validity and the saved setting, while setSyncWeiboState saves the choice and tells the listener.
 * shareToWeibo checks OAuth first, dropping to NotLogin with an error callback when it fails, and
 * otherwise posts through the social share service and forwards start and finish to the JsBridge.
 * syncWeiboState stays null until reset or set is called.
 */
package com.dravilix.topvideo.core.comment;

import android.app.Activity;
import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.socialshare.ShareManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.ui.comment.ICommentData;
import com.dravilix.topvideo.ui.comment.VideoInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

public class CommentSyncWeiboController {
    private static final String TAG = "CommentSyncWeiboController";

    private OnSyncWeiboStateListener listener;// 微博同步选项监听器
    private SyncWeiboState syncWeiboState;// 微博同步状态
    private Context context;// 上下文
    private SyncWeiboListener syncWeiboListener;// 微博同步出错监听器
    private JsBridge jsBridge;// 微博分享结果回调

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
     * 设置微博同步监听器（含同步出错）
     */
    public void setSyncWeiboListener(SyncWeiboListener listener) {
        // Both fields get the same object, so this replaces any listener set by
        // setSyncWeiboStateListener; a later setSyncWeiboStateListener call replaces the state
        // listener but leaves this one as the error listener.
        this.listener = listener;
        this.syncWeiboListener = listener;
    }

    /**
     * 设置微博分享结果回调
     */
    public void setJsBridge(JsBridge bridge) {
        this.jsBridge = bridge;
    }

    /**
     * 设置微博同步状态
     *
     * @param state
     */
    public void setSyncWeiboState(SyncWeiboState state) {
        Log.d(TAG, "setSyncWeiboState state=" + state);
        syncWeiboState = state;
        // The saved flag is true only for LoggedinWithSync, so NotLogin and Loggedin both store
        // false, and a later reset with valid OAuth yields Loggedin.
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
        // Only recomputes the field, without saving or notifying. Valid OAuth with the setting on
        // gives LoggedinWithSync, valid OAuth with it off gives Loggedin, and invalid OAuth gives
        // NotLogin whatever the setting says.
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
        // The context is cast to Activity, so a controller built with an application or service
        // context throws ClassCastException here.
        LoginManager.getInstance(context).loginWithThirdParty((Activity)context, LoginType.Weibo);

    }

    /**
     * 把评论同步到微博：评论内容连同视频标题、图片和链接分享到新浪微博，结果经 JsBridge 回调。
     * 微博授权已失效时不分享，改为回到未登录状态并报告同步出错（错误码 1）。
     */
    public void shareToWeibo(ICommentData data, String comment) {
        if (!LoginManager.getInstance(context).isOauthValid(LoginType.Weibo)) {
            Log.d(TAG, "shareToWeibo oauth invalid");
            // This goes through setSyncWeiboState, so the saved sync setting is also turned off
            // and the state listener hears of the change.
            setSyncWeiboState(SyncWeiboState.NotLogin);
            if (syncWeiboListener != null) {
                syncWeiboListener.onSyncWeiboError(1);
            }
            return;
        }
        UMSocialService controller = ShareManager.getInstance(context).getController();
        // Content is put on the controller before postShare, which takes no content argument of
        // its own; the image comes from the video picture URL and the web site from its ref URL.
        controller.getConfig().setSsoHandler(new SinaSsoHandler());
        SinaShareContent content = new SinaShareContent();
        content.setShareContent(comment);
        content.setTitle(data.getTitle());
        content.setShareMedia(new UMImage(context, data.getPicUrl()));
        content.setAppWebSite(data.getRefUrl());
        controller.setShareMedia(content);
        controller.postShare(context, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
            // jsBridge is read when each callback fires, so a bridge set after postShare still
            // receives the events.
            @Override
            public void onStart() {
                if (jsBridge != null) {
                    jsBridge.onShareStart();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (jsBridge != null) {
                    jsBridge.onShareComplete(platform, eCode, entity);
                }
            }
        });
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

    /**
     * 微博同步状态监听，另报告同步出错
     */
    public static interface SyncWeiboListener extends OnSyncWeiboStateListener {
        /**
         * shareToWeibo reports code 1 when Weibo OAuth is no longer valid.
         */
        void onSyncWeiboError(int error);
    }

    /**
     * 同步到微博的分享开始和结束
     */
    public static interface JsBridge {
        void onShareStart();

        void onShareComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
