package com.dravilix.topvideo.core.social;

import java.util.HashMap;

/**
 * Receives the outcome of an authorization or share action on a social platform. ShareDispatcher
 * both implements it and forwards to another instance.
 */
public interface OauthListener {

    /**
     * @param action    动作类型。
     * @param platform  授权平台。
     * @param errorCode 错误号。
     */
    public void onError(int action, SocialPlatform platform, int errorCode);


    /**
     * @param action   动作类型。
     * @param platform 授权平台。
     * @param userData 用户数据。
     */
    public void onCompleted(int action, SocialPlatform platform,
                            HashMap<String, Object> userData);

    /**
     * @param action      动作类型。
     * @param platform 授权平台。
     */
    public void onCancel(int action, SocialPlatform platform);

}
