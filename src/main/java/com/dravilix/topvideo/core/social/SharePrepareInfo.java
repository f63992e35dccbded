/*
 * Parcelable, chainable description of one share request: target platform and share type, content
 * identifiers and texts, per-target titles, a numeric source used for stats, and whether server
 * content should be requested first. Every setter returns this so a request can be built in one
 * chain. The Parcel constructor reads fields in exactly the order writeToParcel writes them:
 * eighteen strings, shareSource, the needRequestInfo byte, then the two enums as ordinals.
 */
package com.dravilix.topvideo.core.social;

import android.os.Parcel;
import android.os.Parcelable;

public class SharePrepareInfo implements Parcelable {
    public static final String TAG = "SharePrepareInfo";

    /**
     * Both must be non-null for ShareDispatcher.share to act on this request.
     */
    public ShareType shareType;
    public SocialPlatform platform;

    public String userId;
    public String nick;
    public String authorNick;
    public String avatar;
    public String title;
    public String desc;
    public String url;
    public String img;
    /**
     * When non-null, used in place of url as the key of share stat events.
     */
    public String md;
    public String topicTitle;
    public String topicId;
    public String seriesId;

    /**
     * Passed unchanged to each share stat event.
     */
    public int shareSource;
    /**
     * Defaults to true, so a new request asks the server for share content when an Activity is
     * available, unless this is cleared; a parcelled copy keeps the flag.
     */
    public boolean needRequestInfo = true;

    public String mainTitle;
    public String subTitle;
    public String wechatMomentsTitle;
    public String wechatFavoriteTitle;
    public String weiboContent;
    public String smsOrCopyContent;

    /**
     * Leaves every field null or zero except needRequestInfo.
     */
    public SharePrepareInfo() {
    }

    /**
     * Reads must stay in the same order as writeToParcel; a new field has to be added at the same
     * position in both.
     */
    protected SharePrepareInfo(Parcel source) {
        userId = source.readString();
        nick = source.readString();
        authorNick = source.readString();
        avatar = source.readString();
        title = source.readString();
        desc = source.readString();
        url = source.readString();
        img = source.readString();
        md = source.readString();
        topicTitle = source.readString();
        topicId = source.readString();
        seriesId = source.readString();
        mainTitle = source.readString();
        subTitle = source.readString();
        wechatMomentsTitle = source.readString();
        wechatFavoriteTitle = source.readString();
        weiboContent = source.readString();
        smsOrCopyContent = source.readString();
        shareSource = source.readInt();
        // The flag was written as 1 or 0, so only 1 restores true; e.g. a default request reads
        // back true.
        needRequestInfo = source.readByte() == 1;
        // -1 was written for a null type, so any negative value restores null; other values go to
        // ShareType.valueOf(int).
        int shareTypeOrdinal = source.readInt();
        shareType = shareTypeOrdinal >= 0 ? ShareType.valueOf(shareTypeOrdinal) : null;
        // Same -1 convention as shareType, resolved with SocialPlatform.valueOf(int).
        int platformOrdinal = source.readInt();
        platform = platformOrdinal >= 0 ? SocialPlatform.valueOf(platformOrdinal) : null;
    }

