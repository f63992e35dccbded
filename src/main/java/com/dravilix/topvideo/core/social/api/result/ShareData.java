/*
 * Holds the share content parsed from the share request's response: the title, desc, url and img
 * strings of one instance, all printed by toString.
 */
package com.dravilix.topvideo.core.social.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class ShareData implements BaseJsonData {
    public static final String TAG = "ShareInfoData";
    public String title;
    public String desc;
    public String url;
    public String img;

    @Override
    public String toString() {
        return "ShareData{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
