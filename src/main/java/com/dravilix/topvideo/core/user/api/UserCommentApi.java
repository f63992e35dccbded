/*
 * Requests a page of the user's comments, or deletes a set of comments by id, posting each request
 * through HttpConnectManager to an HttpResponseListener. The request types TYPE_LIST and
 * TYPE_DELETE, with the page number or id list as tag, let one listener route both replies.
 * Invalid input makes either method return silently, with no log and no request.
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
import com.dravilix.topvideo.core.user.api.param.UserCommentParam;
import com.dravilix.topvideo.core.user.api.param.UserDeleteCommentsParam;
import com.dravilix.topvideo.core.user.api.result.UserCommentResult;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;

public class UserCommentApi {
    private static final String TAG = UserCommentApi.class.getSimpleName();
    public static int TYPE_LIST = 1;
    public static int TYPE_DELETE = 2;


    /**
     * The uid always comes from the device uuid, and a null user_id is sent as an empty string.
     * The page is also stored as the tag, so a reply can be matched to the page it answers.
     */
    public static void getCommentList(Context context, String user_id, int page, HttpResponseListener listener) {
        if (context != null && listener != null) {
            UserCommentParam param = new UserCommentParam();
            param.uid = DeviceUtils.getUuid(context);
            param.user_id = user_id == null ? "" : user_id;
            param.page = page;
            byte[] data = ApiRequestHelper.toPostData(param);
            Request request = new Request(ApiConfig.URL_COMMENT_LIST);
            request.setRequestType(TYPE_LIST);
            request.setTag(Integer.valueOf(page));
            EncryptJsonParser<UserCommentResult> parser = new EncryptJsonParser<UserCommentResult>(UserCommentResult.class, EncryptJsonParser.TargetType.OBJECT
                    , false, new EncryptKeyProvider(CryptConfig.secretKey1002));
            request.setParser(parser);
            request.setOnRequestMoreListener(listener);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            HttpConnectManager.getInstance(context).doPost(request, data);
        }
    }

    /**
     * A null or empty ids list sends nothing. Here the caller supplies uid and user_id directly,
     * and they are posted as given, without the empty-string default used by getCommentList.
     */
    public static void deleteComments(Context context, String uid, String user_id, List<String> ids, HttpResponseListener listener) {
        if (context != null && listener != null && ids != null && ids.size() > 0) {
            UserDeleteCommentsParam param = new UserDeleteCommentsParam();
            param.data = ids;
            param.uid = uid;
            param.user_id = user_id;
            byte[] data = ApiRequestHelper.toPostData(param);
            Request request = new Request(ApiConfig.URL_COMMENT_DELETE);
            request.setRequestType(TYPE_DELETE);
            request.setTag(ids);
            BaseResultParser parser = new BaseResultParser(BaseResult.class);
            request.setParser(parser);
            request.setOnRequestMoreListener(listener);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            // Delete goes through the background instance of HttpConnectManager, while every other
            // call in these API classes uses getInstance.
            HttpConnectManager.getBackgroundInstance(context).doPost(request, data);
        }
    }
}
