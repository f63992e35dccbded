package com.dravilix.topvideo.core.im.protocol;

import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.im.protocol.chat.BaseChatContent;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ChatBody extends BaseBody {
    public ChatMsgType chat_type;
    public BaseChatContent chat_data;
    @JsonIgnore
    public String icon;

    @Override
    public String toString() {
        // Renders as the Jackson JSON form; icon is left out because it is ignored by Jackson.
        return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
    }
}
