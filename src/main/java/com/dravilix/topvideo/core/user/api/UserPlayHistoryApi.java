/*
 * Wraps four play-history calls: fetch a page, delete by a list of md values, add one md with a
 * time, and add many at once as KeyCount entries. Each fills a param with the device id as hwid
 * and the caller's uid, encodes it with ApiRequestHelper, sets a type code from 1 to 4 and a tag,
 * and posts it with the shared URI params. Only the fetch decrypts its reply into a
 * UserPlayHistoryResult and goes through getInstance. The three write calls read a plain
 * BaseResult through the background instance.
 */
package com.dravilix.topvideo.core.user.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.user.api.param.UserPlayHistoryAddParam;
import com.dravilix.topvideo.core.user.api.param.UserPlayHistoryBatchAddParam;
import com.dravilix.topvideo.core.user.api.param.UserPlayHistoryDelParam;
import com.dravilix.topvideo.core.user.api.param.UserPlayHistoryGetParam;
import com.dravilix.topvideo.core.user.api.result.UserPlayHistoryResult;
import com.dravilix.topvideo.core.user.model.KeyCount;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;

/**
 * 用户播放历史
 */
public class UserPlayHistoryApi {
    /**
     * Codes 1 to 4 are distinct within this class but overlap the codes used by other user APIs
     * here.
     */
    public static final int GET_HISTORY_TYPE = 1;
    public static final int DEL_HISTORY_TYPE = 2;
    public static final int ADD_HISTORY_TYPE = 3;
    public static final int BATCH_ADD_HISTORY_TYPE = 4;

    /**
     * The page is sent under the field name p and is also kept as the request tag; uid is passed
     * on even when null.
     */
    public static void getPlayHistory(Context context, String uid, int page, int pageSize, HttpResponseListener listener) {
        if(context == null || listener == null) {
            return;
        }
        UserPlayHistoryGetParam param = new UserPlayHistoryGetParam();
        param.hwid = DeviceUtils.getUuid(context);
        param.uid = uid;
        param.p = page;
        param.page_size = pageSize;
        byte[] postData = ApiRequestHelper.toPostData(param);

        Request request = new Request(ApiConfig.USER_PLAY_HISTORY_GET_URL);
        request.setRequestType(GET_HISTORY_TYPE);

        request.setTag(page);
        request.setParser(
                new EncryptJsonParser<UserPlayHistoryResult>(UserPlayHistoryResult.class,
                        EncryptJsonParser.TargetType.OBJECT, false ,new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, postData);
    }

    /**
     * Returns with no request and no callback on a null context or listener, or when mds is null
     * or empty.
     */
    public static void deletePlayHistory(Context context, String uid, List<String> mds, HttpResponseListener listener) {
        if(context == null || listener == null || mds == null || mds.size() <=0) {
            return;
        }
        UserPlayHistoryDelParam param = new UserPlayHistoryDelParam();
        param.hwid = DeviceUtils.getUuid(context);
        param.uid = uid;
        param.md = mds;
        byte[] postData = ApiRequestHelper.toPostData(param);

        Request request = new Request(ApiConfig.USER_PLAY_HISTORY_DEL_URL);
        request.setRequestType(DEL_HISTORY_TYPE);

        // The tag is the same list of md values that is placed in the body.
        request.setTag(mds);
        request.setParser(new BaseResultParser(BaseResult.class));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getBackgroundInstance(context).doPost(request, postData);
    }

    /**
     * Only context and md are checked, so a null listener is handed on as it stands and the
     * request is still sent.
     */
    public static void addPlayHistory(Context context, String uid, String md, int time, HttpResponseListener listener) {
        if(context == null || md == null) {
            return;
        }
        UserPlayHistoryAddParam param = new UserPlayHistoryAddParam();
        param.hwid = DeviceUtils.getUuid(context);
        param.md = md;
        param.time = time;
        param.uid = uid;
        byte[] postData = ApiRequestHelper.toPostData(param);

        Request request = new Request(ApiConfig.USER_PLAY_HISTORY_ADD_URL);
        request.setRequestType(ADD_HISTORY_TYPE);

        // The tag is the single md string being added.
        request.setTag(md);
        request.setOnRequestMoreListener(listener);
        request.setParser(new BaseResultParser(BaseResult.class));
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getBackgroundInstance(context).doPost(request, postData);
    }

    /**
     * This call needs a non-empty md_list; unlike deletePlayHistory it does not check the
     * listener.
     */
    public static void batchAddPlayHistory(Context context, String uid, List<KeyCount> md_list, HttpResponseListener listener) {
        if(context == null || md_list == null || md_list.size() <= 0) {
            return;
        }
        UserPlayHistoryBatchAddParam param = new UserPlayHistoryBatchAddParam();
        param.hwid = DeviceUtils.getUuid(context);
        param.uid = uid;
        param.md_list = md_list;
        byte[] postData = ApiRequestHelper.toPostData(param);

        Request request = new Request(ApiConfig.USER_PLAY_HISTORY_BATCH_ADD_URL);
        request.setRequestType(BATCH_ADD_HISTORY_TYPE);

        // The tag is the KeyCount list that was sent.
        request.setTag(md_list);
        request.setParser(new BaseResultParser(BaseResult.class));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getBackgroundInstance(context).doPost(request, postData);
    }
}
