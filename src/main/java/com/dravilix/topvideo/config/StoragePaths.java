/*
 * Both folders are the same AppPaths.BAOLIAO_DIR, so burst and recorded files share one directory.
 */
package com.dravilix.topvideo.config;

/**
 * Folders of the recorder: recorded and edited burst videos go to the app's burst ("baoliao")
 * folder of {@link AppPaths}.
 */
public class StoragePaths {

    public static final String BURST_DIR = AppPaths.BAOLIAO_DIR;

    public static final String RECORD_DIR = AppPaths.BAOLIAO_DIR;
}
