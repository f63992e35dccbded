/*
 * Loads one of three paged user lists, chosen once by the constructor's loadType: followed users,
 * fans, or the list for TYPE_BLOCKED. Caching and paging go through the BaseDataController hooks.
 * Every fetch goes through sendPageRequest, which picks the API call by loadType and sends the
 * page number as the request tag. onResponse turns the payload into BaseUserData through
 * UserModelConverter, and handleDataList uses the tag to choose between refresh and append. The
 * cache file name is an MD5 hash of the viewed user id, a self flag and the list type, so
 * setUserId must be called before loading.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.storage.AbsStorageEncryptor;
import com.dravilix.base.utils.storage.AesStorageEncryptor;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.data.BaseDataController;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserFollowApi;
import com.dravilix.topvideo.core.user.api.param.UserFollowParam;
import com.dravilix.topvideo.core.user.api.result.UserFansData;
import com.dravilix.topvideo.core.user.api.result.UserFollowData;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;
import java.util.Map;

public class UserListPresenter extends BaseDataController<BaseUserData> implements HttpResponseListener {

    /**
     * Values for loadType; with any other value sendPageRequest sends no request at all.
     */
    public static final int TYPE_FOLLOW = 1;
    public static final int TYPE_FANS   = 2;
    public static final int TYPE_BLOCKED = 4;
    private static final String TAG = "UserListPresenter";
	private static final int PAGE_SIZE = 20;
    /**
     * Example: viewing "abc", who is not the logged-in user, with TYPE_FANS gives the key "abc02",
     * and its MD5 hash names the file. The type digit keeps a user's follow, fan and blocked lists
     * in separate files.
     */
    private static final String CACHE_KEY_FORMAT = "%s%d%d";
    private static final String CACHE_PATH_FORMAT = AppPaths.USER_CACHE_DIR + "/%s.data";

    private Context context;
    private String userId;
    private int loadType;

    public UserListPresenter(Context context, int loadType) {
    	this.context = context;
        // loadType is fixed for the life of the presenter, because no setter exists.
        this.loadType = loadType;
    }
    
    public void setUserId(String id) {
        this.userId = id;
    }
    
    private String getCurrentUserId() {
    	return LoginManager.getInstance(context).getUserName();
    }
    
    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected String getCachePath() {
        String currUserId = getCurrentUserId();
        Log.d(TAG, "getCacheDataPath currUserId;" + currUserId + " mLoadUserId: " + userId);
        // Without a user id no path exists, so nothing is cached.
        if (StringUtils.isEmpty(userId)) {
            return null;
        } else {
            // the file name depends on the loaded user, on whether it is the logged-in user and on the list type
            int isSelf = userId.equals(currUserId) ? 1 : 0;
            String hash = Md5Util.hashString(String.format(CACHE_KEY_FORMAT, userId, isSelf, loadType)); 
            return String.format(CACHE_PATH_FORMAT, hash);   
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
        return new AesStorageEncryptor(CryptConfig.secretKey1001);
    }

    @Override
    protected void requestData() {
        // The first load and a refresh both ask for page 1, which handleDataList treats as a
        // refresh.
        sendPageRequest(1);
    }

    @Override
    protected void requestRefreshData() {
        sendPageRequest(1);
    }

    @Override
    protected void requestPage(int pageIndex) {
        sendPageRequest(pageIndex);
    }

    private void sendPageRequest(int pageIndex) {
        Log.d(TAG, "requestData pageIndex: " + pageIndex + " mLoadType: " + loadType);
        UserFollowParam param = new UserFollowParam();
        param.user_id = userId;
        param.my_uid = DeviceUtils.getUuid(context);
        param.my_user_id = getCurrentUserId();
        param.p = pageIndex;
        param.ps = PAGE_SIZE;
        // Every branch passes the page number as the request tag; the int arguments autobox to the
        // same Integer that handleDataList expects.
        if (loadType == TYPE_FANS) {
        	UserFollowApi.getFansList(context, param, this, pageIndex);
        } else if (loadType == TYPE_FOLLOW) {
            UserFollowApi.getFollowList(context, param, this, Integer.valueOf(pageIndex));
        } else if (loadType == TYPE_BLOCKED) {
            UserFollowApi.getFollowStatusList(context, param, this, pageIndex);
        }
    }
    
    @Override
    public void onResponse(String url, int state, Object result, int type, Request request, Map<String, String> header) {
        Object tag = request != null ? request.getTag() : null;
        // The response type chooses the parser: type 4 expects UserFansData, and types 3 and 6
        // expect UserFollowData; any other type is ignored and never reaches the base controller.
        if (type == 4) {
            int count = 0;
            List<BaseUserData> list = null; 
            Object o = null;
            if (result != null && result instanceof UserFansData) {
                o = result;
                UserFansData data = (UserFansData) result;
                count = data.count;
                list = UserModelConverter.fansListToUsers(data.list);
            }
            
            // 0 when state is 1 and the payload parsed, 257 when state is 1 but the payload is
            // missing or of another class, 258 for any other state; count and list stay 0 and null
            // on both error codes.
            int requestResult = 0;
            if (state == 1) {
                requestResult =  o != null ? 0 : 257;
            } else {
                requestResult = 258;
            }
            handleDataList(requestResult, list, count, tag);
        } else if (type == 3) {
            int count = 0;
            List<BaseUserData> list = null; 
            Object o = null;
            if (result != null && result instanceof UserFollowData) {
                UserFollowData data = (UserFollowData)result;
                count = data.count;
                list = UserModelConverter.followListToUsers(data.list);
                o = data;
            }
            int requestResult = 0;
            if (state == 1) {
                requestResult =  o != null ? 0 : 257;
            } else {
                requestResult = 258;
            }
            handleDataList(requestResult, list, count, tag);
        } else if (type == 6) {
            int count = 0;
            List<BaseUserData> list = null; 
            Object o = null;
            if (result != null && result instanceof UserFollowData) {
                UserFollowData data = (UserFollowData)result;
                count = data.count;
                list = UserModelConverter.followListToUsers(data.list);
                o = data;
            }
            int requestResult = 0;
            if (state == 1) {
                requestResult =  o != null ? 0 : 257;
            } else {
                requestResult = 258;
            }
            handleDataList(requestResult, list, count, tag);
        } 
    }

    /**
     * Drops responses whose tag is missing or not an Integer. Example: a tag of 2 appends through
     * handleMoreData with page index 2, while a tag of 1 replaces the list through
     * handleRefreshData.
     */
    private void handleDataList(int requestResult, List<BaseUserData> list, int count, Object tag) {
        Log.d(TAG, "handleDataList requestResult: " + requestResult + " count: " + count + " tag: " + tag);
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int page = ((Integer)tag).intValue();
        if (page > 1) {
            handleMoreData(list, new LoadInfo().setMaxCount(count).setPageIndex(page).setResultCode(requestResult), null);
        } else {
            handleRefreshData(list, new LoadInfo().setMaxCount(count).setResultCode(requestResult), null);
        }
    }
}
