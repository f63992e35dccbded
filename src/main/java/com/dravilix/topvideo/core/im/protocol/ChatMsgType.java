package com.dravilix.topvideo.core.im.protocol;

import org.codehaus.jackson.annotate.JsonValue;

public enum ChatMsgType {
    TEXT(0), // 字符串
    HTML(1), // html
    IMAGE(2), // 形象图文
    ;
    private int value;
    ChatMsgType(int value) {
        this.value = value;
    }

    /**
     * Serialized as its int value, which formatValue turns back into a constant.
     */
    @JsonValue
    public int getValue() {
        return value;
    }

    public static ChatMsgType formatValue(int value) {
        switch (value) {
            case 0:
                return TEXT;
            case 1:
                return HTML;
            case 2:
                return IMAGE;
            default:
                break;
        }
        // Values outside 0 to 2 give null, so callers must handle that.
        return null;
    }
}