    /**
     * Returns 0 since only strings, ints and a byte are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nick);
        dest.writeString(authorNick);
        dest.writeString(avatar);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeString(img);
        dest.writeString(md);
        dest.writeString(topicTitle);
        dest.writeString(topicId);
        dest.writeString(seriesId);
        dest.writeString(mainTitle);
        dest.writeString(subTitle);
        dest.writeString(wechatMomentsTitle);
        dest.writeString(wechatFavoriteTitle);
        dest.writeString(weiboContent);
        dest.writeString(smsOrCopyContent);
        dest.writeInt(shareSource);
        dest.writeByte((byte) (needRequestInfo ? 1 : 0));
        // Enums travel as ordinals, so writer and reader must share the same constant order; -1
        // encodes null.
        dest.writeInt(shareType != null ? shareType.ordinal() : -1);
        // Written last, so it is the final int read back.
        dest.writeInt(platform != null ? platform.ordinal() : -1);
    }

    /**
     * Rebuilds instances from a Parcel through the reading constructor; newArray only allocates an
     * empty typed array.
     */
    public static final Creator<SharePrepareInfo> CREATOR = new Creator<SharePrepareInfo>() {
        @Override
        public SharePrepareInfo createFromParcel(Parcel source) {
            return new SharePrepareInfo(source);
        }

        @Override
        public SharePrepareInfo[] newArray(int size) {
            return new SharePrepareInfo[size];
        }
    };

    /**
     * Each setter assigns one field and returns this; none of them validates its input.
     */
    public SharePrepareInfo setShareType(ShareType shareType) {
        this.shareType = shareType;
        return this;
    }

    public SharePrepareInfo setPlatform(SocialPlatform platform) {
        this.platform = platform;
        return this;
    }

    public SharePrepareInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public SharePrepareInfo setNick(String nick) {
        this.nick = nick;
        return this;
    }

    public SharePrepareInfo setAuthorNick(String authorNick) {
        this.authorNick = authorNick;
        return this;
    }

    public SharePrepareInfo setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public SharePrepareInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public SharePrepareInfo setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public SharePrepareInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public SharePrepareInfo setImg(String img) {
        this.img = img;
        return this;
    }

    public SharePrepareInfo setMd(String md) {
        this.md = md;
        return this;
    }

    public SharePrepareInfo setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
        return this;
    }

    public SharePrepareInfo setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

    public SharePrepareInfo setSeriesId(String seriesId) {
        this.seriesId = seriesId;
        return this;
    }

    public SharePrepareInfo setShareSource(int shareSource) {
        this.shareSource = shareSource;
        return this;
    }

    /**
     * Set false to skip the server request and share from locally built content.
     */
    public SharePrepareInfo setNeedRequestInfo(boolean needRequestInfo) {
        this.needRequestInfo = needRequestInfo;
        return this;
    }

    public SharePrepareInfo setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
        return this;
    }

    public SharePrepareInfo setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public SharePrepareInfo setWechatMomentsTitle(String wechatMomentsTitle) {
        this.wechatMomentsTitle = wechatMomentsTitle;
        return this;
    }

    public SharePrepareInfo setWechatFavoriteTitle(String wechatFavoriteTitle) {
        this.wechatFavoriteTitle = wechatFavoriteTitle;
        return this;
    }

    public SharePrepareInfo setWeiboContent(String weiboContent) {
        this.weiboContent = weiboContent;
        return this;
    }

    public SharePrepareInfo setSmsOrCopyContent(String smsOrCopyContent) {
        this.smsOrCopyContent = smsOrCopyContent;
        return this;
    }

    /**
     * Lists all twenty-two instance fields; null strings show as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "SharePrepareInfo{" +
                "shareType=" + shareType +
                ", platform=" + platform +
                ", userId='" + userId + '\'' +
                ", nick='" + nick + '\'' +
                ", authorNick='" + authorNick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", img='" + img + '\'' +
                ", md='" + md + '\'' +
                ", topicTitle='" + topicTitle + '\'' +
                ", topicId='" + topicId + '\'' +
                ", seriesId='" + seriesId + '\'' +
                ", shareSource=" + shareSource +
                ", needRequestInfo=" + needRequestInfo +
                ", mainTitle='" + mainTitle + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", wechatMomentsTitle='" + wechatMomentsTitle + '\'' +
                ", wechatFavoriteTitle='" + wechatFavoriteTitle + '\'' +
                ", weiboContent='" + weiboContent + '\'' +
                ", smsOrCopyContent='" + smsOrCopyContent + '\'' +
                '}';
    }
}
