/*
 * Fetches the logged-in user's messages page by page and keeps only the first page in an
 * AES-encrypted cache file named after that user. fetchMessages sends the request with this
 * controller as its listener. onResponse reports the list to the callback and, for page 1,
 * replaces the cache file. loadCachedMessages reads that file back on the caller's thread, using
 * whoever is logged in at the moment of the call.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.storage.DataFileStorage;
import com.dravilix.base.utils.storage.AesStorageEncryptor;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserMessageApi;
import com.dravilix.topvideo.core.user.api.result.UserMessageData;
import com.dravilix.topvideo.core.user.api.result.UserMessageResult;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;
import java.util.Map;

public class UserMessageController implements HttpResponseListener {

    private static final String TAG = "UserMessageController";
    private static final String MESSAGE_CACHE_KEY_FORMAT = "message%s";
    private static final String CACHE_PATH_FORMAT = AppPaths.MESSAGE_DIR + "/%s.data";
    private Context context;
    private UserMessageCallback callback;
    
    public UserMessageController(Context context) {
        // Holds the application context, so the controller does not keep an activity alive.
        this.context = context.getApplicationContext();
    }
    
    public void fetchMessages(int page) {
        String userName = LoginManager.getInstance(context).getUserName();
        // onResponse expects the request tag to be an Integer page number.
        UserMessageApi.loadMessages(context, userName, page, this);
    }
    
    public List<UserMessageData> loadCachedMessages() {
        // The path is worked out from the current login, so after an account switch it points to
        // the other account's file.
        return DataFileStorage.loadList(getCacheFilePath(), UserMessageData.class, new AesStorageEncryptor(CryptConfig.secretKey1001));
    }
    
    public String getCacheFilePath() {
        // Keyed by the user name, so each account on one device has its own message cache file.
        String userName = LoginManager.getInstance(context).getUserName();
        String hash = Md5Util.hashString(String.format(MESSAGE_CACHE_KEY_FORMAT, userName));
        String path = String.format(CACHE_PATH_FORMAT, hash);
        Log.d(TAG, "file : " + path);
        return path;
    }
    
    @Override
    public void onResponse(String action, int state, Object data, int errId, Request req, Map<String, String> responseHeaders) {
        String cacheFile = null;
        // The fourth parameter, named errId, selects the request kind; only 1 is handled and every
        // other value is ignored.
        switch (errId) {
            case 1:
                Log.i(TAG, "result:" + data);
                // The page read back from the tag is used both for the callback and for the cache
                // rule below.
                int page = (Integer) req.getTag();
                if (state == 1 && data != null && data instanceof UserMessageResult) {
                    UserMessageResult result = (UserMessageResult) data;
                    if (callback != null) {
                        callback.onMessagesLoaded(result.list, page, result.total_rows);
                    }
                    // only the first page is kept in the cache file
                    if (page == 1) {
                        cacheFile = getCacheFilePath();
                        // Deleting first means an empty or missing first page leaves no cache
                        // file, so loadCachedMessages then finds nothing.
                        FileUtils.deleteFile(cacheFile);
                        if (result.list != null && !result.list.isEmpty()) {
                            DataFileStorage.save(cacheFile, result.list, new AesStorageEncryptor(CryptConfig.secretKey1001));
                        }
                    }
                } else {
                    // A state other than 1, or a payload that is missing or of another class,
                    // sends the raw state to onError, even when the state is 1.
                    if (callback != null) {
                        callback.onError(state);
                    }
                }
                break;
            default:
                break;
        }
    }
    
    public void setCallback(UserMessageCallback callback) {
        // The callback may stay null; page 1 results still refresh the cache file then.
        this.callback = callback;
    }
    
    public interface UserMessageCallback {
        void onMessagesLoaded(List<UserMessageData> list, int page, int totalCount);
        void onError(int state);
    }
}
