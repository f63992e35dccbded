/*
 * Result entry for one category, exposing id, icon, name, group, sort and attr as public fields.
 */
package com.dravilix.topvideo.core.video.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class CategoryItem implements BaseJsonData {

    public int id;
    public String icon;
    public String name;
    public int group;
    public int sort;
    public int attr;
    
}
