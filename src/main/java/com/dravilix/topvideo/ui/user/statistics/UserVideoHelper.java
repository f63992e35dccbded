/*
 * Posts the given vd value to the statistics endpoint without returning anything to the caller.
 * The request body is serialized from a PostStatisticsParam, and the reply is parsed with an
 * EncryptJsonParser and only logged.
 */
package com.dravilix.topvideo.ui.user.statistics;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.ui.user.data.PostStatisticsParam;

import java.util.Map;

public class UserVideoHelper {
    private static final String TAG = "StatisticsUtils";

    public static void sendStatistics(Context mContext, String vd) {
         Log.i(TAG, "postStatisticsRequest....");
        Request request = new Request(ApiConfig.POST_STATISTICS_URL);
        // Replies are decoded as an encrypted BaseResult object with the key from CryptConfig; the
        // parsed result is used only in the log line of the listener below.
        request.setParser(new EncryptJsonParser<BaseResult>(
                BaseResult.class,
                EncryptJsonParser.TargetType.OBJECT,
                false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(new HttpResponseListener() {

            @Override
            public void onResponse(String url, int state, Object result, int statusCode, Request request,
                    Map<String, String> headers) {
                Log.i(TAG, "url: " + url + ", state: " + state + ", result: " + result + ", type: "
                        + statusCode + ", request: " + request.toString());
            }
        });
        request.setTimeout(6000);
        // Common URI parameters from ApiRequestHelper are attached to this request.
        request.setUriParam(ApiRequestHelper.getUriParam(mContext));

        PostStatisticsParam postParam = new PostStatisticsParam();
        postParam.vd = vd;

        byte[] postData = ApiRequestHelper.toPostData(postParam);
        // If the parameter cannot be serialized, nothing is sent and the failure is only logged;
        // the caller is not told.
        if (postData == null) {
            Log.e(TAG, "postData is null !");
        } else {
            Log.i(TAG, "postData: " + new String(postData));

            // Sent through the background HttpConnectManager instance, and the outcome reaches
            // only the logging listener above.
            HttpConnectManager.getBackgroundInstance(mContext).doPost(request, postData);
        }

    }
}
