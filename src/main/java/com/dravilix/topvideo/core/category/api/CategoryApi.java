/*
 * Builds and sends the category POST requests: uploading chosen category ids, fetching category
 * ads, and fetching subscribed or recommended categories. Each public method fills a parameter
 * object and turns it into a body with ApiRequestHelper.toPostData. It then attaches the query
 * parameters from ApiRequestHelper.getUriParam and hands the Request to the shared
 * HttpConnectManager. Results come back only through the caller's OnRequestListener. The TYPE_
 * constants are set as the request type so that one listener can tell the calls apart. Ad and
 * user-category responses are decrypted with secretKey1002 and parsed as lists.
 */
package com.dravilix.topvideo.core.category.api;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.category.api.param.CategoryAdParam;
import com.dravilix.topvideo.core.category.api.param.CategoryEditParam;
import com.dravilix.topvideo.core.category.api.param.UserCategoryParam;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.category.model.CategoryAd;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryApi {
    /**
     * Request-type tags passed back to the listener. The two ad codes share one endpoint and
     * differ only in this tag, which separates a first load from a refresh.
     */
    public static final int TYPE_SUBMIT = 0x2;
    public static final int TYPE_SUBSCRIBED = 0x3;
    public static final int TYPE_RECOMMENDED = 0x4;
    public static final int TYPE_AD_FIRST = 1001;
    public static final int TYPE_AD_SECOND = 1002;
    private static final String LOG_TAG = "CategoryApi";
    /**
     * 8 * 1000 = 8000 ms. Only requestUserCategories sets this timeout; the upload and ad requests
     * keep whatever Request uses by default.
     */
    private static final int TIMEOUT_MS = 8 * 1000;

    /**
     * Sends nothing, and never calls the listener, when encodeEditParam returns null, which
     * happens when uid is null or the category list is null or empty.
     */
    public static void uploadCategories(Context context, String uid, List<Category> categories,
            OnRequestListener listener) {
        String userName = LoginManager.getInstance(context).getUserName();
        byte[] postData = encodeEditParam(uid, userName, categories);
        Log.d(LOG_TAG, "requestTopVideoData postData: " + postData);
        if (postData != null) {
            Request request = new Request(ApiConfig.CATEGORY_EDIT_URL);
            request.setOnRequestListener(listener);
            request.setRequestType(TYPE_SUBMIT);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            HttpConnectManager.getInstance(context).doPost(request, postData);
        }
    }

    /**
     * Only the ids are sent, in list order: categories with ids 5, 2 and 8 give content [5, 2, 8],
     * together with uid and the logged-in user name.
     */
    private static byte[] encodeEditParam(String uid, String userName, List<Category> categories) {
        byte[] postData = null;
        if (uid != null && categories != null && categories.size() > 0) {
            List<Integer> content = new ArrayList<Integer>(categories.size());
            for (Category category : categories) {
                content.add(category.id);
            }
            CategoryEditParam param = new CategoryEditParam();
            param.uid = uid;
            param.content = content;
            param.user_id = userName;
            postData = ApiRequestHelper.toPostData(param);
        }
        return postData;
    }

    public static void getCategoryAds(Context context, int[] categoryIds, OnRequestListener listener) {
        requestCategoryAds(context, categoryIds, TYPE_AD_FIRST, listener);
    }

    public static void refreshCategoryAds(Context context, int[] categoryIds, OnRequestListener listener) {
        requestCategoryAds(context, categoryIds, TYPE_AD_SECOND, listener);
    }

    /**
     * The response is decrypted and parsed into a list of CategoryAd. The caller's request code is
     * attached so that the listener can route the result.
     */
    public static void requestCategoryAds(Context context, int[] categoryIds, int requestCode, OnRequestListener listener) {
        Request request = new Request(ApiConfig.CATEGORY_AD_URL);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setOnRequestListener(listener);
        final String secretKey = CryptConfig.secretKey1002;
        request.setParser(new EncryptJsonParser<CategoryAd>(
                CategoryAd.class, EncryptJsonParser.TargetType.LIST, false, new EncryptKeyProvider(
                secretKey)));
        request.setRequestType(requestCode);
        byte[] postData = ApiRequestHelper.toPostData(new CategoryAdParam(categoryIds));
        HttpConnectManager.getInstance(context).doPost(request, postData);
    }

    public static void getSubscribedCategories(Context context, OnRequestListener listener) {
        requestUserCategories(context, TYPE_SUBSCRIBED, listener);
    }

    public static void getRecommendedCategories(Context context, OnRequestListener listener) {
        requestUserCategories(context, TYPE_RECOMMENDED, listener);
    }

    /**
     * Both user-category requests hit the same URL with the same body of device uuid and login
     * name. Only the request type differs, so it is the sole way to tell subscribed results from
     * recommended ones.
     */
    private static void requestUserCategories(Context context, int requestType,
            OnRequestListener listener) {
        UserCategoryParam param = new UserCategoryParam();
        param.uid = DeviceUtils.getUuid(context);
        param.user_id = LoginManager.getInstance(context).getUserName();
        byte[] postData = ApiRequestHelper.toPostData(param);

        Request request = new Request(ApiConfig.USER_CATEGORY_URL);
        final String secretKey = CryptConfig.secretKey1002;
        request.setParser(new EncryptJsonParser<Category>(Category.class, EncryptJsonParser.TargetType.LIST, false,
                new EncryptKeyProvider(secretKey)));
        request.setOnRequestListener(listener);
        request.setRequestType(requestType);
        request.setTimeout(TIMEOUT_MS);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, postData);
    }

}
