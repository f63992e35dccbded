package com.dravilix.topvideo.core.im.protocol.chat;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.base.utils.json.JacksonUtils;

/**
 * Base for chat content types; toString returns the Jackson JSON form of the subclass fields.
 */
public class BaseChatContent implements BaseJsonData {
    @Override
    public String toString() {
        return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
    }
}
