/*
 * Receives requests from WeChat through ShareSDK's WechatHandlerActivity. A launch request starts
 * this app's launcher activity, and a show-message request displays the extInfo of an app-extend
 * payload as a short toast.
 */
package com.dravilix.topvideo.wxapi;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.dravilix.topvideo.utils.ToastUtil;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // 从微信启动App，打开App的启动页
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // 从微信启动App，显示扩展信息
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            // Null messages and other media types are ignored.
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            ToastUtil.createToast(this, obj.extInfo, Toast.LENGTH_SHORT);
        }
    }
}
