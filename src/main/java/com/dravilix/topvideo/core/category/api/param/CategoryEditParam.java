/*
 * Request body for uploading selected categories: login name, unique user id and category ids.
 */
package com.dravilix.topvideo.core.category.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class CategoryEditParam implements BaseJsonData {
    /** 用户名 */
    public String user_id;

    /** 唯一的用户ID */
    public String uid;

    /** 频道ID集合 */
    public List<Integer> content;

}
