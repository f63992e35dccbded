package com.dravilix.socialshare.widget;

import com.dravilix.socialshare.ShareConfig;
import com.dravilix.socialshare.ShareContent;

/**
 * A share screen: it gives the keys and content for a platform and gets the share results
 * (platform values as in PlatformMapper).
 */
public interface ShareCallback {

    ShareConfig createShareConfig(int platformValue, boolean hasApi);

    ShareContent buildShareContent(int platformValue, ShareContent content);

    void onShareStart(int platformValue);

    void onShareResultSuccess(int platformValue);

    void onShareResultFail(int platformValue);

    void onShareResultCancel(int platformValue);

    void onShareResultUnknown(int platformValue);
}
