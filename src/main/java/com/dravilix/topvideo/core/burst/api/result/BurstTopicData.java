/*
 * Holds the page counters as ints beside two lists of the same BurstTopicItem type, one for the
 * regular rows and one for focus.
 */
package com.dravilix.topvideo.core.burst.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * One page of burst topics, with the recommended (focus) topics shown above the list.
 */
public class BurstTopicData implements BaseJsonData {
    public int total_page;
    public int total_rows;
    public List<BurstTopicItem> list;
    public List<BurstTopicItem> focus;
}
