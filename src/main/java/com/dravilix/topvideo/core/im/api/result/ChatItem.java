/*
 * Holds one chat message as found in the list of ChatListData and ChatHistoryData: the type,
 * message id, sender and receiver ids, creation time and an int read flag. STATUS_UNREAD (0) and
 * STATUS_READ (1) name the two read values.
 */
package com.dravilix.topvideo.core.im.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.base.utils.json.JsonStringDeserializer;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class ChatItem implements BaseJsonData {

    public static final String TAG = "MsgHistoryItem";

    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;

    public int type;
    /**
     * Jackson fills this field through JsonStringDeserializer instead of its default String
     * handling.
     */
    @JsonDeserialize(using = JsonStringDeserializer.class)
    public String chat;
    public String messageid;
    public String accept_userid;
    public String send_userid;
    public long create_time;
    public int read;

    @Override
    public String toString() {
        return "ChatItem{" +
                "type=" + type +
                ", chat='" + chat + '\'' +
                ", messageid='" + messageid + '\'' +
                ", accept_userid='" + accept_userid + '\'' +
                ", send_userid='" + send_userid + '\'' +
                ", create_time=" + create_time + '\'' +
                ", read=" + read +
                '}';
    }

}
