/*
 * Holds one playable media entry (paths, positions, size, source and status fields) and carries it
 * through an Android Parcel. writeToParcel and CREATOR.readItem must handle the same fields in the
 * same order, because a Parcel is read back by position; the two booleans travel last as a
 * two-element array. Int fields that start at -1 use that value for "not known yet", which
 * isCompleteByPositionTime relies on. The matching helpers compare two items by id, path or
 * refUrl, and a null value never counts as a match.
 */
package com.dravilix.mediaplayer.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable {
    public static final int SOURCE_TYPE_LOCAL_FILE = 0;
    
    public static final int FLIP_TYPE_NONE = 0;
    /**
     * 90 is bit 0 and 270 is bit 1, so FLIP_TYPE_180 (3) equals FLIP_TYPE_90 | FLIP_TYPE_270.
     */
    public static final int FLIP_TYPE_90 = 0x1;
    public static final int FLIP_TYPE_270 = 0x1 << 1;
    public static final int FLIP_TYPE_180 = 3;
    
    public static final int CLIP_TYPE_NONE = 0;
    public static final int CLIP_TYPE_SQUARE = 1;
    /**
     * 所属PlayListID
     */
    private String id;

    /**
     * tpid, vd, isPrivate, sourceType, parseFinishTime, startPlayTime and op are not written to
     * the Parcel. An item rebuilt through CREATOR therefore holds their defaults: 0, null, false,
     * SOURCE_TYPE_LOCAL_FILE, 0, 0 and 0.
     */
    public int tpid;
    public String name;
    /**
     * -1 marks an unset start; resetStartPosition returns it to that value.
     */
    private int startPosition = -1;//起始位置
    public int duration = -1;//原始时长
    public int guessDuration = -1;//估算时长
    private int position = -1;//当前位置
    private boolean isComplete = false;//是否播放完成
    private boolean canUpdateStatusByPlayer = false;//是否由播放器更新播放状态
    public int mediaWidth = -1;//视频宽度
    public int mediaHeight = -1;//视频高度
    private String path;//地址
    private String actualPath;//actual url
    public long createTime = -1L;//创建时间
    public boolean isPrivate = false;//是否私有
    public int sourceType = SOURCE_TYPE_LOCAL_FILE;//视频来源集
    public int vs = 0;//视频来源
    public int hid = 0;//来源ID
    public String vd = null;//来源详情
    public String md = null;//视频的digest
    public String tid = null;//视频的topicid
    private long parseFinishTime;//解析完成时间
    private long startPlayTime;//开始播放时间
    public int playFlag = 0;//播放来源标志
    private int errorCount = 0;
    public int op = 0;//操作位
    public String refUrl;//来源ＵＲＬ
    public String refTitle;//来源标题
    public String imageUrl;//图片
    public int flipType = FLIP_TYPE_NONE;
    public int clipType = CLIP_TYPE_NONE;
    
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        public MediaItem createFromParcel(Parcel in) {
            return readItem(in);
        }

        public MediaItem[] newArray(int size) {
            return newItemArray(size);
        }

        public MediaItem readItem(Parcel in) {
            // Starts from the no-argument constructor, so any field the Parcel does not carry
            // keeps its initializer value.
            MediaItem item = new MediaItem();

            item.id = in.readString();
            item.name = in.readString();
            item.startPosition = in.readInt();
            // position is read before duration, mirroring writeToParcel. Changing the order on one
            // side only would silently swap the two values.
            item.position = in.readInt();
            item.duration = in.readInt();
            item.guessDuration = in.readInt();
            item.mediaWidth = in.readInt();
            item.mediaHeight = in.readInt();
            item.path = in.readString();
            item.actualPath = in.readString();
            item.createTime = in.readLong();
            item.md = in.readString();
            item.tid = in.readString();
            item.refUrl = in.readString();
            item.refTitle = in.readString();
            item.imageUrl = in.readString();
            item.playFlag = in.readInt();
            item.errorCount = in.readInt();
            item.flipType = in.readInt();
            item.clipType = in.readInt();
            item.vs = in.readInt();
        	item.hid = in.readInt();
            // The length must be 2 to match the two booleans written. Parcel.readBooleanArray
            // throws if the stored length differs.
            boolean[] parcelBoolean = new boolean[2];
            in.readBooleanArray(parcelBoolean);
            item.isComplete = parcelBoolean[0];
            item.canUpdateStatusByPlayer = parcelBoolean[1];
            return item;
        }

        public MediaItem[] newItemArray(int size) {
            return new MediaItem[size];
        }
    };

    public MediaItem() {

    }

    /**
     * Same as the default constructor, except that it sets whether the player updates the play
     * status.
     */
    public MediaItem(boolean canUpdateStatusByPlayer) {
        setCanUpdateStatusByPlayer(canUpdateStatusByPlayer);
    }

    public void setId(String playListId) {
        id = playListId;
    }

    public String getId() {
        return id;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void resetStartPosition() {
        this.startPosition = -1;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getParseFinishTime() {
        return parseFinishTime;
    }

    public void setParseFinishTime(long parseFinishTime) {
        this.parseFinishTime = parseFinishTime;
    }

    public long getStartPlayTime() {
		return startPlayTime;
	}

	public void setStartPlayTime(long startPlayTime) {
		this.startPlayTime = startPlayTime;
	}

	public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public boolean canUpdateStatusByPlayer() {
        return canUpdateStatusByPlayer;
    }

    public void setCanUpdateStatusByPlayer(boolean canUpdateStatusByPlayer) {
        this.canUpdateStatusByPlayer = canUpdateStatusByPlayer;
    }

    /**
     * Needs a known positive duration, so -1 or 0 never counts as complete. For example, duration
     * 90000 with position 90000 gives true, while duration -1 gives false at any position.
     */
    public boolean isCompleteByPositionTime() {
        return duration > 0 && position >= duration;
    }

    /**
     * Prefers actualPath once it is set. If both are null, it returns null.
     */
    public String getPlayPath() {
        if (actualPath != null)
            return actualPath;
        else
            return path;
    }

    /**
     * Leaves actualPath untouched, so an earlier actualPath still wins in getPlayPath.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setActualPath(String actualPath) {
        this.actualPath = actualPath;
    }

    public void setErrorCount(int n) {
        errorCount = n;
    }

    public void resetErrorCount() {
        errorCount = 0;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void increaseErrorCount() {
        errorCount++;
    }

    /**
     * Returns false when this id is null. A null id on the argument also fails equals, so two null
     * ids do not match.
     */
    public boolean isMatchId(MediaItem item) {
        return (item != null && id != null && id.equals(item.getId()));
    }

    public boolean isMatchPath(MediaItem item) {
        return (item != null && path != null && path.equals(item.getPath()));
    }

    public boolean isMatchRefUrl(MediaItem item) {
        return (item != null && refUrl != null && refUrl.equals(item.refUrl));
    }

    /**
     * Checks for equal paths first, and falls back to refUrl only when this item has no path.
     * Example: this path null and item path "/a" means "/a".equals(null) is false, so refUrl
     * decides. An argument with a null path never matches, even if the refUrls agree.
     */
    public boolean isMatchPlayerItem(MediaItem item, int playListType) {
        boolean ret = false;
        if (item != null && item.getPath() != null) {
            if (item.getPath().equals(getPath())) {
                ret = true;
            } else if (path == null) {
                ret = isMatchRefUrl(item);
            }
        }

        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(startPosition);
        dest.writeInt(position);
        dest.writeInt(duration);
        dest.writeInt(guessDuration);
        dest.writeInt(mediaWidth);
        dest.writeInt(mediaHeight);
        dest.writeString(path);
        dest.writeString(actualPath);
        dest.writeLong(createTime);
        dest.writeString(md);
        dest.writeString(tid);
        dest.writeString(refUrl);
        dest.writeString(refTitle);
        dest.writeString(imageUrl);
        dest.writeInt(playFlag);
        dest.writeInt(errorCount);
        dest.writeInt(flipType);
        dest.writeInt(clipType);
        dest.writeInt(vs);
    	dest.writeInt(hid);
        dest.writeBooleanArray(new boolean[] {
                isComplete, canUpdateStatusByPlayer
        });

    }

    /**
     * Prints only name, path and actualPath; null fields appear as "null".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("name=").append(name).append(",path=").append(path).append(",actualPath=").append(actualPath);
        return sb.toString();
    }

}
