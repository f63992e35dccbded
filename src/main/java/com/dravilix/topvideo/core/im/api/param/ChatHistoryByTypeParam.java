/*
 * Request body that ChatApi.requestChatHistoryByType turns into POST data via
 * ApiRequestHelper.toPostData; fields are public and set directly.
 */
package com.dravilix.topvideo.core.im.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class ChatHistoryByTypeParam implements BaseJsonData {

    public static final String TAG = "ChatHistoryParam";
    
    public String user_id;
    public String uid;
    public int type;
    public int limit;
    public long create_time;

}
