/*
 * Result fields holding ids, a toast text and a toast type.
 */
package com.dravilix.topvideo.core.topic.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class TextMsgSendResult implements BaseJsonData{
    public int id;
    public int toast_type;
    public int subject_id;
    public String toast;
}
