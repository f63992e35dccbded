/*
 * Holds chat content of an unsupported kind as raw JSON text; ToStringSerializer writes it through
 * toString, which returns jsonValue unchanged, as a string value.
 */
package com.dravilix.topvideo.core.im.protocol.chat;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

@JsonSerialize(using = ToStringSerializer.class)
public class ChatUnSupportContent extends BaseChatContent {

    public String jsonValue;

    @Override
    public String toString() {
        return jsonValue;
    }

}
