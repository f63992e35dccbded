// Stand-in for Mob ShareSDK's WeChat utilities (cn.sharesdk.wechat.utils, not served): a message from WeChat.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
