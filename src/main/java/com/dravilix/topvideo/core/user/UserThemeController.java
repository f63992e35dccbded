package com.dravilix.topvideo.core.user;

import android.content.Context;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.storage.DataFileStorage;
import com.dravilix.base.utils.storage.AesStorageEncryptor;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserCollectApi2;
import com.dravilix.topvideo.core.user.api.result.UserThemeMsgItem;
import com.dravilix.topvideo.core.user.notice.MessageStateManager;
import com.dravilix.topvideo.utils.DeviceUtils;
import com.dravilix.topvideo.utils.ThreadUtils;

import java.util.List;
import java.util.Map;

public class UserThemeController implements HttpResponseListener {
    private final static String TAG = "UserThemeController";
    private final static String CACHE_KEY_FORMAT = "theme_message%s";
    private final static String CACHE_FILE_FORMAT = AppPaths.MESSAGE_DIR
            + "/%s.data";

    private Context context;

    public UserThemeController(Context context) {
	this.context = context.getApplicationContext();
    }

    private List<UserThemeMsgItem> themeMessages;

    public interface ThemeListener {
	void onThemesLoaded(List<UserThemeMsgItem> messages);
    }

    private ThemeListener groupListener;

    public void loadMessages() {// 加载缓存的
	Log.i(TAG, "loadThemeMessage");
	themeMessages = DataFileStorage.loadList(
		getCacheFile(), UserThemeMsgItem.class, new AesStorageEncryptor(
			CryptConfig.secretKey1001));
	if (NetworkUtils.isNetworkAvailable(context)) {
            if (themeMessages != null && !themeMessages.isEmpty()) {
                applyThemes(themeMessages);
            }
	    Log.i(TAG, "loadThemeMessage from network.");
	    String userId = LoginManager.getInstance(context).getUserName();
	    Log.i(TAG, "loadThemeMessage from network.");
	    UserCollectApi2.getCollectList(context, userId, this);
	} else {
	    applyThemes(themeMessages);
	}
    }

    private String getCacheFile() {
	String key = String.format(CACHE_KEY_FORMAT,
		DeviceUtils.getUuid(context));
	key = Md5Util.hashString(key);
	String file = String.format(CACHE_FILE_FORMAT, key);
	Log.d(TAG, "file : " + file);
	return file;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(String requestUrl, int state, Object result, int type,
	    Request request, Map<String, String> headerMap) {
	Log.d(TAG, "state : " + state + ", result : " + result);
	if (state == 1 && result != null && (result instanceof List)) {
	    List<UserThemeMsgItem> themeList = (List<UserThemeMsgItem>) result;
	    applyThemes(themeList);
	    String file = getCacheFile();
	    FileUtils.deleteFile(file);
	    if (themeList != null && !themeList.isEmpty()) {
		DataFileStorage.save(file, themeList, new AesStorageEncryptor(
		        CryptConfig.secretKey1001));
	    }
	} else {
	    themeMessages = DataFileStorage.loadList(
		    getCacheFile(), UserThemeMsgItem.class, new AesStorageEncryptor(
			    CryptConfig.secretKey1001));
	    applyThemes(themeMessages);
	}
    }

    private void applyThemes(final List<UserThemeMsgItem> themeList) {
        final List<UserThemeMsgItem> messages = themeMessages = themeList;
        if (messages != null) {
            for (UserThemeMsgItem message : messages) {
                int type = message.type;
                String key = String.valueOf(type);
                int count = 0;
                try {
                    MessageStateManager.getInstance(context).watchPushType(type,
                            "user_messages");
                    count = MessageStateManager.getInstance(context).getUnreadSum(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.unreadNum = count;
            }
        }
        if (groupListener != null) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    groupListener.onThemesLoaded(themeMessages);                  
                }
            });
        }
    }

    public void setListener(ThemeListener listener) {
	this.groupListener = listener;
    }
}
