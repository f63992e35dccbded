/*
 * Flattens one video or image item into a Parcelable record. The constructors each copy from a
 * different source model, and most also take the page and pageId they are given. Each constructor
 * sets only the fields its source supplies. Any field it skips keeps its initializer: destroyTime
 * -1, anonymity 0, isImages false, download false, strings null. writeToParcel and the Parcel
 * constructor must list the same fields in the same order with the same types.
 */
package com.dravilix.topvideo.ui.pub.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.topvideo.core.media.model.VideoInfo;
import com.dravilix.topvideo.core.burst.model.BurstVideoDetail;
import com.dravilix.topvideo.core.comment.model.VideoDetailInfo;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;
import com.dravilix.topvideo.core.images.model.ImagesDetailModel;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.user.model.UserHomePageVideo;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;
import com.dravilix.topvideo.core.video.model.TopImageDetail;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.core.video.model.TopVideoUserInfo;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;

public class MoreOptData implements Parcelable {
	
	
	/**
	 * Parcelable requires this public static CREATOR to rebuild instances and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<MoreOptData> CREATOR = new Parcelable.Creator<MoreOptData>()
    {
        public MoreOptData createFromParcel(Parcel source)
        {
            return new MoreOptData(source);
        }

        public MoreOptData[] newArray(int size)
        {
            return new MoreOptData[size];
        }
    };
    
    /**
     * Reads run in exactly the order writeToParcel writes. A field added or moved on one side only
     * shifts every later value. A boolean comes back true for any nonzero byte.
     */
    protected MoreOptData(Parcel in)
    {
    	md = in.readString();
    	userId = in.readString();
    	title = in.readString();
        picUrl = in.readString();
        videoUrl = in.readString();
        destroyTime = in.readLong();
        duration = in.readInt();
        userName = in.readString();
        download = in.readByte() != 0;
        page = in.readString();
        pageId = in.readString();
        followState = in.readInt();
        anonymity = in.readInt();
        isImages = in.readByte() != 0;
    }
    
	public String md;
	public String userId;
	public String userName;
	public String title;
	public String picUrl;
	public String videoUrl;
	public int duration;
	public String page;
	public String pageId;
	/**
	 * Only the value 1 counts as anonymous, as isAnonymity shows.
	 */
	public int anonymity = 0;
	/**
	 * The -1 stays when the source has no destroy time, for example with TopVideoItem,
	 * TopVideoDetail or AutoTaskInfo.
	 */
	public long destroyTime = -1L;
	public boolean download;
	public int followState;
	public boolean isImages = false;
	
	public MoreOptData(BurstVideoDetail detail, String page, String pageId){
		md = detail.md;
		userId = detail.userId;
		picUrl = detail.pic;
		videoUrl = detail.url;
		title = detail.title;
		destroyTime = detail.destroyTime;
		userName = detail.nick;
		duration = detail.duration;
		// The source flag is an int, and only 1 becomes true: 0 or 2 both give false.
		download = detail.download ==1;
		this.page = page;
		this.pageId = pageId;
		this.anonymity = detail.anonymity;
	}
	
	public MoreOptData(TopicMessage message, String page, String pageId){
		md = message.md;
		userId = message.user_id;
		picUrl = message.getPicUrl();
		videoUrl = message.getRefUrl();
		title = message.getTitle();
		destroyTime = message.destroy_time;
		duration = message.getDuration();
		download = message.download ==1;
		userName = message.nick;
		this.page = page;
		this.pageId = pageId;
	}
	
	public MoreOptData(TopVideoItem detail, String page, String pageId){
		md = detail.md;
		picUrl = detail.pic;
		videoUrl = detail.url;
		title = detail.title;
		duration = detail.duration;
		// A TopVideoItem carries no download flag here, so download is always true for it.
		download = true;
		this.page = page;
		this.pageId = pageId;
	}
	
