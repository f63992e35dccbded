/*
 * Plain JSON holder for a topic link's text, text id, type and url, all public strings.
 */
package com.dravilix.topvideo.core.comment.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class VideoLinkTopicData implements BaseJsonData {

    public String text;
    public String textId;
    public String type;
    public String url;

}
