/*
 * Sends a phone-binding request. It builds a MobileBindParam from the caller's mobile, verify code
 * and uid plus the device id, serializes it to JSON, encrypts it with CryptConfig.secretKey1002
 * and posts it to ApiConfig.MOBILE_BIND_URL. The reply is parsed by BaseResultParser into a
 * BaseResult and handed to the listener.
 */
package com.dravilix.topvideo.core.login.api;

import android.content.Context;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;
import com.dravilix.topvideo.core.login.api.param.MobileBindParam;
import com.dravilix.topvideo.utils.DeviceUtils;

public class MobileBindApi {
    /**
     * 手机绑定
     */
    public static void bindMobile(Context context, String mobile, String verify, String uid, OnRequestListener listener) {
        MobileBindParam mobileBindParam = new MobileBindParam();
        // The device id is read from DeviceUtils on every call; the caller does not supply it.
        mobileBindParam.hwid = DeviceUtils.getUuid(context);
        mobileBindParam.mobile = mobile;
        mobileBindParam.verify = verify;
        mobileBindParam.uid = uid;
        String params = JacksonUtils.shareJacksonUtils().parseObj2Json(mobileBindParam);
        byte[] body = EncryptUtils.encryptBytes(params, CryptConfig.secretKey1002);
        // If encryption gives null, the method returns before any request exists, so the listener
        // gets no callback at all and the caller hears nothing back.
        if (body == null) {
            return;
        }
        Request request = new Request(ApiConfig.MOBILE_BIND_URL);
        request.setOnRequestListener(listener);
        request.setParser(new BaseResultParser(BaseResult.class));
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, body);
    }
}
