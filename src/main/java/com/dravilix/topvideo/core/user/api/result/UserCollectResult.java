/*
 * One page of collections held in public fields; list stays null until filled, so check it before
 * iterating.
 */
package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.user.model.CollectionModel;

import java.util.List;

/**
 * One page of my collections.
 */
public class UserCollectResult implements BaseJsonData {
    public int page_count;
    public int total_rows;
    public List<CollectionModel> list;
}
