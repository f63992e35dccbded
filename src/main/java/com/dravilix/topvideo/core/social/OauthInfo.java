/*
 * Plain data holder for the result of an OAuth login: identifier, token, expiry, union id, avatar
 * and nickname, each with a getter and setter and no validation.
 */
package com.dravilix.topvideo.core.social;

public class OauthInfo {

    private String oauthId;
    private String token;
    /**
     * Stored as a long; no unit or conversion is applied here, and the setter and getter pass it
     * through unchanged.
     */
    private long expireTime;
    private String unionId;
    private String avatar;
    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public String getOauthId() {
        return oauthId;
    }

    public void setOauthId(String oauthId) {
        this.oauthId = oauthId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }


    /**
     * Builds a one-line dump of all six fields; null values print as the text null through string
     * concatenation.
     */
    @Override
    public String toString() {
        return "OauthInfo  " +
                "oauthId = " + oauthId +
                ", token = " + token +
                ", expire = " + expireTime +
                ", unionId = " + unionId + " avatar=" + avatar +" nickName=" +nickName;
    }
}
