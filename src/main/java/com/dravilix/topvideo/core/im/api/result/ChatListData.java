/*
 * Result object that ChatApi.requestChatList parses its decrypted response into; list holds
 * ChatItem entries, which toString prints through each item's toString.
 */
package com.dravilix.topvideo.core.im.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class ChatListData implements BaseJsonData {
    
    public static final String TAG = "ChatListData";
    
    public List<ChatItem> list;

    @Override
    public String toString() {
        return "ChatListData{" +
                "list=" + list +
                '}';
    }
}
