/*
 * Request body that ChatApi.requestChatHistory converts to POST data via
 * ApiRequestHelper.toPostData; unset String fields stay null and limit stays 0.
 */
package com.dravilix.topvideo.core.im.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class ChatHistoryParam implements BaseJsonData {

    public static final String TAG = "ChatHistoryParam";
    
    public String user_id;
    public String uid;
    public String to_user_id;
    public int limit;
    public String send_messageid;
    public String accept_messageid;

}
