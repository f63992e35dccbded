/*
 * Describes one video upload as a public mutable record: the file, location and options sent with
 * it, the server's reply fields, and local progress, state and retry counters. compareTo sorts
 * finished uploads after unfinished ones and, within each group, larger time values first. equals
 * treats two beans as the same upload when a non-empty vd or a non-empty taskId matches, and
 * hashCode stays constant to agree with it. clone returns a field-by-field copy from Object.clone,
 * so the uploadedBlocks array is shared between the copy and the original.
 */
package com.dravilix.topvideo.core.user.storage;

import android.text.TextUtils;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.upload.data.State.UploadState;

import java.util.Arrays;

public class UploadBean implements BaseJsonData,Cloneable, Comparable<UploadBean> {
	public String taskId;
	public String title;
	public String msg;
	public String lnglat;
    public String provience;
    public String city;
    public String prefecture;
    public String address;
    public int rotationAngle;
    public String coverTime;
	public int frameRate;
    public int serverNum;
	public String uploadUrl;
	public String filePath;
	public long fileSize;
	public String userId;
    public String netMode;
    public int autoDestroy;
    public int anonymity;
    public int status;
    public String vd;
    public String md;
    public String url;
    public long progress;//过程
    public int state;
    public long time;
    public int read_count;
    public String summary_img;
    public long destroy_time;
    public String subject_title;
    public int subject_id;
    public int length;
    public String img;
    public int shoot;
    public int praise_num;
    public int comment_num;
    public String street;
    public int serverEncode;
    public int retryTimes;
    public String faileMessage;



    // 已完成的排在后面，其余按时间从新到旧
    @Override
    public int compareTo(UploadBean another) {
        // A null argument leaves compare at 0, so null ranks equal to any bean instead of
        // throwing.
        int compare = 0;
        if (another != null) {
            int stateCompare;
            // Only a difference in finish state sets stateCompare: if another is finished and this
            // is not, this sorts first (-1); both finished or both unfinished give 0.
            if (UploadState.FINISH.getValue() == another.state && UploadState.FINISH.getValue() != state) {
                stateCompare = -1;
            } else if (UploadState.FINISH.getValue() == state && UploadState.FINISH.getValue() != another.state) {
                stateCompare = 1;
            } else {
                stateCompare = 0;
            }
            int timeCompare;
            // The order is reversed from natural long order: this.time 100 against another.time
            // 200 gives 1, so the bean with the larger time comes first.
            if (another.time > time) {
                timeCompare = 1;
            } else if (another.time == time) {
                timeCompare = 0;
            } else {
                timeCompare = -1;
            }
            // State decides first and time only breaks ties, so an unfinished bean with time 10
            // still sorts before a finished one with time 900.
            compare = stateCompare == 0 ? timeCompare : stateCompare;
        }

        return compare;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof UploadBean) {
            UploadBean bean = (UploadBean)o;
            // && binds tighter than ||, so this reads as (vd non-empty and equal) or (taskId
            // non-empty and equal); beans with different vd but the same taskId are equal.
            if (!TextUtils.isEmpty(vd) && vd.equals(bean.vd) ||
                    (!TextUtils.isEmpty(taskId) && taskId.equals(bean.taskId))) {
                equals = true;
            }
        } else {
            // Anything that is not an UploadBean, including null, falls back to Object.equals,
            // which compares identity and so returns false for null.
            equals = super.equals(o);
        }
        return equals;
    }

    /**
     * equals matches on vd or on taskId, and either may be empty, so no field can pick the hash:
     * every bean has the same one, and hash-based sets and maps tell beans apart by equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }
    /**
	 * 上传状态
	 *
	 */
    public final class UploadStateCodes {
		/** 空闲 */
		public final static int STATE_IDLE = 0;
		/** 准备 */
		public final static int STATE_PREPARING = 1;
		/** 上传中*/
		public final static int STATE_UPLOADING = 2;
		/** 暂停*/
		public final static int STATE_PAUSED = 3;
		/** 完成*/
		public final static int STATE_FINISHED = 5;
		/** 上传失败*/
		public final static int STATE_FAILED = 6;
		/** 取消*/
		public final static int STATE_CANCELLED = 7;
	}

    public static final int SERVER_ENCODE_ENABLE = 1;
    public static final int SERVER_ENCODE_DISABLE = 2;
	@Override
    public Object clone() {
        // If super.clone throws, the stack trace is printed and null is returned, so callers
        // receive null rather than an exception.
        Object obj = null;
        try{
            obj = super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
    public long fileId;
    public long[] uploadedBlocks;

    @Override
    public String toString() {
        // hashCode() always prints 0 here; uploadedBlocks goes through Arrays.toString, which
        // prints null for a missing array.
        return "UploadBean [taskId=" + taskId + ", title=" + title + ", msg=" + msg
                + ", lnglat=" + lnglat + ", provience=" + provience + ", city="
                + city + ", prefecture=" + prefecture + ", address=" + address + ", rotationAngle=" + rotationAngle
                + ", coverTime=" + coverTime + ", frameRate=" + frameRate
                + ", serverNum=" + serverNum + ", uploadUrl=" + uploadUrl + ", filePath="
                + filePath + ", fileSize=" + fileSize + ", userId=" + userId + ", netMode=" + netMode + ", autoDestroy="
                + autoDestroy + ", anonymity=" + anonymity + ", status=" + status + ", vd=" + vd + ", md=" + md + ", url="
                + url + ", progress=" + progress + ", time=" + time + ", read_count=" + read_count + ", summary_img=" + summary_img
                + ", destroy_time=" + destroy_time + ", subject_title=" + subject_title + ", state=" + state + ", subject_id=" + subject_id
                + ", length=" + length + ", img=" + img + ", shoot=" + shoot + ", praise_num=" + praise_num + ", comment_num=" + comment_num
                + ", street=" + street + ", serverEncode=" + serverEncode + ", retryTimes=" + retryTimes + ", hashCode=" + hashCode()
                + ", fileId = " + fileId
                + ", uploadedBlocks = { " + Arrays.toString(uploadedBlocks) + " }]";
    }
}
