/*
 * Share targets and login providers, also stored by ordinal in parcels.
 */
package com.dravilix.topvideo.core.social;

/**
 * The places a share or a login goes to. Parcels carry it by ordinal ({@link #valueOf(int)}), so the
 * order of the constants is fixed.
 */
public enum SocialPlatform {
    Wechat, WechatMoments, WechatFavorite, QQ, QZONE, Weibo, SMS, LINK;

    /**
     * @return the platform of the ordinal, null when there is none
     */
    public static SocialPlatform valueOf(int ordinal) {
        SocialPlatform[] values = values();
        // values() returns a new array on each call. Ordinals out of range give null: 8 and -1
        // give null, while 7 gives LINK.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
}
