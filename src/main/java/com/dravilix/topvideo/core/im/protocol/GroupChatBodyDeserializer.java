/*
 * Builds a GroupChatBody from a JSON tree by hand. Plain fields are copied over, and the chat
 * payload is parsed only once its type is known. A body without chat_type therefore never gets
 * chat_data, even if the JSON has it.
 */
package com.dravilix.topvideo.core.im.protocol;

import com.dravilix.topvideo.core.im.parser.ChatMessageParser;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Reads a GroupChatBody: chat_data is parsed by the class that chat_type names, the way
 * ChatMessageParser does it for single chats.
 */
public class GroupChatBodyDeserializer extends JsonDeserializer<GroupChatBody> {

    @Override
    public GroupChatBody deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        JsonNode node = parser.getCodec().readTree(parser);
        GroupChatBody body = new GroupChatBody();
        // When time is absent, path returns a missing node instead of null, and asLong then gives
        // 0 rather than throwing.
        body.time = node.path("time").asLong();
        body.id = textOf(node, "id");
        body.chat_room_id = textOf(node, "chat_room_id");
        body.parent_message_id = textOf(node, "parent_message_id");
        body.icon = textOf(node, "icon");
        if (node.has("chat_type")) {
            body.chat_type = ChatMsgType.formatValue(node.get("chat_type").asInt());
            if (node.has("chat_data")) {
                // chat_data is turned back into JSON text with toString, so that parseContent can
                // read it as the type that was just mapped.
                body.chat_data = ChatMessageParser.parseContent(body.chat_type, node.get("chat_data").toString());
            }
        }
        return body;
    }

    private static String textOf(JsonNode node, String field) {
        // An absent field and a JSON null both give null here, so asText never yields the string
        // "null".
        return node.hasNonNull(field) ? node.get(field).asText() : null;
    }
}
