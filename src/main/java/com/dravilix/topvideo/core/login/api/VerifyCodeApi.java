/*
 * Asks the server for a verification code for a phone number. A GetVerifyParam carries the device
 * id, the number and the caller's type value. It is serialized to JSON, encrypted with
 * CryptConfig.secretKey1002 and posted to GET_VERIFY_URL. The encrypted reply is decoded with the
 * same key into a VerifyResult and handed to the listener.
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
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.login.api.param.GetVerifyParam;
import com.dravilix.topvideo.core.login.api.result.VerifyResult;
import com.dravilix.topvideo.utils.DeviceUtils;

public class VerifyCodeApi {
    /**
     * 获取验证码
     */
    public static void getVerifyCode(Context context, int type, String mobile, OnRequestListener listener) {
        GetVerifyParam getVerifyParam = new GetVerifyParam();
        getVerifyParam.hwid = DeviceUtils.getUuid(context);
        getVerifyParam.mobile = mobile;
        // type is copied exactly as given; no range check is made here.
        getVerifyParam.type = type;
        String params = JacksonUtils.shareJacksonUtils().parseObj2Json(getVerifyParam);
        byte[] body = EncryptUtils.encryptBytes(params, CryptConfig.secretKey1002);
        // Returns without creating a request when encryption gives null, so the listener receives
        // no callback.
        if (body == null) {
            return;
        }
        Request request = new Request(ApiConfig.GET_VERIFY_URL);
        request.setOnRequestListener(listener);
        EncryptJsonParser<VerifyResult> parser = new EncryptJsonParser<VerifyResult>(VerifyResult.class, EncryptJsonParser.TargetType.OBJECT, true, new EncryptKeyProvider(CryptConfig.secretKey1002));
        request.setParser(parser);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, body);
    }
}
