/*
 * Interest-list result whose constructor sets code 10003, matching the JSON type name ListResult
 * binds to this class.
 */
package com.dravilix.topvideo.core.category.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.category.model.Interest;

import java.util.List;

public class InterestResult extends ListResult implements BaseJsonData {
    
    public List<Interest> list;

    public InterestResult() {
        setCode(NEW_USER_WITH_INTEREST);
    }
}
