/*
 * User object read from a TopVideoDetail's uinfo key. Its public fields carry the reply's own
 * snake_case names, so they bind without annotations and toString shows them under those names.
 */
package com.dravilix.topvideo.core.video.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopVideoUserInfo implements BaseJsonData {
    public static final String TAG = "TopVideoUserInfo";
    public String user_id;
    public String nick;
    public String avatar;
    public int group;
    public int follow_byme;

    @Override
    public String toString() {
        return "TopVideoUserInfo{" +
                "user_id='" + user_id + '\'' +
                ", nick='" + nick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", group=" + group +
                ", follow_byme=" + follow_byme +
                '}';
    }
}
