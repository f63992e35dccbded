/*
 * Names the three send states of a chat message and gives each the int that storage keeps for it.
 */
package com.dravilix.topvideo.core.im.data;

/**
 * 消息发送状态。The stored value is also the ordinal, so storage can read it back through
 * values(); received messages keep the default 0.
 */
public enum SendStatus {
    SEND_SUCCESS(0), SENDING(1), SEND_FAILD(2);

    private final int value;

    SendStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
