/*
 * Holds one push payload as public fields, including an int sid and a nested ExpandPushInfo in
 * expand for extra detail; it has no behaviour of its own.
 */
package com.dravilix.topvideo.core.push.data;

import com.dravilix.base.utils.json.BaseJsonData;

public class PushInfo implements BaseJsonData {
    private static final String TAG = PushInfo.class.getSimpleName();

    public int way;
    public String md;

    public String title;
    public int duration;
    public String url;
    public String pic;
    public String icon;
    public String info_type;

    public int sid;
    public ExpandPushInfo expand;

}
