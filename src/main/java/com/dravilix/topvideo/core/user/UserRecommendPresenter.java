/*
 * Supplies BaseDataController with the server request, cache location and serializer for a paged
 * list of recommended users. Each request passes its page index to the API, and the reply's
 * request tag is read back as that index. onResponse converts the reply to BaseUserData and maps
 * the state to a result code. It then hands page 1 to handleRefreshData and later pages to
 * handleMoreData.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.storage.AesStorageEncryptor;
import com.dravilix.base.utils.storage.AbsStorageEncryptor;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.data.BaseDataController;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserFollowApi;
import com.dravilix.topvideo.core.user.api.param.UserRecommendParam;
import com.dravilix.topvideo.core.user.api.result.UserRecommendData;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;
import java.util.Map;

public class UserRecommendPresenter extends BaseDataController<BaseUserData> implements HttpResponseListener {
    private static final String TAG = "UserRecommendPresenter";

    /**
     * Page size sent to the server, changeable through setPageSize; getPageSize reports the
     * separate CACHE_PAGE_SIZE instead.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final int CACHE_PAGE_SIZE = 10;
    /**
     * Each user gets their own cache file, named from the MD5 of the formatted directory string.
     * For example, user "abc" hashes "/recommend_follow_abc", and the file is "<hash>.data" under
     * USER_CACHE_DIR.
     */
    private static final String CACHE_DIR_FORMAT = "/recommend_follow_%s";
    private static final String CACHE_PATH_FORMAT = AppPaths.USER_CACHE_DIR + "/%s.data";

    private Context context;
    private int pageSize = DEFAULT_PAGE_SIZE;

    public UserRecommendPresenter(Context context) {
        this.context = context;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    private String getCurrentUserId() {
        return LoginManager.getInstance(context).getUserName();
    }

    @Override
    protected int getPageSize() {
        return CACHE_PAGE_SIZE;
    }

    @Override
    protected String getCachePath() {
        String userId = getCurrentUserId();
        Log.d(TAG, "getCacheDataPath currUserId;" + userId);
        // With no signed-in user there is no cache path, and null is returned.
        if (StringUtils.isEmpty(userId)) {
            return null;
        } else {
            String token = Md5Util.hashString(String.format(CACHE_DIR_FORMAT, userId));
            return String.format(CACHE_PATH_FORMAT, token);
        }
    }

    @Override
    protected Class<BaseUserData> getDataClass() {
        return BaseUserData.class;
    }

    @Override
    protected Object getExtraObject() {
        return null;
    }

    @Override
    protected AbsStorageEncryptor getCacheSerializer() {
        // A new AES serializer is built on each call.
        return new AesStorageEncryptor(CryptConfig.secretKey1001);
    }

    @Override
    protected void requestData() {
        // The first load and a refresh both ask for page 1.
        requestData(1);
    }

    @Override
    protected void requestRefreshData() {
        requestData(1);
    }

    @Override
    protected void requestPage(int pageIndex) {
        requestData(pageIndex);
    }

    private void requestData(int pageIndex) {
        Log.d(TAG, "requestData pageIndex: " + pageIndex);
        UserRecommendParam param = new UserRecommendParam();
        param.uid = DeviceUtils.getUuid(context);
        param.user_id = getCurrentUserId();
        param.p = pageIndex;
        param.ps = pageSize;
        // pageIndex is passed as the last argument; handleDataList expects it back as an Integer
        // request tag.
        UserFollowApi.getRecommendList(context, param, this, pageIndex);
    }

    @Override
    public void onResponse(String url, int state, Object result, int type,
                           Request request, Map<String, String> response) {
        Object tag = request != null ? request.getTag() : null;
        // 5: recommend list request
        if (type == 5) {
            List<BaseUserData> userList = null;
            int totalSize = 0;
            UserRecommendData data = null;
            if (result != null && result instanceof UserRecommendData) {
                UserRecommendData recommendData = (UserRecommendData) result;
                data = recommendData;
                totalSize = recommendData.count;
                Log.i(TAG, "recommendData.list:"+(recommendData.list != null ? recommendData.list.size() : 0));
                userList = UserModelConverter.recommendListToUsers(recommendData.list);
            }
            // 0: data received, 257: no data, 258: request failed
            int requestResult = 258;
            // State 1 with a UserRecommendData gives 0 even when its list is empty. State 1 with
            // any other result gives 257, and any other state gives 258.
            if (state == 1) {
                requestResult = data != null ? 0 : 257;
            }
            handleDataList(requestResult, userList, totalSize, tag);
        }
    }

    private void handleDataList(int requestResult, List<BaseUserData> itemList, int totalSize, Object param) {
        Log.d(TAG, "handleDataList requestResult: " + requestResult + " count: " + totalSize + " tag: " + param);
        // Replies without an Integer tag are dropped, so the base controller never hears of them.
        if (param == null || !(param instanceof Integer)) {
            return;
        }
        int pageIndex = (Integer) param;
        // For example, tag 2 goes to handleMoreData with pageIndex 2, while tag 1 (or lower) goes
        // to handleRefreshData with no page index set.
        if (pageIndex > 1) {
            LoadInfo moreLoadInfo = new LoadInfo().setMaxCount(totalSize)
                    .setPageIndex(pageIndex).setResultCode(requestResult);
            handleMoreData(itemList, moreLoadInfo, null);
        } else {
            LoadInfo refreshLoadInfo = new LoadInfo().setMaxCount(totalSize)
                    .setResultCode(requestResult);
            handleRefreshData(itemList, refreshLoadInfo, null);
        }
    }
}
