/*
 * Plain holder of public profile fields for one user, used as the base of UserInfoData; toString
 * prints a subset of them for logging.
 */
package com.dravilix.topvideo.core.user.model;

public class BaseUserData {
    private static final String TAG = "UserMode";
    public String userId;
    public boolean followByMe;
    public long followtime;
    public String avatar;
    public String nick;
    public String sign;
    public int group;
    public String share;
    public int baoliao;//暴料数
    public int zan;//点赞数

    @Override
    public String toString() {
        // sign, group and share are not part of the printed text.
        return "userId: " + userId + " followByMe: " + followByMe + " followtime: " + followtime + " avatar: " + avatar + " nick: " + nick + " baoliao: " + baoliao + " zan: " + zan;
    }
}
