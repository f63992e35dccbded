// Stand-in for JCore's cn.jiguang.core.service.ServiceManager (JPush core SDK, not served). No push service
// process runs beside the app here, so the remote store is never available and PrefsProxy stays local.
package cn.jiguang.core.service;

import android.content.Context;

public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();

    public static ServiceManager getInstance() {
        return instance;
    }

    public boolean isRemoteAvailable(Context context) {
        return false;
    }
}
