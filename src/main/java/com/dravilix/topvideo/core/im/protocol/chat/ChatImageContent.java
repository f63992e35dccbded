package com.dravilix.topvideo.core.im.protocol.chat;

/**
 * Chat Image Content
 */

public class ChatImageContent extends BaseChatContent {
    /**
     * Image content together with its pixel dimensions.
     */
    public String content;
    public int width;
    public int height;
}
