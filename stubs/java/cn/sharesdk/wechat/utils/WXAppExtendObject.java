// Stand-in for Mob ShareSDK's WeChat utilities (cn.sharesdk.wechat.utils, not served): app extension info
// that WeChat hands back to the app.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
