/*
 * Feed row with data_type 2 whose detail is the recommended topic card; the constructor fixes
 * dataType to match.
 */
package com.dravilix.topvideo.core.burst.model;

public class BurstRecommendContentModel extends BurstModel {
    public BurstRecommendContentDetail detail;

    public BurstRecommendContentModel() {
        dataType = DATA_TYPE_RECOMMEND_CONTENT;
    }

    @Override
    public String toString() {
        return super.toString() + "BurstRecommendContentModel{detail=" + detail + '}';
    }
}
