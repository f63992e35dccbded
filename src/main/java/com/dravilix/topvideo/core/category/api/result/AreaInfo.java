/*
 * A minimal area value holding only its name; the empty constructor serves Jackson and the other
 * builds areas in code.
 */
package com.dravilix.topvideo.core.category.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * An area the feed can be narrowed to, shown and stored by its name.
 */
public class AreaInfo implements BaseJsonData {

    public String name;

    public AreaInfo() {
    }

    public AreaInfo(String name) {
        this.name = name;
    }
}
