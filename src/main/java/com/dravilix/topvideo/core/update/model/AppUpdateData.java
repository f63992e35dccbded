/*
 * Update-check response: update and force are int flags compared with the constants below,
 * alongside version details, a download url, a description and an md5. title keeps a fixed default
 * when the JSON omits it.
 */
package com.dravilix.topvideo.core.update.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class AppUpdateData implements BaseJsonData {
    public String title = "新版本来了";

    /**
     * Error is -1, kept apart from 0. An int field left unmapped stays 0, which reads as
     * UPDATE_FLAG_FALSE.
     */
    public static final int UPDATE_FLAG_ERROR = -1;
    public static final int UPDATE_FLAG_FALSE = 0;
    public static final int UPDATE_FLAG_TRUE = 1;

    public int update;

    public static final int FORCE_FLAG_FALSE = 0;
    public static final int FORCE_FLAG_TRUE = 1;

    public int force;
    public int version;
    public String version_name;
    public String update_url;
    public String update_info;
    public String md5;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("update:").append(update).append("\n")
                .append("force:").append(force).append("\n")
                .append("ver:").append(version).append("\n")
                .append("version_name:").append(version_name).append("\n")
                .append("update_url:").append(update_url).append("\n")
                .append("update_info:").append(update_info).append("\n")
                .append("md5:").append(md5).append("\n")
                .append("title:").append(title);
        return builder.toString();
    }
}
