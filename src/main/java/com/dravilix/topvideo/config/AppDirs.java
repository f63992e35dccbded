package com.dravilix.topvideo.config;

/**
 * Folders of the app's own files beyond {@link AppPaths}.
 */
public class AppDirs {

    /**
     * Log files (play failure reports ...), next to the crash logs.
     */
    public static final String LOG_DIR = AppPaths.STORAGE_DIR + "/log";
}
