// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): hands out the share controller
// for a descriptor. No platform client or network is reached: a post answers through the app's listener
// (onStart at once, onComplete on the main thread) with the code of the run's setting
// "umeng.share.code" (system property, else environment variable UMENG_SHARE_CODE; default 200 = success,
// 40000 = cancel, anything else = failure). A platform without share content or handler fails.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
    private static final int CODE_SUCCESS = 200;
    private static final int CODE_FAILED = 40002;

    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new SocialService();
            services.put(descriptor, service);
        }
        return service;
    }

    private static int configuredCode() {
        String value = System.getProperty("umeng.share.code", System.getenv("UMENG_SHARE_CODE"));
        if (value == null) {
            return CODE_SUCCESS;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return CODE_FAILED;
        }
    }

    private static class SocialService implements UMSocialService {
        private final SocializeEntity entity = new SocializeEntity();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private BaseShareContent shareContent;

        @Override
        public SocializeConfig getConfig() {
            return SocializeConfig.getSocializeConfig();
        }

        @Override
        public synchronized void setShareMedia(BaseShareContent content) {
            this.shareContent = content;
        }

        @Override
        public SocializeEntity getEntity() {
            return entity;
        }

        @Override
        public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
            final boolean ready;
            synchronized (this) {
                ready = shareContent != null && getConfig().isConfigured(platform);
                shareContent = null;
            }
            if (listener == null) {
                return;
            }
            listener.onStart();
            final int code = ready ? configuredCode() : CODE_FAILED;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, code, entity);
                }
            });
        }
    }
}
