/*
 * Request body for fetching interests; it carries only the uid.
 */
package com.dravilix.topvideo.core.category.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class GetInterestParam implements BaseJsonData{
    /** user‘s id */
    public String uid;
}
