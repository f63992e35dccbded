/*
 * Series-shaped list entry whose constructor sets dataType to the topic value, 3.
 */
package com.dravilix.topvideo.core.video.model;

public class TopTopicModel extends TopSeriesModel {
    private static final String TAG = "TopTopicModel";

    public TopTopicModel() {
        setDataType(DATA_TYPE_TOPIC);
    }
}
