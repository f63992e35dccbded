/*
 * Category-list result whose constructor sets code 10002, the value ListResult's JSON type mapping
 * binds to this class.
 */
package com.dravilix.topvideo.core.category.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.category.model.Category;

import java.util.List;

public class CategoryDefaultResult extends ListResult implements BaseJsonData{

    public List<Category> list;
    
    public CategoryDefaultResult() {
        setCode(OLD_USER_NO_CATEGORY);
    }
}
