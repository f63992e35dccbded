// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served): a pushed message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String messageId;
    private final String title;
    private final String description;
    private final String content;

    MiPushMessage(String messageId, String title, String description, String content) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }
}
