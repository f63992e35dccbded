/*
 * String names for the download task categories, also gathered in one array for iteration.
 */
package com.dravilix.base.utils.downloadmanager;

public class DownloadTaskTypes {
    // 应用下载
    public static final String APP_TASK_TYPE = "app_download_task";
    // 文件(下载中心)下载
    public static final String FILE_TASK_TYPE = "file_download_task";
    // 广告游戏下载
    public static final String AD_GAME_TASK_TYPE = "ad_game_task";
    // U盘下载
    public static final String UDISK_TASK_TYPE = "udisk_download_task";
    // WiFi下载
    public static final String WIFI_TASK_TYPE = "wifi_download_task";

    /**
     * Must equal the length of ALL_TASK_TYPES, which holds the five constants above; change both
     * together.
     */
    public static final int TASK_TYPE_COUNT = 5;

    /**
     * The order here decides the order in which any loop over the types visits them.
     */
    public static final String[] ALL_TASK_TYPES = new String[]{
        DownloadTaskTypes.APP_TASK_TYPE,
        DownloadTaskTypes.FILE_TASK_TYPE,
        DownloadTaskTypes.AD_GAME_TASK_TYPE,
        DownloadTaskTypes.UDISK_TASK_TYPE,
        DownloadTaskTypes.WIFI_TASK_TYPE
    };
}
