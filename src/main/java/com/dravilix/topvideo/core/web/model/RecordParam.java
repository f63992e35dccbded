/*
 * Carries a web page's request to open the recorder as JSON. getBurstTopic turns the page's topic
 * into the form the recorder takes.
 */
package com.dravilix.topvideo.core.web.model;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.burst.BurstConverter;
import com.dravilix.topvideo.core.burst.api.result.BurstTopicItem;
import com.dravilix.topvideo.core.topic.TopicUtils;
import com.dravilix.topvideo.core.topic.model.TopicModel;

/**
 * A web page's request to open the recorder: who asks (caller; 3 = a web activity, which gets
 * web_url back), the statistics source and the topic the recording is for.
 */
public class RecordParam implements BaseJsonData {
    public int caller;
    public String web_url;
    public String stat_src;
    public BurstTopicItem topic;

    /**
     * The topic as the recorder takes it (its "topic_model" extra is a TopicModel), null when the
     * page names none.
     */
    public TopicModel getBurstTopic() {
        // The topic goes through two conversions: BurstConverter turns the page's BurstTopicItem
        // into one topic model, then TopicUtils turns that into the TopicModel the recorder takes.
        return TopicUtils.toTopicModel(BurstConverter.toTopicModel(topic));
    }
}
