/*
 * Feed row with data_type 1 whose detail is the burst video; the constructor sets dataType to
 * match.
 */
package com.dravilix.topvideo.core.burst.model;

public class BurstVideoModel extends BurstModel {
    public BurstVideoDetail detail;

    public BurstVideoModel() {
        dataType = DATA_TYPE_VIDEO;
    }

    @Override
    public String toString() {
        return super.toString() + "BurstVideoModel{detail=" + detail + '}';
    }
}
