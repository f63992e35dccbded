/*
 * Loads a user's home page, made of a profile record and a paged list of that user's videos, and
 * keeps both in AES-encrypted files on disk. Video paging runs through the base controller's
 * hooks: requestData, requestRefreshData and requestPage all go through requestVideoPage, which
 * sends the page number as the request tag, and onResponse reads that tag back to choose between
 * refresh and append. The profile is a separate request guarded by the loadingInfo flag. The flag
 * is cleared when a type 1 response is handled. Cache file names are MD5 hashes of a key built
 * from the viewed user id and whether it matches the logged-in user, so setUserId must come before
 * any load or cache call. Profile results reach the callback through notifyUserInfo, which posts
 * them to the inherited handler.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.CommonThreadPool;
import com.dravilix.base.utils.storage.DataFileStorage;
import com.dravilix.base.utils.storage.AbsStorageEncryptor;
import com.dravilix.base.utils.storage.AesStorageEncryptor;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.data.BaseDataController;
import com.dravilix.topvideo.core.data.DataLoadListener;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserHomePageApi;
import com.dravilix.topvideo.core.user.api.param.UserHomePageInfoParam;
import com.dravilix.topvideo.core.user.api.param.UserHomePageVideoParam;
import com.dravilix.topvideo.core.user.api.result.UserHomePageInfoData;
import com.dravilix.topvideo.core.user.api.result.UserHomePageVideoData;
import com.dravilix.topvideo.core.user.model.UserHomePageVideo;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;
import java.util.Map;

public class UserHomePagePresenter extends BaseDataController<UserHomePageVideo> implements HttpResponseListener {

	private static final String TAG = "UserHomePagePresenter";
    /**
     * Both key formats take the viewed user id and a 0/1 self flag; their different prefixes keep
     * the video cache and the profile cache of one user in separate files.
     */
    private static final String VIDEO_CACHE_KEY_FORMAT = "Video%s%d";
    private static final String INFO_CACHE_KEY_FORMAT = "Info%s%d";
	private static final int PAGE_SIZE = 10;
    private static final String CACHE_PATH_FORMAT = AppPaths.USER_CACHE_DIR + "/%s.data";

    private Context context;
    private String userId;
    private UserHomePageCallback callback;
    
    private UserInfoData userInfo;
    /**
     * Set while a profile request is outstanding, so a loadUserInfo call made before the type 1
     * response is handled sends nothing.
     */
    private volatile boolean loadingInfo = false;
    
    public UserHomePagePresenter(Context context) {
    	this.context = context;
    }
    
    /**
     * Registered twice: with the base controller as its list listener, and locally so that profile
     * results can reach onUserInfoLoaded.
     */
    public void setCallback(UserHomePageCallback callback) {
        super.setListener(callback);
        this.callback = callback;
    }
    
    public void setUserId(String id) {
        this.userId = id;
    }
    
    private String getCurrentUserId() {
    	return LoginManager.getInstance(context).getUserName();
    }
    
    /**
     * Sends the viewed user id, the device id from DeviceUtils and the logged-in user name; the
     * answer is handled by onResponse under type 1.
     */
    public void loadUserInfo() {
        Log.d(TAG, "loadUserInfo mLoadingInfo: " + loadingInfo);
        if (!loadingInfo) {
            loadingInfo = true;
            UserHomePageInfoParam param = new UserHomePageInfoParam();
            param.user_id = userId;
            param.my_uid = DeviceUtils.getUuid(context);
            param.my_user_id = getCurrentUserId();
            UserHomePageApi.getHomePageInfo(context, param, this);
        }
    }
    
    @Override
    public void loadCacheData() {
        // The base call covers the video list cache; this override adds the profile cache, read on
        // a pool thread and handed to notifyUserInfo. Nothing is read when no user id is set,
        // because the path is then null.
        super.loadCacheData();
        final String cacheInfoPath = getCacheDataPath(INFO_CACHE_KEY_FORMAT);
        Log.d(TAG, "loadCacheData mLoadUserId: " + userId + " cacheInfoPath: " + cacheInfoPath);
        if (!StringUtils.isEmpty(cacheInfoPath)) {
            CommonThreadPool.execute(new Runnable() {
                
                @Override
                public void run() {
                    userInfo = DataFileStorage.load(cacheInfoPath, UserInfoData.class, new AesStorageEncryptor(CryptConfig.secretKey1001));
                    notifyUserInfo(userInfo);
                }
            });
        }
    }
    
    @Override
    public void saveCacheData() {
        // The pool task saves whatever userInfo holds when it runs, not its value at the time
        // saveCacheData was called.
        super.saveCacheData();
        final String cacheInfoPath = getCacheDataPath(INFO_CACHE_KEY_FORMAT);
        Log.d(TAG, "saveCacheData mLoadUserId: " + userId + " cacheInfoPath: " + cacheInfoPath);
        if (!StringUtils.isEmpty(cacheInfoPath)) {
            CommonThreadPool.execute(new Runnable() {
                
                @Override
                public void run() {
                    DataFileStorage.save(cacheInfoPath, userInfo, new AesStorageEncryptor(CryptConfig.secretKey1001));
                }
            });
        }
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }
    
    /**
     * Example: viewing "abc" while logged in as "abc" with the info format gives the key
     * "Infoabc1", and "Infoabc0" when logged in as someone else; the key's MD5 hash becomes the
     * file name in the user cache directory. Returns null when userId is null or empty.
     */
    public String getCacheDataPath(String format) {
        String currUserId = getCurrentUserId();
        Log.d(TAG, "getCacheDataPath currUserId;" + currUserId + " mLoadUserId: " + userId);
        if (StringUtils.isEmpty(userId)) {
            return null;
        } else {
            // the file name depends on the loaded user and on whether it is the logged-in user
            int isSelf = userId.equals(currUserId) ? 1 : 0;
            String hash = Md5Util.hashString(String.format(format, userId, isSelf)); 
            return String.format(CACHE_PATH_FORMAT, hash);   
        }
    }

    @Override
    protected String getCachePath() {
        return getCacheDataPath(VIDEO_CACHE_KEY_FORMAT);
    }

    @Override
    protected Class<UserHomePageVideo> getDataClass() {
        return UserHomePageVideo.class;
    }

    @Override
    protected Object getExtraObject() {
        return null;
    }

    @Override
    protected AbsStorageEncryptor getCacheSerializer() {
        // Uses the same encryptor settings as the profile cache, so both files are read and
        // written with one key.
        return new AesStorageEncryptor(CryptConfig.secretKey1001);
    }

    @Override
    protected void requestData() {
        // The first load and a refresh both ask for page 1, which handleVideoListResult treats as
        // a refresh.
        requestVideoPage(1);
    }

    @Override
    protected void requestRefreshData() {
        requestVideoPage(1);
    }

    @Override
    protected void requestPage(int pageIndex) {
        requestVideoPage(pageIndex);
    }
    
    private void requestVideoPage(int pageIndex) {
        Log.d(TAG, "requestData pageIndex: " + pageIndex);
        UserHomePageVideoParam param = new UserHomePageVideoParam();
        param.user_id = userId;
        param.my_uid = DeviceUtils.getUuid(context);
        param.my_user_id = getCurrentUserId();
        param.p = pageIndex;
        param.ps = PAGE_SIZE;
        // The page number is the request tag; handleVideoListResult reads it back and drops any
        // response whose tag is missing or not an Integer.
        UserHomePageApi.getHomePageVideos(context, param, this, Integer.valueOf(pageIndex));
    }
    
    private void notifyUserInfo(final UserInfoData info) {
        // Does nothing once release has cleared the callback or when there is no handler;
        // otherwise onUserInfoLoaded runs on the handler's thread.
        if (callback != null && handler != null) {
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    callback.onUserInfoLoaded(info);
                }
            });
        }
    }
    
    private void handleUserInfoResult(int state, Object result) {
        Log.d(TAG, "handleUserInfo state: " + state + " result: " + result);
        if (result != null && result instanceof UserHomePageInfoData) {
            UserHomePageInfoData info = (UserHomePageInfoData)result;
            userInfo = UserModelConverter.userInfoFromHomePage(info);
            notifyUserInfo(userInfo);
        } else {
            // Any failure, whatever the state, clears the profile and reports null, so
            // onUserInfoLoaded must accept a null argument.
            userInfo = null;
            notifyUserInfo((UserInfoData) null);
        }
        // Lets the next loadUserInfo call send a request again.
        loadingInfo = false;
    }

    @Override
    public void onResponse(String url, int state, Object result, int type, Request request, Map<String, String> header) {
        Log.d(TAG, "onResponse state: " + state + " result:" + result + " type: " + type);
        // The response type tells which request answered: 2 is the video list and 1 is the
        // profile; other types are ignored.
        if (type == 2) {
            Object tag = request != null ? request.getTag() : null;
            
            int count = 0;
            List<UserHomePageVideo> list = null;
            UserHomePageVideoData data = null;
            if (result != null && result instanceof UserHomePageVideoData) {
                data = (UserHomePageVideoData) result;
                count = data.count;
                list = data.list;
            }
            // Result code: 0 when state is 1 and a UserHomePageVideoData came back, 257 when state
            // is 1 but the payload is missing or of another class, 258 for any other state; count
            // and list stay 0 and null for both error codes.
            int requestResult = 0;
            if (state == 1) {
                requestResult =  data != null ? 0 : 257;
            } else {
                requestResult = 258;
            }
            handleVideoListResult(requestResult, count, list, tag);
        } else if (type == 1) {
            handleUserInfoResult(state, result);
        }
    }
    
    private void handleVideoListResult(int requestResult, int count, List<UserHomePageVideo> list, Object tag) {
        Log.d(TAG, "handleDataList requestResult: " + requestResult + " count: " + count + " list: " + list + " tag: " + tag);
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int page = ((Integer)tag).intValue();
        // Example: a tag of 3 appends through handleMoreData with page index 3, while a tag of 1
        // replaces the list through handleRefreshData, where no page index is set.
        if (page > 1) {
            handleMoreData(list, new LoadInfo().setMaxCount(count).setPageIndex(page).setResultCode(requestResult), null);
        } else {
            handleRefreshData(list, new LoadInfo().setMaxCount(count).setResultCode(requestResult), null);
        }
    }
    
    /**
     * Adds the profile notification to the events of the list listener.
     */
    public interface UserHomePageCallback<UserHomePageVideo> extends DataLoadListener<UserHomePageVideo> {
        public void onUserInfoLoaded(UserInfoData info);
    }
    
    @Override
    public void release() {
        super.release();
        // After release, notifyUserInfo posts nothing.
        callback = null;
    }
}
