package com.dravilix.topvideo.core.im.protocol.chat;

public class ChatTextContent extends BaseChatContent {
    /**
     * Plain text chat content.
     */
    public String content;
}
