/*
 * Login methods, with a test for the social platforms.
 */
package com.dravilix.topvideo.core.login.constants;

/***
 * 登录类型
 */
public enum LoginType {
    Weibo,      //微博登录
    QQ,         //QQ登录
    WeChat,   //微信登录
    TouTiao,
    Mobile;     //手机登录

    /**
     * True only for Weibo, QQ and WeChat; a null type throws at the switch.
     */
    public static boolean isThirdPlatformType(LoginType type) {
        switch (type) {
            case Weibo:
            case QQ:
            case WeChat:
                return true;
            default:
                break;
        }
        return false;
    }


}
