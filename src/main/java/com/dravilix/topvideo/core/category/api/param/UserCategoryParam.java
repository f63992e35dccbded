package com.dravilix.topvideo.core.category.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Body for the subscribed and recommended category requests.
 */
public class UserCategoryParam implements BaseJsonData{
    
    /**Unique uid*/
    public String uid;
    
    /**User ID, used for login.*/
    public String user_id;
}
