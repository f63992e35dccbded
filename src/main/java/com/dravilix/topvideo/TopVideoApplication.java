/*
 * Application entry point that keeps a static reference to itself and runs app-wide setup when the
 * process starts. Cryptographic keys load first, then API configuration, then the init manager's
 * application-stage work.
 */
package com.dravilix.topvideo;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.init.InitManager;

public class TopVideoApplication extends MultiDexApplication {

    private static final String TAG = "TopVideoApplication";

    private static Context appContext;

    @Override
    public void onCreate() {
        Log.d(TAG, "TopVideoApplication onCreate this: " + this);
        super.onCreate();

        // Assigned before the setup calls, so code they reach can already use getAppContext;
        // before onCreate runs, it returns null.
        appContext = this;

        CryptConfig.loadCryptKeys(getApplicationContext());
        ApiConfig.init(getApplicationContext());

        InitManager.initAtApplicationCreate(this);
        Log.d(TAG, "TopVideoApplication onCreate finish this: " + this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d(TAG, "attachBaseContext begin this: " + this);
        // Multidex installation happens inside this super call, so nothing here may touch classes
        // from secondary dex files before it returns.
        super.attachBaseContext(base);
        Log.d(TAG, "attachBaseContext finish this: " + this);
    }
}
