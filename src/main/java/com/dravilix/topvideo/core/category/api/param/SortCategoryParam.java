/*
 * Request body for reordering interests: the uid plus interest ids in order.
 */
package com.dravilix.topvideo.core.category.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class SortCategoryParam implements BaseJsonData{
    /**user's id*/
    public String uid;
    /**interest's id*/
    public List<Integer> iids;
}
