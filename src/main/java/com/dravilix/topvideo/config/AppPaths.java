/*
 * Resolves a few base directories once, when the class is first loaded, and builds every other
 * path from them by string concatenation, so moving a base moves everything derived from it. Some
 * entries are bare file names or relative paths that a caller must join to a directory, and the
 * *_FORMAT_PATH entries are String.format templates.
 */
package com.dravilix.topvideo.config;

import android.os.Environment;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.topvideo.TopVideoApplication;

public class AppPaths {

    private static final String TAG = "AppPathConfig";

    public static final String EXTERNAL_STORAGE_ROOT = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    public static final String APP_ROOT_DIR = EXTERNAL_STORAGE_ROOT + "/TopVideo";

    /**
     * Resolved from whatever TopVideoApplication.getAppContext() returns at class load, and never
     * recomputed afterwards.
     */
    public static final String CRASH_DIR = FileUtils.getDirPath(TopVideoApplication.getAppContext(), "crash");
    public static final String STORAGE_DIR = FileUtils.getDirPath(TopVideoApplication.getAppContext(), "storage");
    public static final String CACHE_DIR = FileUtils.getDirPath(TopVideoApplication.getAppContext(), "cache");

    public static final String CONFIG_INI_PATH = STORAGE_DIR + "/config.ini";

    /**
     * These six carry no directory, so each caller supplies one.
     */
    public static final String USER_CATEGORIES_FILE = "user_categories.data";
    public static final String SERVER_CATEGORIES_FILE = "server_categories.data";
    public static final String ALL_CATEGORIES_SERVER_FILE = "all_categories_server.data";
    public static final String NEW_INTEREST_SERVER_FILE = "new_interest_server.data";
    public static final String INTEREST_JSON_PATH = "Interest/interest.json";
    public static final String CATEGORY_JSON_PATH = "category/category.json";

    public static final String TOPS_DIR = STORAGE_DIR + "/tops";
    public static final String BURST_DATA_PATH = STORAGE_DIR + "/burst.data";
    /**
     * Formatting BURST_PAIR_FORMAT_PATH with "a" and "b" gives STORAGE_DIR + "/burst_a_b.data".
     */
    public static final String BURST_FORMAT_PATH = STORAGE_DIR + "/burst_%s.data";
    public static final String BURST_PAIR_FORMAT_PATH = STORAGE_DIR + "/burst_%s_%s.data";
    public static final String BURST_RECOMMEND_TOPIC_PATH = STORAGE_DIR + "/burst_ recommend_topic.data";
    public static final String BURST_TOPIC_PATH = STORAGE_DIR + "/burst_topic.data";
    public static final String MESSAGE_DIR = STORAGE_DIR + "/message";
    public static final String USER_DIR = STORAGE_DIR + "/user";
    public static final String USER_CACHE_DIR = CACHE_DIR + "/user";

    public static final String IMAGES_DIR = CACHE_DIR + "/images";
    public static final String RE_IMAGES_DIR = CACHE_DIR + "/re_images";

    public static final String TASKS_DIR = STORAGE_DIR + "/tasks";
    public static final String UPDATE_DIR = STORAGE_DIR + "/update";
    /**
     * Entries ending in a slash take a file name appended directly, as GIF_HTML_PATH does to give
     * STORAGE_DIR + "/html/gif.html"; this one sits under the shared external-storage root rather
     * than the app directories.
     */
    public static final String BAOLIAO_DIR = APP_ROOT_DIR + "/baoliao/";
    public static final String TOPIC_CACHE_DIR = CACHE_DIR + "/topic/";

    public static final String SPLASH_DIR = STORAGE_DIR + "/splash/";

    public static final String HTML_DIR = STORAGE_DIR + "/html/";

    public static final String HTML_GIF_FILE = "gif.html";
    public static final String GIF_HTML_PATH = HTML_DIR + HTML_GIF_FILE;
}
