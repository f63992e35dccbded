/*
 * One topic entry in the list that TopicApi.loadTopicList decodes. Items are ordered by
 * create_time and compared for equality only by id.
 */
package com.dravilix.topvideo.core.topic.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopicItem implements BaseJsonData,Comparable{
    
    public int id;
    public int subject_class;
    public String title;
    public int create_time;
    public int destroy_time;
    public String icon;
    public int anonymity;
    public String content;
    
    public TopicItem() {
        subject_class = 0;
    }
    
    // newest create_time first
    @Override
    public int compareTo(Object o) { 
        // For example, 200 against 100 gives -1 and 100 against 200 gives 1, so the item created
        // at 200 sorts first. Equal times, or an argument that is not a TopicItem, give 0.
        int res = 0; 
        if (o instanceof TopicItem) { 
            TopicItem compare = (TopicItem) o;
            if (create_time > compare.create_time) {
                res = -1;
            } else if(create_time != compare.create_time) {
                res = 1;
            }
        } 
        return res;
    }
    
    
    @Override
    public boolean equals(Object o) {        
        // Two items with the same id are equal even if their titles, times or other fields differ.
        if (o instanceof TopicItem) {
            TopicItem topic = (TopicItem) o;
            if (this.id == topic.id) {
                return true;
            }
        }
        return false;
    }
}
