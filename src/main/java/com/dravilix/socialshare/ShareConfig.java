package com.dravilix.socialshare;

import android.app.Activity;

/**
 * The keys of one share platform and the activity the share runs from, given by the share screen
 * for the platform chosen.
 */
public class ShareConfig {
    public Activity activity;
    public String appId;
    public String appKey;
    public String appSecret;
    /** the link that a QQ share opens */
    public String targetUrl;
    /** QQ handler option (its target URL) */
    public String qqOption;
}
