/*
 * Fixed names and paths for the parser package: an asset cover page, a storage directory under
 * AppPaths.STORAGE_DIR, and the zip and parse locations inside it.
 */
package com.dravilix.topvideo.core.videoparse.flvcd;

import java.io.File;

import com.dravilix.topvideo.config.AppPaths;

public class FlvcdConstants {
    public static final String DIR_NAME = "VideoParser";
    public static final String ZIP_NAME = "flvcd.zip";
    public static final String COVER_URL = "file:///android_asset/" + DIR_NAME + "/flvcd_cover.html";
    /**
     * DIR_PATH ends with a separator, so ZIP_PATH and PARSE_PATH simply append a name to it.
     */
    public static final String DIR_PATH = AppPaths.STORAGE_DIR + File.separator + DIR_NAME + File.separator;
    public static final String ZIP_PATH = DIR_PATH + ZIP_NAME;
    public static final String PARSE_PATH = DIR_PATH + "parse";
    public static final String PARSE_ACTION = "jiexi";
    public static final String APP_INIT_NAME = "AppInit";
    public static final String APP_CALLBACK_NAME = "AppCallback";
}
