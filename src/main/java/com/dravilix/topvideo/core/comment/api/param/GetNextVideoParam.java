/*
 * Bundles the four string fields of a next-video request; the constructor takes them in the order
 * md, user_id, uid, author_user_id.
 */
package com.dravilix.topvideo.core.comment.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class GetNextVideoParam implements BaseJsonData {

    public String md;
    public String user_id;
    public String uid;
    public String author_user_id;

    public GetNextVideoParam(String md, String user_id, String uid, String author_user_id) {
        this.md = md;
        this.user_id = user_id;
        this.uid = uid;
        this.author_user_id = author_user_id;
    }
}
