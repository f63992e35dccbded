/*
 * Feed row with data_type 3 whose detail holds the recommended users card; the constructor sets
 * dataType to match.
 */
package com.dravilix.topvideo.core.burst.model;

public class BurstRecommendUsersModel extends BurstModel {
    public BurstRecommendUsersDetail detail;

    public BurstRecommendUsersModel() {
        dataType = DATA_TYPE_RECOMMEND_USERS;
    }

    @Override
    public String toString() {
        return super.toString() + "BurstRecommendUsersModel{detail=" + detail + '}';
    }
}
