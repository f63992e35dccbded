/*
 * Sends two subject requests for a user. joinSubject pages through the subjects the user joined
 * and reads an encrypted UserJoinSubjectResult. removeSubject posts a list of subject ids and
 * reads a plain BaseResult. Both fill a param with the device id as hwid and the caller's uid,
 * encode it with ApiRequestHelper, attach the listener and the URI params, and post it. Each sets
 * its own request type, 1 for join and 2 for remove, plus a tag holding either the page or the id
 * list.
 */
package com.dravilix.topvideo.core.user.api;

import android.content.Context;

import com.dravilix.base.utils.Log;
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
import com.dravilix.topvideo.core.user.api.param.UserJoinSubjectPostParam;
import com.dravilix.topvideo.core.user.api.param.UserRemoveSubjectPostParam;
import com.dravilix.topvideo.core.user.api.result.UserJoinSubjectResult;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;

public class UserJoinSubjectApi {
    public static final String API_NAME = "UserJoinSubjectApi";
    /**
     * These type codes are distinct only within this class; the message and play-history calls
     * also use 1.
     */
    public static final int JOIN_SUBJECT_TYPE = 1;
    public static final int REMOVE_SUBJECT_TYPE = 2;

    /**
     * uid goes into the body as given, with no null check, unlike user_id in the collect and
     * message calls.
     */
    public static void joinSubject(Context context, String uid, int page, int page_size, HttpResponseListener responseListener) {
        if (context == null || responseListener == null) {
            Log.i(API_NAME, "context or listener is null !!!");
            return;
        }
        UserJoinSubjectPostParam param = new UserJoinSubjectPostParam();
        param.hwid = DeviceUtils.getUuid(context);
        param.uid = uid;
        param.page = page;
        param.page_size = page_size;
        byte[] postData = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.USER_JOIN_SUBJECT_URL);
        request.setRequestType(JOIN_SUBJECT_TYPE);
        request.setTag(page);
        // The join list is decrypted with the shared secretKey1002 provider into one
        // UserJoinSubjectResult object.
        request.setParser(
                    new EncryptJsonParser<UserJoinSubjectResult>(UserJoinSubjectResult.class,
                            EncryptJsonParser.TargetType.OBJECT, false ,
                            new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(responseListener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, postData);
    }

    /**
     * A null or empty subjectIds list is not rejected here; it is posted as it stands.
     */
    public static void removeSubject(Context context, String uid, ArrayList<Integer> subjectIds, HttpResponseListener responseListener) {
        if (context == null || responseListener == null) {
            Log.i(API_NAME, "context or listener is null !!!");
            return;
        }
        UserRemoveSubjectPostParam param = new UserRemoveSubjectPostParam();
        param.hwid = DeviceUtils.getUuid(context);
        param.uid = uid;
        param.subject_id = subjectIds;
        byte[] postData = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.USER_REMOVE_SUBJECT_URL);
        request.setRequestType(REMOVE_SUBJECT_TYPE);
        // Here the tag is the subject id list itself rather than a page number.
        request.setTag(subjectIds);
        // Removal replies are read as a plain BaseResult, without the encrypting parser and key
        // used for the join list.
        request.setParser(new BaseResultParser(BaseResult.class));
        request.setOnRequestMoreListener(responseListener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        // Removal is posted through the background HttpConnectManager instance, while the join
        // list uses getInstance.
        HttpConnectManager.getBackgroundInstance(context).doPost(request, postData);
    }
}