	public MoreOptData(TopVideoDetail detail, String page, String pageId){
		md = detail.md;
		picUrl = detail.picUrl;
		videoUrl = detail.refUrl;
		title = detail.title;
		duration = detail.duration;
		download = detail.download ==1;
		this.page = page;
		this.pageId = pageId;
		TopVideoUserInfo topVideoUserInfo = detail.uinfo;
		// Without uinfo, userId stays null.
		if(topVideoUserInfo != null){
			userId = topVideoUserInfo.user_id;
		}
	}
	
	public MoreOptData(TopImageDetail detail){
		// A null detail leaves every field at its default, including isImages false.
		if(detail != null){
			md = detail.md;
			// The first picture serves as the cover. A null or empty list gives "" rather than
			// null.
			picUrl = (detail.picList != null && detail.picList.size() > 0) ? detail.picList.get(0) : "";
			title = detail.title;
			isImages = true;
		}
	}

	/**
	 * Page and pageId come from the VideoInfo itself instead of from arguments.
	 */
	public MoreOptData(VideoInfo videoInfo){
		md = videoInfo.md;
		picUrl = videoInfo.picUrl;
		videoUrl = videoInfo.videoUrl;
		title = videoInfo.title;
		duration = videoInfo.duration;
		download = videoInfo.download == 1;
		page = videoInfo.page;
		pageId = videoInfo.pageId;
	}
	
	public MoreOptData(VideoDetailInfo detail, String page, String pageId){
		md = detail.md;
		userId = detail.userId;
		picUrl = detail.pic;
		videoUrl = detail.url;
		title = detail.title;
		duration = detail.duration;
		download = detail.download ==1;
		this.page = page;
		this.pageId = pageId;
		this.anonymity = detail.anonymity;
	}
	
	/**
	 * Media fields come from playBean, and user, expiry, download and anonymity fields come from
	 * extraDetail, so both must be non-null.
	 */
	public MoreOptData(VideoPlayBean playBean, VideoExtraDetailInfo extraDetail, String page, String pageId){
		md = playBean.md;
		userId = extraDetail.userId;
		picUrl = playBean.picUrl;
		videoUrl = playBean.refUrl;
		title = playBean.title;
		duration = playBean.duration;
		destroyTime = extraDetail.destroyTime;
		download = extraDetail.download;
		userName = extraDetail.nick;
		this.page = page;
		this.pageId = pageId;
		this.anonymity = extraDetail.anonymity;
	}
	
	/**
	 * A task supplies no user or download data, so userId stays null and download false.
	 */
	public MoreOptData(AutoTaskInfo task, String page, String pageId){
		md = task.md;
		picUrl = task.picUrl;
		videoUrl = task.refUrl;
		title = task.name;
		duration = task.duration;
		this.page = page;
		this.pageId = pageId;
	}
	
	public MoreOptData(UserHomePageVideo video, String page, String pageId){
		md = video.md;
		userId = video.userId;
		picUrl = video.pic;
		videoUrl = video.url;
		title = video.title;
		destroyTime = video.destroyTime;
		duration = video.duration;
		userName = video.username;
		download = video.download ==1;
		this.page = page;
		this.pageId = pageId;
	}
	
	public boolean isAnonymity(){
		return anonymity == 1;
	}
	
	public MoreOptData(ImagesDetailModel video){
		if(video != null){
			md = video.md;
			picUrl = video.img;
			title = video.title;
			isImages = true;
		}
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(md);
		dest.writeString(userId);
		dest.writeString(title);
        dest.writeString(picUrl);
        dest.writeString(videoUrl);
        dest.writeLong(destroyTime);
        dest.writeInt(duration);
        dest.writeString(userName);
        // Booleans travel as a byte of 1 or 0, matching the != 0 read.
        dest.writeByte((byte) (download ? 1 : 0));
        dest.writeString(page);
        dest.writeString(pageId);
        // No constructor sets followState, so it carries 0 unless a caller assigned it before
        // writing.
        dest.writeInt(followState);
        dest.writeInt(anonymity);
        dest.writeByte((byte) (isImages ? 1 : 0));
	}
}
