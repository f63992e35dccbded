/*
 * Builds push-related permission names by appending fixed suffixes to the application package
 * name.
 */
package com.dravilix.topvideo;

/**
 * APP定义的权限
 */

public final class Permissions {

    /**
     * 推送相关权限常量
     */
    public static final class PushPermissions {
        public static final String JPUSH_MESSAGE = BuildConfig.PACKAGE_NAME + ".permission.JPUSH_MESSAGE";

        public static final String MIPUSH_RECEIVE = BuildConfig.PACKAGE_NAME + ".permission.MIPUSH_RECEIVE";
    }
}
