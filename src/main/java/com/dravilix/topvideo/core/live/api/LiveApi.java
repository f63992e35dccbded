/*
 * Wraps three live endpoints under ApiConfig.BASE_URL as POST requests that share one private
 * helper. Each public method only picks the path and an EncryptJsonParser: list or object target,
 * with the same key provider. The helper post builds the Request, attaches the parser and the
 * listener, and hands it to HttpConnectManager. Results come back asynchronously through the
 * HttpResponseListener, as the state and parsed result that callers such as LiveDetailPresenter
 * check.
 */
package com.dravilix.topvideo.core.live.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.live.api.param.LiveDetailParam;
import com.dravilix.topvideo.core.live.api.param.LiveMsgParam;
import com.dravilix.topvideo.core.live.api.param.LiveSendMsgParam;
import com.dravilix.topvideo.core.live.model.LiveDetailModel;
import com.dravilix.topvideo.core.live.model.LiveMessage;
import com.dravilix.topvideo.core.live.model.SendResult;

/**
 * Live requests: the detail of one live, a page of its chat messages, and sending a message. The
 * answers are decrypted and parsed like the other content requests.
 */
public class LiveApi {

    /**
     * In milliseconds, so 30000, that is 30 seconds for every live request.
     */
    private static final int TIMEOUT = 30 * 1000;

    public static void fetchLiveDetail(Context context, LiveDetailParam param, HttpResponseListener listener) {
        post(context, ApiConfig.BASE_URL + "live/detail", param, new EncryptJsonParser<LiveDetailModel>(LiveDetailModel.class,
                EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)), listener);
    }

    /**
     * Parsed as a LIST target, so the result is a list of LiveMessage, while the other two calls
     * parse one object.
     */
    public static void fetchMessages(Context context, LiveMsgParam param, HttpResponseListener listener) {
        post(context, ApiConfig.BASE_URL + "live/messages", param, new EncryptJsonParser<LiveMessage>(LiveMessage.class,
                EncryptJsonParser.TargetType.LIST, false, new EncryptKeyProvider(CryptConfig.secretKey1002)), listener);
    }

    public static void sendMessage(Context context, LiveSendMsgParam param, HttpResponseListener listener) {
        post(context, ApiConfig.BASE_URL + "live/message/send", param, new EncryptJsonParser<SendResult>(SendResult.class,
                EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)), listener);
    }

    private static void post(Context context, String url, Object param, EncryptJsonParser<?> parser, HttpResponseListener listener) {
        Request request = new Request(url);
        request.setParser(parser);
        request.setOnRequestMoreListener(listener);
        // The param is kept as the request tag, so the Request handed back to the listener still
        // carries what was asked.
        request.setTag(param);
        request.setTimeout(TIMEOUT);
        // Common URI parameters come from ApiRequestHelper, while the param itself becomes the
        // POST body through toPostData.
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, ApiRequestHelper.toPostData(param));
    }
}
