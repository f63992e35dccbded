package com.dravilix.topvideo.core.im.protocol;

/**
 * Holds a raw string body; toString returns it unchanged, possibly null.
 */
public class ChatNullBody extends ChatBody {
    public String body;

    @Override
    public String toString() {
        return body;
    }
}
