package com.dravilix.socialshare;

import android.content.Context;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Holds the one share controller of the app.
 */
public class ShareManager {
    private static final String DESCRIPTOR = "com.umeng.share";

    private static ShareManager instance;

    private UMSocialService controller;

    private ShareManager(Context context) {
        controller = UMServiceFactory.getUMSocialService(DESCRIPTOR);
    }

    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context.getApplicationContext());
        }
        return instance;
    }

    public UMSocialService getController() {
        return controller;
    }
}
