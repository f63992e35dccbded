/*
 * Fetches the user-center data for the current user or device, and sends at most one request per
 * CACHE_VALID_MS unless the caller forces one. fetch asks isCacheExpired, then hands the request
 * to UserCenterApi with requestListener as the only response path. A success response updates the
 * logged-in profile and writes the data to an AES-encrypted file for this user. A "use cache"
 * response reads that file back instead. The result, which may be null, goes to the registered
 * callback through ThreadUtils.post.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.storage.DataFileStorage;
import com.dravilix.base.utils.storage.AesStorageEncryptor;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.constants.Gender;
import com.dravilix.topvideo.core.login.model.Profile;
import com.dravilix.topvideo.core.user.api.UserCenterApi;
import com.dravilix.topvideo.core.user.model.UserCenterData;
import com.dravilix.topvideo.utils.DeviceUtils;
import com.dravilix.topvideo.utils.ThreadUtils;

public class UserCenterPresenter {

    public static final long CACHE_VALID_MS = 10 * 60 * 1000; //缓存有效期10分钟
    public static final String TAG = "UserCenterInfoPresenter";

    /**
     * 根据userid或是deviceid生成缓存key
     */
    private static final String CACHE_KEY_FORMAT = "userCenterData%s";
    /**
     * The file name is the hashed cache key, so each account, or the device when logged out, gets
     * its own file under USER_CACHE_DIR.
     */
    private static final String FILE_PATH_FORMAT = AppPaths.USER_CACHE_DIR + "/%s.data";
    private Context context;
    private UserCenterCallback callback;

    /**
     * 最后成功请求时间
     */
    private long lastFetchTime = 0;

    /**
     * Set only by isCacheExpired when a fetch is already recorded. The listener copies it into
     * lastFetchTime on success, so the recorded time is that of the last expiry check, not of the
     * response.
     */
    private long currentTime = 0;

    public UserCenterPresenter(Context context) {
        this.context = context;
    }

    public void setCallback(UserCenterCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void refresh() {
        fetch(false);
    }

    /**
     * With ignoreCache false and the window still open, no request is made and the callback is not
     * invoked at all.
     */
    public void fetch(boolean ignoreCache) {
        if (ignoreCache || isCacheExpired()) {
            String uid = DeviceUtils.getUuid(context);
            String userId = LoginManager.getInstance(context.getApplicationContext()).getUserName();
            UserCenterApi.getUserCenterInfo(context, uid, userId, requestListener);
        }
    }

    /**
     * Never fetched (lastFetchTime 0) counts as expired. Example: lastFetchTime 1,000,000 and now
     * 1,500,000 give a gap of 500,000, which is at most 600,000, so this returns false; at now
     * 1,700,000 the gap of 700,000 makes it return true.
     */
    public boolean isCacheExpired() {
        //控制请求频率在CACHE_VALID_MS
        boolean isValid = false;
        if (lastFetchTime > 0) {
            currentTime = System.currentTimeMillis();
            isValid = (currentTime - lastFetchTime) <= CACHE_VALID_MS;
        }
        return !isValid;
    }

    private OnRequestListener requestListener = new OnRequestListener() {

        @Override
        public void onResponse(String url, int code, Object result, int responseCode) {
            final UserCenterData centerData;
            // 1: 请求成功, 3: 使用缓存
            if (code == 1 && result != null) {
                lastFetchTime = currentTime;
                centerData = (UserCenterData) result;

                //更新本地资料信息
                if (LoginManager.getInstance(context.getApplicationContext()).isLoggedIn()) {
                    // Only a non-empty avatar or nickname replaces the stored one, while sign and
                    // gender are always overwritten with the server values.
                    Profile profile = LoginManager.getInstance(context.getApplicationContext()).getUserInfo().toProfile();
                    if (!StringUtils.isEmpty(centerData.avatar)) {
                        profile.setAvatar(centerData.avatar);
                    }

                    if (!StringUtils.isEmpty(centerData.nick)) {
                        profile.setNickName(centerData.nick);
                    }

                    profile.setSign(centerData.sign);
                    profile.setGender(Gender.convertData2Gender(centerData.gender));

                    LoginManager.getInstance(context.getApplicationContext()).updateProfileSilently(profile);
                }

                // The cache file is written only on a success code, using the same encryptor and
                // key that readCache loads with.
                String file = getCacheFilePath();
                FileUtils.prepareFile(file);
                DataFileStorage.save(file, centerData, new AesStorageEncryptor(CryptConfig.secretKey1001));
            } else if (code == 3) {
                // A cache code passes on whatever readCache returns for the current key, without
                // checking it.
                centerData = readCache();
            } else {
                //do nothing，不读取缓存。
                centerData = null;
            }

            // The callback is read when the runnable runs, so clearCallback before then suppresses
            // delivery; login state is also sampled at that moment.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    boolean isLogin = LoginManager.getInstance(context.getApplicationContext()).isLoggedIn();
                    if (callback != null) {
                        callback.onUserCenterResult(isLogin, centerData);
                    }
                }
            });
        }
    };

    public UserCenterData readCache() {
        UserCenterData centerData = DataFileStorage.load(getCacheFilePath(), UserCenterData.class, new AesStorageEncryptor(CryptConfig.secretKey1001));
        return centerData;
    }

    public String getCacheFilePath() {
        String userId = LoginManager.getInstance(context).getUserName();
        // Example: user name "abc" gives the key "userCenterDataabc" before hashing; an empty user
        // name falls back to the device UUID, so logging in or out switches files.
        String key = String.format(CACHE_KEY_FORMAT, TextUtils.isEmpty(userId) ? DeviceUtils.getUuid(context) : userId);
        key = Md5Util.hashString(key);
        String file = String.format(FILE_PATH_FORMAT, key);
        Log.d(TAG, "file : " + file);
        return file;
    }
}
