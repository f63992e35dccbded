// Stand-in for Mob ShareSDK (cn.sharesdk, not served). Action codes: 1 = authorize, 8 = user info, 9 = share.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
