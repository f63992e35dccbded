package com.dravilix.topvideo.core.im.protocol;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Outgoing chat payload whose body is a preformatted string.
 */
public class SendChatMessage implements BaseJsonData {
    public String title;
    public int type;
    public String body;
}
