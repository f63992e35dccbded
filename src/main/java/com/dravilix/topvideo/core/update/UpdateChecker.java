/*
 * Asks the server whether a newer app version exists and hands the parsed answer to an
 * UpdateCheckCallback. The instance form stores a context and a callback and always checks with
 * isMust set to false. The static form can be called directly with its own arguments. The stored
 * new-version flag is set to false before every request is sent.
 */
package com.dravilix.topvideo.core.update;

import android.content.Context;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.update.api.UpdateNetApi;
import com.dravilix.topvideo.core.update.model.TopvUpdateData;
import com.dravilix.topvideo.utils.ChannelUtils;
import com.dravilix.topvideo.utils.DeviceUtils;

public class UpdateChecker
{
    private static final String TAG = "TopvUpdateChecker";
    private Context context;
    private UpdateCheckCallback callback = null;

    public UpdateChecker(Context context)
    {
        this.context = context;
    }

    public void setCallback(UpdateCheckCallback callback)
    {
        this.callback = callback;
    }

    public void check()
    {
        checkUpdate(context, false, callback);
    }

    /**
     * 请求服务器检查新版本，结果通过callback返回，失败时返回null
     */
    public static void checkUpdate(final Context context, final boolean isMust, final UpdateCheckCallback callback)
    {
        // The request carries the app type, the channel name, the device UUID and the logged-in
        // user name.
        int appType = DisplayUtils.getAppType(context);
        final String channelName = ChannelUtils.getChannel(context);
        SettingHelper.setHasNewVersion(context, false);
        String userName = LoginManager.getInstance(context).getUserName();
        UpdateNetApi.checkUpdate(context, appType, channelName, DeviceUtils.getUuid(context), userName, new OnRequestListener() {

            @Override
            public void onResponse(String url, int responseCode, Object missionData, int requestCode)
            {
                Log.d(TAG,"checkUpdate----url: " + url +
                        " state:" + responseCode + " result:" + missionData);
                // With no callback set, the response is only logged.
                if (callback != null)
                {
                    TopvUpdateData topvUpdateData = null;
                    // Only responseCode 1 with non-null data counts as an answer. The data is cast
                    // to TopvUpdateData, so the request layer must deliver that type with code 1.
                    if (responseCode == 1 && missionData != null)
                    {
                        topvUpdateData = (TopvUpdateData) missionData;
                    }
                    callback.onUpdateChecked(topvUpdateData);
                }
            }
        });
    }

    public interface UpdateCheckCallback
    {
        public void onUpdateChecked(TopvUpdateData data);
    }
}
