// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): the process-wide configuration
// that keeps the SSO handlers the app registers (addToSocialSDK / setSsoHandler) and finds them again by
// the request code an authorization result comes back with.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig instance = new SocializeConfig();

    private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new HashMap<SHARE_MEDIA, UMSsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        return instance;
    }

    /** Drops the handlers of earlier share screens; each screen registers its own again. */
    public synchronized void reset() {
        handlers.clear();
    }

    /** Whether a handler for this platform is registered. */
    public synchronized boolean isConfigured(SHARE_MEDIA media) {
        return handlers.containsKey(media);
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getTargetMedia(), handler);
    }

    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : handlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
