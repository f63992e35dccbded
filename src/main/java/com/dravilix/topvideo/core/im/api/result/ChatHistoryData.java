/*
 * Result object that both ChatApi history requests parse their decrypted response into; list holds
 * ChatItem entries, which toString prints through each ChatItem.toString.
 */
package com.dravilix.topvideo.core.im.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class ChatHistoryData implements BaseJsonData {
    
    public static final String TAG = "ChatHistoryData";
    
    public List<ChatItem> list;

    @Override
    public String toString() {
        return "ChatHistoryData{" +
                "list=" + list +
                '}';
    }

}
