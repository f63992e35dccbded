// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): the share platforms the app maps.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, RENREN
}
