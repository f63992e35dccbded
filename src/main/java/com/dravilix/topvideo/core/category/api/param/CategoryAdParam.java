package com.dravilix.topvideo.core.category.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Request body for category ads. Holds the category ids whose ads are wanted.
 */
public class CategoryAdParam implements BaseJsonData {
    private int[] cids;

    /**
     * Keeps the array passed in, so later changes to it by the caller show up in the request.
     */
    public CategoryAdParam(int[] cids) {
        this.cids = cids;
    }

    /**
     * @return the cids
     */
    public int[] getCids() {
        return cids;
    }

    /**
     * @param cids the cids to set
     */
    public void setCids(int[] cids) {
        this.cids = cids;
    }
    
}
