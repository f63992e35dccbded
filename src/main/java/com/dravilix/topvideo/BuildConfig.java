package com.dravilix.topvideo;

/**
 * 基本配置信息
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.dravilix.topvideo";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "abd";
    public static final int VERSION_CODE = 506;
    public static final String VERSION_NAME = "3.8.16";
    public static final boolean LOG_ENABLED = false;
    public static final boolean STAT_ENABLED = false;
}
