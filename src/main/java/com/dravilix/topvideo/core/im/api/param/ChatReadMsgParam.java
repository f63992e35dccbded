/*
 * Request body for ChatApi.requestChatReadMsg: the two ids plus a list of ChatUserData entries,
 * each pairing a user_id with an int type.
 */
package com.dravilix.topvideo.core.im.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class ChatReadMsgParam implements BaseJsonData {

    public String user_id;
    public String uid;
    public List<ChatUserData> data;
    
    public static class ChatUserData implements BaseJsonData {
        
        public String user_id;
        public int type;
        
    }

}
