/*
 * Group chat message body adding time, id, room id and an optional quoted parent message id to
 * ChatBody. Reading JSON goes through GroupChatBodyDeserializer, and toString returns the object's
 * JSON form via JacksonUtils.
 */
package com.dravilix.topvideo.core.im.protocol;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.dravilix.base.utils.json.JacksonUtils;

@JsonDeserialize(using = GroupChatBodyDeserializer.class)
public class GroupChatBody extends ChatBody {

    public long time;
    public String id;
    public String chat_room_id;
    public String parent_message_id;        // 当采用引用回复才会有这个字段

    @Override
    public String toString() {
        return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
    }
}
