/*
 * Series-shaped list entry whose constructor sets dataType to the category value, 4, instead of
 * the series value.
 */
package com.dravilix.topvideo.core.video.model;

public class TopCategoryModel extends TopSeriesModel {
    private static final String TAG = "TopChannelModel";

    public TopCategoryModel() {
        setDataType(DATA_TYPE_CATEGORY);
    }
}
