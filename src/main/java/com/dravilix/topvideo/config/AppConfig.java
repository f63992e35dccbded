/*
 * DEBUG copies BuildConfig.DEBUG, so it is true only in debug builds.
 */
package com.dravilix.topvideo.config;

import com.dravilix.topvideo.BuildConfig;

/**
 * Build switches read by the app code.
 */
public class AppConfig {

    public static final boolean DEBUG = BuildConfig.DEBUG;
}
