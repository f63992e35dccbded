/*
 * Sends follow and unfollow requests for other users and reports each result to one listener on
 * the main thread. A user stays in pendingUsers from the moment its request is sent until its
 * result runnable runs, and a second request for an equal user in that time is ignored. Responses
 * are matched to the user through the request tag and split by responseCode into the follow and
 * unfollow handlers, which update UserFollowCache on success. Follow results carry a message
 * chosen from the result code, while unfollow results carry only the code.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.R;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserFollowApi;
import com.dravilix.topvideo.core.user.api.param.UserAddFollowParam;
import com.dravilix.topvideo.core.user.api.param.UserCancelFollowParam;
import com.dravilix.topvideo.core.user.api.result.UserAddFollowResult;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.core.user.storage.UserFollowCache;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.HashSet;
import java.util.Map;

public class UserFollowOperator implements HttpResponseListener {

    private static final String TAG = "UserFollowOperator";
    /**
     * Given when the server answers an unfollow without ok.
     */
    public static int CODE_CANCEL_FAIL = 257;
    public static final int CODE_OK = 0;
    /**
     * Also the default when the request itself did not succeed (code other than 1).
     */
    public static final int CODE_NETWORK_ERROR = 258;
    /**
     * 是自己的ID
     */
    public static final int CODE_IS_SELF = 1000;
    /**
     * 已经关注
     */
    public static final int CODE_ALREADY_FOLLOWED = 1001;

    public static final int CODE_FAILED = 1002;

    /**
     * 取消成功
     */
    public static final int CODE_CANCEL_OK = 1003;
    private Context context;
    private FollowResultListener listener;
    /**
     * Users with a request in flight; membership depends on BaseUserData's equals and hashCode.
     */
    private HashSet<BaseUserData> pendingUsers;
    private Handler handler;

    public UserFollowOperator(Context context) {
        this.context = context;
        pendingUsers = new HashSet<BaseUserData>();
        // Results are posted to the main looper, so listener calls and removal from pendingUsers
        // happen on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setListener(FollowResultListener listener) {
        this.listener = listener;
    }

    private String getUserId() {
        return LoginManager.getInstance(context).getUserName();
    }

    private void notifyResult(final BaseUserData user, final int resultCode) {
        // With no listener or handler nothing is posted, so the user also stays in pendingUsers.
        if (listener != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pendingUsers.remove(user);
                    listener.onResult(user, resultCode);
                }
            });
        }
    }

    private void notifyResultWithMessage(final BaseUserData user, final int resultCode) {
        if (listener != null && handler != null) {
            // Codes not listed, including server reasons and CODE_FAILED, fall back to the generic
            // follow-failure text. CODE_OK and CODE_CANCEL_OK share the success text.
            int resultId = R.string.yf_add_follow_fail;

            Log.i(TAG, "resultCode");
            switch (resultCode) {
                case CODE_NETWORK_ERROR:
                    resultId = R.string.yf_follow_fail_network;
                    break;
                case CODE_OK:
                case CODE_CANCEL_OK:
                    resultId = R.string.yf_follow_sucess;
                    break;
                case CODE_IS_SELF:
                    resultId = R.string.yf_follow_is_self;
                    break;
                case CODE_ALREADY_FOLLOWED:
                    resultId = R.string.yf_already_follow_tip;
                    break;
                default:
                    break;
            }

            // The message is resolved on the calling thread, before the post.
            final String message = context.getString(resultId);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    pendingUsers.remove(user);
                    listener.onResultWithMessage(user, resultCode, message);
                }
            });
        }
    }

    /**
     * 关注用户
     *
     * @param userId
     */
    public void follow(String userId) {
        Log.d(TAG, "follow userId:" + userId);
        if (!TextUtils.isEmpty(userId)) {
            BaseUserData user = new BaseUserData();
            user.userId = userId;
            followUser(user);
        }
    }

    /**
     * 关注用户
     *
     * @param user
     */
    public void followUser(BaseUserData user) {
        Log.d(TAG, "follow userModel:" + user);
        // A repeat request while one is pending is dropped and logged, with no callback.
        if (user != null && !pendingUsers.contains(user)) {
            pendingUsers.add(user);
            UserAddFollowParam param = new UserAddFollowParam();
            // For follow, user_id is the target, and the caller is the fan, given by device UUID
            // and user name.
            param.user_id = user.userId;
            param.fans_uid = DeviceUtils.getUuid(context);
            param.fans_userid = getUserId();
            UserFollowApi.addFollow(context, param, this, user);
        } else {
            Log.d(TAG, "正在处理中");
        }
    }

    /**
     * 取消关注用户
     *
     * @param userId
     */
    public void unfollow(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            BaseUserData user = new BaseUserData();
            user.userId = userId;
            unfollowUser(user);
        }
    }

    /**
     * 取关用户
     *
     * @param user
     */
    public void unfollowUser(BaseUserData user) {
        Log.d(TAG, "cancelFollow userModel:" + user);
        if (user != null && !pendingUsers.contains(user)) {
            pendingUsers.add(user);
            UserCancelFollowParam param = new UserCancelFollowParam();
            // The roles are reversed from follow: user_id is the current user and follow_userid
            // the target.
            param.user_id = getUserId();
            param.uid = DeviceUtils.getUuid(context);
            param.follow_userid = user.userId;
            UserFollowApi.cancelFollow(context, param, this, user);
        } else {
            Log.d(TAG, "正在处理中");
        }
    }

    public void release() {
        // Clearing the listener stops future posts, and removing callbacks drops results already
        // queued, so users in those runnables stay in pendingUsers.
        listener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface FollowResultListener {

        /**
         * 操作结果
         *
         * @param user 用户
         * @param resultCode 结果码见{@link com.dravilix.topvideo.core.user.UserFollowOperator}
         */
        void onResult(BaseUserData user, int resultCode);

        /**
         * 操作结果
         *
         * @param user 用户
         * @param resultCode 结果码见{@link com.dravilix.topvideo.core.user.UserFollowOperator}
         */
        void onResultWithMessage(BaseUserData user, int resultCode, String message);
    }

    public interface FollowStateListener {
        void onFollowChanged(String userId, boolean followed, boolean isSelf);
    }

    private void handleFollowResponse(int code, Object result, BaseUserData user) {
        // The default covers a failed request or a result of another type.
        int addResult = CODE_NETWORK_ERROR;
        if (code == 1
                && result != null && result instanceof UserAddFollowResult) {
            UserAddFollowResult addFollowResult = (UserAddFollowResult) result;
            if (addFollowResult.ok) {
                //更新已关注列表
                UserFollowCache.getInstance().updateFollow(user != null ? user.userId : "", true);
                // The follow cache is updated only when the server reports ok.
                addResult = CODE_OK;
            } else {
                // On a refusal the server's reason is passed through as the result code;
                // notifyResultWithMessage maps values equal to CODE_IS_SELF or
                // CODE_ALREADY_FOLLOWED to their own messages.
                addResult = addFollowResult.reason;
            }
        }

        Log.d(TAG, "handleAddFollow state: " + code + " result: " + result + " userModel: " + user
                + " addResult: " + addResult);
        notifyResultWithMessage(user, addResult);
    }

    private void handleUnfollowResponse(int code, Object result, BaseUserData user) {
        int cancelResult = CODE_NETWORK_ERROR;
        if (code == 1) {
            if (result != null && result instanceof BaseResult
                    && ((BaseResult) result).ok) {
                cancelResult = CODE_OK;
            } else {
                cancelResult = CODE_CANCEL_FAIL;
            }

            // The cache marks the user as unfollowed only when the result is ok.
            if (result != null && ((BaseResult)result).ok) {
                //更新已关注列表
                UserFollowCache.getInstance().updateFollow(user != null ? user.userId : "", false);
            }
        }

        Log.d(TAG, "handleCancelFollow state: " + code + " result: " + result + " userModel: " + user
                + " cancelResult: " + cancelResult);
        // Unfollow results go out without a message.
        notifyResult(user, cancelResult);
    }

    @Override
    public void onResponse(String url, int code, Object result, int responseCode, Request request, Map<String, String> headers) {
        Log.d(TAG, "onResponse state: " + code + " result:" + result + " type: " + responseCode);
        Object tag = request != null ? request.getTag() : null;
        // Responses without a BaseUserData tag, or with a responseCode other than 1 or 2, are
        // ignored and produce no callback.
        final BaseUserData user = tag != null && tag instanceof BaseUserData ?
                (BaseUserData) tag : null;
        if (user != null) {
            // 1: 关注, 2: 取消关注
            if (responseCode == 1) {
                handleFollowResponse(code, result, user);
            } else if (responseCode == 2) {
                handleUnfollowResponse(code, result, user);
            }
        }
    }
}
