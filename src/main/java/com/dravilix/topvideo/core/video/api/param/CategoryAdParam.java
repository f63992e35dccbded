/*
 * Request parameter carrying one int array; the constructor and accessors store and return the
 * caller's array itself, without copying.
 */
package com.dravilix.topvideo.core.video.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * 获取广告
 *
 */
public class CategoryAdParam implements BaseJsonData {

    private int[] cids;

    public CategoryAdParam(int[] cids) {
        this.cids = cids;
    }

    public int[] getCids() {
        return cids;
    }

    public void setCids(int[] cids) {
        this.cids = cids;
    }
}
