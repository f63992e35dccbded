/*
 * Category-list result whose constructor sets code 10001, so its code matches the JSON type name
 * ListResult maps here.
 */
package com.dravilix.topvideo.core.category.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.category.model.Category;

import java.util.List;

public class CategoryResult extends ListResult implements BaseJsonData{
    
    public List<Category> list;

    public CategoryResult() {
        setCode(OLD_USER_WITH_CATEGORY);
    }
}
