/*
 * Request body for ChatApi.requestChatUserList. The three-argument constructor stores the given
 * array references as they are. The empty constructor leaves every field null.
 */
package com.dravilix.topvideo.core.im.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class ChatUserListParam implements BaseJsonData {

    public static final String TAG = "ChatUserListParam";

    public String user_id;
    public String[] user_id_list;
    public int[] type_list;
    
    public ChatUserListParam(String userId, String[] userIdList, int[] typeList) {
        user_id = userId;
        user_id_list = userIdList;
        type_list = typeList;
    }
    
    public ChatUserListParam() {
    }

}
