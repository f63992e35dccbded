/*
 * Carries a video's detail fields; @JsonProperty maps the keys subject_id, subject_title, user_id,
 * photo and prize onto topicId, topicTitle, userId, avatar and burstAward. The getters return raw
 * fields: getPraiseCount returns zan, getCommentCount returns cq, getVideoOrigin returns ly and
 * getPostTime returns posttime.
 */
package com.dravilix.topvideo.core.comment.model;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.burst.model.BurstAwardModel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 视频详情getDetailInfo返回的信息
 *
 */
public class VideoDetailInfo implements BaseJsonData {

	public String title;
	public String pic;
	public String url;
	public String md;
	public String pf;
	public String address;
	public String uid;
	public int duration;
	public int group;
	public boolean isPGCUser(){
		return group == 1;
	}
	@JsonProperty("subject_id")
	public int topicId;
	@JsonProperty("subject_title")
	public String topicTitle;
	@JsonProperty("user_id")
	public String userId;

	@JsonProperty("photo")
	public String avatar;
	@JsonProperty("prize")
	public BurstAwardModel burstAward;
	public int zan;
	public int zanbyme;
	public int baobaobi = 0;
	/**
	 * Starts at 0.5625 and keeps that value unless something assigns the field.
	 */
	public float ratio = 0.5625f;
	public String nick;
	/**
	 * Starts at -1, not 0, so a value never assigned differs from an explicit 0.
	 */
	public int fbyme = -1;
	public int cq;
	public int download;
	public String vl;
	public String ly;
	public int playtimes;
	public List<VideoSimilarDataSet> similar;
	public long posttime;
	public int destroy_time;
	public int anonymity;
	public boolean isAnonymous(){
		// Only 1 marks the video anonymous; 0 or any other value does not.
		return anonymity == 1;
	}
	public String getMd() {
		return md;
	}
	public int getPraiseCount() {
		return zan;
	}
	public int getCommentCount() {
		return cq;
	}
	public boolean isPraised() {
		// Any nonzero zanbyme counts here, so 2 gives true, whereas Comment.isPraised accepts only
		// 1.
		return zanbyme != 0;
	}

	public int getPlayTimes() {
		return playtimes;
	}

	public String getVideoOrigin() {
		return ly;
	}

	public long getPostTime() {
		return posttime;
	}
	@Override
	public String toString() {
		// Prints only some of the fields; url, pic, similar and the counters other than zan and cq
		// do not appear.
		return "title: " + title + " praiseCount: " + zan + " praised: " + zanbyme + " commentCount: "
				+ cq + " md: " + md + " userid:" + userId + " nick:" + nick + " avatar:" + avatar +
				" download:"+download;
	}
}
