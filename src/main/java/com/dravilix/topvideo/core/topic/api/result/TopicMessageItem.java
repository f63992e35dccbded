/*
 * One message in a topic's message list, held in TopicMessageResult.list. Fields take their JSON
 * values by matching names, except burstAward, which is read from the "prize" key.
 */
package com.dravilix.topvideo.core.topic.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.burst.model.BurstAwardModel;
import com.dravilix.topvideo.core.topic.model.TopicMessage;

import org.codehaus.jackson.annotate.JsonProperty;

public class TopicMessageItem implements BaseJsonData {

    public int id;  
    public String user_id;
    public int floor;
    public String type;
    public String msg;
    public String img;
    public String province;
    public String city;
    public String prefecture;
    public String lnglat;
    public int create_time;
    public int zan;
    public String address;
    public int anonymity;
    public String avator;
    public String _id;
    public String md;
    public String uid;
    /**
     * If the reply lacks these keys, show_create_time stays -1 and ready stays 0.
     */
    public int show_create_time = -1;
    public int ready = 0;
    public String url;
    public String icon;
    public TopicMessage.TopicMsgReply reply;
    public int reply_count;
    public int zanbyme;
    public String nick;
    public int cq;
    public String pid;
    public float ratio;
    public int destroy_time;
    public String vd;
    public int playtimes;
    public int length;
    public int group; 
    
    @JsonProperty("prize")
    public BurstAwardModel burstAward;
    
    public static String TXT_TYPE = "txt";
    public static String VIDEO_TYPE = "video";

}
