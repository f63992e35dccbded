/*
 * Request body that ChatApi.requestChatList converts to POST data; it carries only user_id and
 * uid.
 */
package com.dravilix.topvideo.core.im.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class ChatListParam implements BaseJsonData {

    public static final String TAG = "ChatListParam";
    
    public String user_id;
    public String uid;

}
