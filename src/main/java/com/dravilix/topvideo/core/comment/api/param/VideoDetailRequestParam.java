/*
 * Request fields for video details: the same md, uid and user_id trio as GetCommentParam, without
 * _id.
 */
package com.dravilix.topvideo.core.comment.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class VideoDetailRequestParam implements BaseJsonData {
    public String md;
    public String uid;
    public String user_id;
}
