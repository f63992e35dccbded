/*
 * Parcelable, chainable container for share content: titles per target, body texts, image url or
 * path, link url, an event flag, a ShareType, and a Bundle of extra string tags. Setters return
 * this so callers can build a bean in one expression. writeToParcel and the Parcel constructor
 * must list the fields in the same order, since a Parcel is read back by position; the tag Bundle
 * travels last.
 */
package com.dravilix.topvideo.core.social;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ShareBean implements Parcelable {
    private static final String TAG = "ShareBean";
    public String title;
    public String subTitle;
    public String wechatMomentsTitle;
    public String wechatFavoriteTitle;
    public String weiboContent;
    public String smsOrCopyContent;
    public String imageUrl;
    public String imagePath;
    public String url;
    public boolean checkEvent;
    public ShareType shareType;

    /**
     * Holds free-form string tags set through putTag; created empty by the no-arg constructor and
     * restored from the parcel otherwise.
     */
    private Bundle mBundleTag;

    /**
     * Protected: outside this package, instances come from subclasses or from CREATOR.
     */
    protected ShareBean() {
        mBundleTag = new Bundle();
    }

    protected ShareBean(Parcel source) {
        title = source.readString();
        subTitle = source.readString();
        wechatMomentsTitle = source.readString();
        wechatFavoriteTitle = source.readString();
        weiboContent = source.readString();
        smsOrCopyContent = source.readString();
        imageUrl = source.readString();
        imagePath = source.readString();
        url = source.readString();
        // checkEvent was written as a single byte, 1 for true and 0 for false, so only the value 1
        // maps back to true.
        checkEvent = source.readByte() == 1;
        // The type travels by its constant name; enum valueOf throws IllegalArgumentException if
        // the name is not a constant of ShareType.
        shareType = ShareType.valueOf(source.readString());
        mBundleTag = source.readBundle();
    }

    /**
     * A null tag name is ignored and the bean is still returned for chaining; a null value is
     * stored under the key as a null string.
     */
    public ShareBean putTag(String tagName, String value) {
        if (tagName != null) {
            mBundleTag.putString(tagName, value);
        }
        return this;
    }

    /**
     * Returns defValue when tagName is null or the tag is absent; e.g. putTag("from", "feed") then
     * getStringTag("from", "x") gives feed, while getStringTag("to", "x") gives x.
     */
    public String getStringTag(String tagName, String defValue) {
        return tagName != null ? mBundleTag.getString(tagName, defValue) : defValue;
    }

    public ShareBean setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareBean setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public ShareBean setWechatMomentsTitle(String wechatMomentsTitle) {
        this.wechatMomentsTitle = wechatMomentsTitle;
        return this;
    }

    public ShareBean setWechatFavoriteTitle(String wechatFavoriteTitle) {
        this.wechatFavoriteTitle = wechatFavoriteTitle;
        return this;
    }

    public ShareBean setWeiboContent(String weiboContent) {
        this.weiboContent = weiboContent;
        return this;
    }

    public ShareBean setSmsOrCopyContent(String smsOrCopyContent) {
        this.smsOrCopyContent = smsOrCopyContent;
        return this;
    }

    public ShareBean setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareBean setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public ShareBean setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareBean setShareType(ShareType shareType) {
        this.shareType = shareType;
        return this;
    }

    public ShareBean setCheckEvent(boolean checkEvent) {
        this.checkEvent = checkEvent;
        return this;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(wechatMomentsTitle);
        dest.writeString(wechatFavoriteTitle);
        dest.writeString(weiboContent);
        dest.writeString(smsOrCopyContent);
        dest.writeString(imageUrl);
        dest.writeString(imagePath);
        dest.writeString(url);
        dest.writeByte((byte) (checkEvent ? 1 : 0));
        // Written by constant name, matching the valueOf(String) read in the Parcel constructor.
        dest.writeString(shareType.name());
        dest.writeBundle(mBundleTag);
    }

    public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
        @Override
        public ShareBean createFromParcel(Parcel source) {
            return new ShareBean(source);
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };

    @Override
    public String toString() {
        return "ShareBean{" +
                "title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", wechatMomentsTitle='" + wechatMomentsTitle + '\'' +
                ", wechatFavoriteTitle='" + wechatFavoriteTitle + '\'' +
                ", weiboContent='" + weiboContent + '\'' +
                ", smsOrCopyContent='" + smsOrCopyContent + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", url='" + url + '\'' +
                ", checkEvent=" + checkEvent +
                ", shareType=" + shareType +
                ", mBundleTag=" + mBundleTag +
                '}';
    }
}
