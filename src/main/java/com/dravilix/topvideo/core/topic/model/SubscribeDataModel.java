/*
 * Plain data holder pairing a SubscribeTopInfo top bar with a list of Category children; toString
 * prints both for logging.
 */
package com.dravilix.topvideo.core.topic.model;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.topic.api.result.SubscribeTopInfo;

import java.util.List;

public class SubscribeDataModel implements BaseJsonData {

    public SubscribeTopInfo topbar;

    public List<Category> children;

    @Override
    public String toString() {
        return "SubscribeDataModel:[topbar:" + topbar +", children:" + children + "]";
    }
}
