/*
 * One user in a recommended users card, filled by Jackson from JSON keys spelled as the fields;
 * group decides the avatar overlay.
 */
package com.dravilix.topvideo.core.burst.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class BurstRecommendUser implements BaseJsonData {
    public String user_id;
    public String username;
    public String photo;
    /**
     * 1 marks a certified (PGC) user, shown with an overlay on the avatar.
     */
    public int group;
    public String url;

    @Override
    public String toString() {
        return "BurstRecommendUser{user_id='" + user_id + "', username='" + username + "'}";
    }
}
