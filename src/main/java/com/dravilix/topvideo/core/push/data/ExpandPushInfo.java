/*
 * Holds the expanded part of a push payload as public fields, with two type string constants and a
 * toString that lists every field for logging.
 */
package com.dravilix.topvideo.core.push.data;

import com.dravilix.base.utils.json.BaseJsonData;

public class ExpandPushInfo implements BaseJsonData {
    private static final String TAG = ExpandPushInfo.class.getSimpleName();
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PIC = "pic";

    public String type;
    public String sub;
    public String title;
    public String pic;
    public String content;
    public int play_visible;
    public String summary;

    @Override
    public String toString() {
        // Unset string fields print as null, so an object with only type "pic" set logs " type:
        // pic sub: null ..." with play_visible 0.
        return " type: " + type
                + " sub: " + sub
                + " title: " + title
                + " pic: " + pic
                + " content: " + content
                + " play_visible: " + play_visible
                + " summary: " + summary;
    }
}
