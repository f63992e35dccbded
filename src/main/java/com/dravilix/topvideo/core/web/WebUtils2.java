/*
 * Produces encrypted strings for web pages. The first is a JSON summary of device uuid, logged-in
 * user name, app version, channel and SDK level. The second is a digest of a file's contents, and
 * the third is arbitrary text. All three go through EncryptUtils with the same CryptConfig key, so
 * whatever reads them must use that key.
 */
package com.dravilix.topvideo.core.web;

import android.content.Context;
import android.os.Build;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.web.model.UserInfo;
import com.dravilix.topvideo.utils.ChannelUtils;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.io.File;
import java.io.IOException;

public class WebUtils2 {

    public static final String TAG = "WebJsUtils";

    public static String getEncryptedUserInfo(Context context) {
        // The device uuid and the login user name fill separate fields, uid and user_id.
        String uid = DeviceUtils.getUuid(context);
        String userId = LoginManager.getInstance(context).getUserName();
        UserInfo userInfo = new UserInfo();
        userInfo.uid = uid;
        userInfo.user_id = userId;
        userInfo.ver = DisplayUtils.getVersionName(context);
        userInfo.channel = ChannelUtils.getChannel(context);
        // Stored as text, for example "28" for SDK level 28.
        userInfo.sys_ver = String.valueOf(Build.VERSION.SDK_INT);
        // Serializes the filled UserInfo with the shared Jackson instance before encryption.
        final String userInfoStr = JacksonUtils.shareJacksonUtils().parseObj2Json(userInfo);
        Log.d(TAG, "userInfoStr userInfoStr=" + userInfoStr);
        return EncryptUtils.encrypt(userInfoStr, CryptConfig.secretKey1002);
    }

    public static String encryptFileContent(String filePath) {
        String fileContent = "";
        File file = new File(filePath);
        try {
            // The file's digest, not its raw bytes, is what gets encrypted.
            fileContent = Md5Util.digestFile(file);
        } catch (IOException e) {
            // If reading fails, fileContent keeps its initial empty value, and that value is
            // encrypted, so callers get a string instead of an exception.
            e.printStackTrace();
        }
        return EncryptUtils.encrypt(fileContent, CryptConfig.secretKey1002);
    }

    public static String encryptText(String str) {
        // Null input is converted to empty text first, so encrypt always receives a non-null
        // string.
        return EncryptUtils.encrypt(StringUtils.nullToEmpty(str), CryptConfig.secretKey1002);
    }

}
