/*
 * JSON record for one video on a user's home page, mapped with Jackson 1.x (org.codehaus)
 * annotations. Fields whose Java names differ from the JSON keys carry @JsonProperty, so zan
 * arrives as praiseCount, cq as commentCount and prize as a nested BurstAwardModel; the other
 * fields bind by their own names. toString lists every field for logging.
 */
package com.dravilix.topvideo.core.user.model;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.burst.model.BurstAwardModel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserHomePageVideo implements BaseJsonData {
    private static final String TAG = "UserHomePageVideo";

    public String md; //md5值
    public String vd;//播放型md5值
    public String title;//标题
    public String pic;//截屏
    public String url;
    public String address;
    public String uid;
    @JsonProperty("user_id")
    public String userId;
    public String username;
    public String nick;
    public String photo;//用户头像
    @JsonProperty("subject_id")
    public int topicId;
    @JsonProperty("subject_title")
    public String topicTitle;
    public int duration;//长度
    @JsonProperty("posttime")
    public int postTime;
    @JsonProperty("zan")
    public int praiseCount;
    /**
     * Kept as an int flag rather than a boolean; nothing here limits its value.
     */
    @JsonProperty("zanbyme")
    public int praised;
    @JsonProperty("cq")
    public int commentCount;
    public int anonymity;
    /**
     * destroyTime is a long while postTime is an int, so only destroyTime can hold a value beyond
     * the 32-bit range.
     */
    @JsonProperty("destroy_time")
    public long destroyTime;
    @JsonProperty("playtimes")
    public int playTimes;
    public String icon;
    @JsonProperty("tagurl")
    public String tagUrl;
    @JsonProperty("tagtype")
    public int tagType;
    public int download;
    /**
     * A nested object that stays null when the JSON has no prize key, since nothing here sets a
     * default.
     */
    @JsonProperty("prize")
    public BurstAwardModel award;
    public float ratio;

    @Override
    public String toString() {
        return "UserHomePageVideo{" + "md='" + md + '\'' + ", vd='" + vd + '\'' + ", title='" + title + '\'' + ", pic='" + pic + '\'' + ", url='" + url + '\'' + ", address='" + address + '\'' + ", uid='" + uid + '\'' + ", userId='" + userId + '\'' + ", username='" + username + '\'' + ", nick='" + nick + '\'' + ", photo='" + photo + '\'' + ", topicId=" + topicId + ", topicTitle='" + topicTitle + '\'' + ", duration=" + duration + ", postTime=" + postTime + ", praiseCount=" + praiseCount + ", praised=" + praised + ", commentCount=" + commentCount + ", anonymity=" + anonymity + ", destroyTime=" + destroyTime + ", playTimes=" + playTimes + ", icon='" + icon + '\'' + ", tagUrl='" + tagUrl + '\'' + ", tagType=" + tagType + ", download=" + download + ", award=" + award + ", ratio=" + ratio + '}';
    }
}
