/*
 * Models one topic message, usually a video post. It is filled from JSON by Jackson (prize maps to
 * burstAward), from a topic_msgs row by cursor2TopicMessage, or from a Parcel. The ICommentData
 * getters expose its fields under generic names: msg as the title, img as the picture, cq as the
 * comment count and zan as the praise count. Several int fields act as flags where 1 means true:
 * ready, zanbyme, group, and del in the nested TopicMsgReply. The Parcel constructor and
 * writeToParcel must keep one field order, and TopicMsgReply follows the same rule.
 */
package com.dravilix.topvideo.core.topic.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.burst.model.BurstAwardModel;
import com.dravilix.topvideo.core.topic.db.TopicDbContract;
import com.dravilix.topvideo.ui.comment.ICommentData;

import org.codehaus.jackson.annotate.JsonProperty;

public class TopicMessage implements Parcelable, BaseJsonData, ICommentData {
    /**
     * Neither constant is final. cursor2TopicMessage stamps every database-loaded message with
     * VIDEO_TYPE.
     */
    public static String TXT_TYPE = "txt";
    public static String VIDEO_TYPE = "video";
    
    /**
     * Defaults to -1 rather than 0, as do floor and subject_id.
     */
    public int show_create_time = -1;
    public int floor = -1;
    public int subject_id = -1;
    public int zan = 0;
    public int reply_count = 0;
    public int zanbyme = 0;
    public int cq = 0;
    public int playtimes = 0;
    public float ratio;
    public int uploadProgress = 0;
    public int rotationAngle = 0;
    // for db
    public int dbId = -1;

    /**
     * Not filled from the database; it is carried across Parcels as a single byte.
     */
    public boolean isBorder = false;

    /**
     * The string _id and the int id are separate fields. Only id takes part in equals.
     */
    public String _id;
    public int id;
    public String msg;
    public int anonymity;
    public int destroy_time;
    public int create_time;
    public String user_id;
    public String uid;
    public String lnglat;
    public String address;
    public String province;
    public String city;
    public String prefecture;
    public String img;
    public String url;
    public String vd;
    public String md;
    public int ready;
    public String avator;
    public String nick;
    public String type;
    public int length;
    public String icon;
    public int download;

    /**
     * For database-loaded messages, taskId, path and uploadStatus come from the task_id, path and
     * status columns.
     */
    public String taskId;
    public String path;
    public int uploadStatus;
    public String pid;
    public int group;

    @JsonProperty("prize")
    public BurstAwardModel burstAward;

    public TopicMsgReply reply;

    public TopicMessage() {
        super();
    }

    /**
     * Order here must match writeToParcel field for field. burstAward and reply may be null, since
     * writeParcelable and readParcelable carry null through.
     */
    protected TopicMessage(Parcel input) {
        _id = input.readString();
        id = input.readInt();
        msg = input.readString();
        anonymity = input.readInt();
        destroy_time = input.readInt();
        create_time = input.readInt();
        show_create_time = input.readInt();
        user_id = input.readString();
        uid = input.readString();
        lnglat = input.readString();
        address = input.readString();
        province = input.readString();
        city = input.readString();
        prefecture = input.readString();
        img = input.readString();
        url = input.readString();
        vd = input.readString();
        md = input.readString();
        ready = input.readInt();
        avator = input.readString();
        nick = input.readString();
        type = input.readString();
        length = input.readInt();
        floor = input.readInt();
        zan = input.readInt();
        zanbyme = input.readInt();
        cq = input.readInt();
        playtimes = input.readInt();
        icon = input.readString();
        download = input.readInt();
        taskId = input.readString();
        path = input.readString();
        uploadProgress = input.readInt();
        uploadStatus = input.readInt();
        rotationAngle = input.readInt();
        pid = input.readString();
        group = input.readInt();
        // Nested Parcelables are read with their own class loader so the Parcel can instantiate
        // them.
        burstAward = input.readParcelable(BurstAwardModel.class.getClassLoader());
        reply = input.readParcelable(TopicMsgReply.class.getClassLoader());
        dbId = input.readInt();
        // isBorder travels as a byte, where any nonzero value reads back as true.
        isBorder = input.readByte() != 0 ? true : false;
        reply_count = input.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeInt(id);
        dest.writeString(msg);
        dest.writeInt(anonymity);
        dest.writeInt(destroy_time);
        dest.writeInt(create_time);
        dest.writeInt(show_create_time);
        dest.writeString(user_id);
        dest.writeString(uid);
        dest.writeString(lnglat);
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(prefecture);
        dest.writeString(img);
        dest.writeString(url);
        dest.writeString(vd);
        dest.writeString(md);
        dest.writeInt(ready);
        dest.writeString(avator);
        dest.writeString(nick);
        dest.writeString(type);
        dest.writeInt(length);
        dest.writeInt(floor);
        dest.writeInt(zan);
        dest.writeInt(zanbyme);
        dest.writeInt(cq);
        dest.writeInt(playtimes);
        dest.writeString(icon);
        dest.writeInt(download);
        dest.writeString(taskId);
        dest.writeString(path);
        dest.writeInt(uploadProgress);
        dest.writeInt(uploadStatus);
        dest.writeInt(rotationAngle);
        dest.writeString(pid);
        dest.writeInt(group);
        dest.writeParcelable(burstAward, flags);
        dest.writeParcelable(reply, flags);
        dest.writeInt(dbId);
        dest.writeByte((byte) (isBorder ? 1 : 0));
        dest.writeInt(reply_count);
    }

    public static final Parcelable.Creator<TopicMessage> CREATOR = new  Parcelable.Creator<TopicMessage>() {
        @Override
        public TopicMessage createFromParcel(Parcel input) {
            return new TopicMessage(input);
        }

        @Override
        public TopicMessage[] newArray(int size) {
            return new TopicMessage[size];
        }
    };

    /**
     * Also Serializable, so a reply can travel through Serializable extras as well as Parcels.
     */
    public static class TopicMsgReply implements Parcelable, BaseJsonData, java.io.Serializable {
        public String user_name;
        public String _id;
        public String user_id;
        public String uid;
        public String content;
        public int del;
        public String md;
        public String url;
        public String img;
        public int to_floor;
        public int duration;

        public TopicMsgReply() {
            super();
        }

        /**
         * url is read last because writeToParcel writes it after duration, even though it is
         * declared earlier. The Parcel order, not the declaration order, is what counts.
         */
        protected TopicMsgReply(Parcel input) {
            user_name = input.readString();
            _id = input.readString();
            user_id = input.readString();
            uid = input.readString();
            content = input.readString();
            del = input.readInt();
            md = input.readString();
            img = input.readString();
            to_floor = input.readInt();
            duration = input.readInt();
            url = input.readString();
        }

        /**
         * Only the value 1 counts as deleted.
         */
        public boolean isDeleted() {
            return del == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(user_name);
            dest.writeString(_id);
            dest.writeString(user_id);
            dest.writeString(uid);
            dest.writeString(content);
            dest.writeInt(del);
            dest.writeString(md);
            dest.writeString(img);
            dest.writeInt(to_floor);
            dest.writeInt(duration);
            dest.writeString(url);
        }

        public static final Parcelable.Creator<TopicMsgReply> CREATOR = new  Parcelable.Creator<TopicMsgReply>() {
            @Override
            public TopicMsgReply createFromParcel(Parcel input) {
                return new TopicMsgReply(input);
            }

            @Override
            public TopicMsgReply[] newArray(int size) {
                return new TopicMsgReply[size];
            }
        };

        @Override
        public String toString() {
            return "CommentReply user_name=" + user_name + " _id=" + _id
                    + " user_id=" + user_id + " uid=" + uid
                    + " content=" + content;
        }
    }

    /**
     * Only the value 1 counts as a PGC user.
     */
    public boolean isPGCUser() {
        return group == 1;
    }

    public boolean isVideoReady() {
        return ready == 1;
    }

    /**
     * Two messages are equal only when their int ids match and are nonzero. For example, 5 and 5
     * give a product of 25, so they are equal, while two messages with id 0 give 0 and never are.
     * The logging fires on every comparison, including list lookups.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TopicMessage) {
            TopicMessage message = (TopicMessage)obj;
            Log.d("TopicMessage", "l id="+id + "   r id="+message.id);
            return message.id == id && message.id * id != 0;
        }
        return false;
    }

    /**
     * Reads only the cursor's current row, so the caller must move the cursor onto a row first. A
     * null cursor returns null. The cursor must carry all twelve columns read below, because a
     * missing one gives index -1 to the getters. Fields with no column, such as url or nick, keep
     * their defaults. length is stored as TEXT but read with getInt.
     */
    public static TopicMessage cursor2TopicMessage(Cursor cursor) {
        TopicMessage result = null;
        if (cursor != null) {
            result = new TopicMessage();
            int taskIdCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_TASK_ID);
            int statusCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_STATUS);
            int vdCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_VD);
            int timeCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_CREATE_TIME);
            int anonymityCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_ANONYMITY);
            int msgCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_MSG);
            int pathCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_PATH);
            int imgCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_IMG);
            int lengthCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_LENGTH);
            int rotationCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_ROTATION_ANGLE);
            int mdCol = cursor.getColumnIndex(TopicDbContract.MsgColumns.COLUMN_MD);
            int idCol = cursor.getColumnIndex(TopicDbContract.MsgColumns._ID);
            
            result.taskId = cursor.getString(taskIdCol);
            result.uploadStatus = cursor.getInt(statusCol);
            result.dbId = cursor.getInt(idCol);
            result.vd = cursor.getString(vdCol);
            result.create_time = cursor.getInt(timeCol);
            result.anonymity = cursor.getInt(anonymityCol);
            result.msg = cursor.getString(msgCol);
            result.length = cursor.getInt(lengthCol);
            result.img = cursor.getString(imgCol);
            result.path = cursor.getString(pathCol);
            result.rotationAngle = cursor.getInt(rotationCol);
            result.md = cursor.getString(mdCol);
            // Every row loaded from the local table is treated as a video, whatever its stored
            // type column says.
            result.type = VIDEO_TYPE;
        }
        return result;
    }

    public String getMd() {
        return md;
    }

    /**
     * Always null for topic messages.
     */
    public String getTid() {
        return null;
    }

    public String getTitle() {
        return msg;
    }

    public String getRefUrl() {
        return url;
    }

    public String getPicUrl() {
        return img;
    }

    /**
     * The comment count is stored in cq, which travels in Parcels.
     */
    public void setCommentCount(int count) {
        cq = count;
    }

    public int getCommentCount() {
        return cq;
    }

    public void setPraiseCount(int count) {
        zan = count;
    }

    public int getPraiseCount() {
        return zan;
    }

    public boolean isPraised() {
        return zanbyme == 1;
    }

    /**
     * Stores the flag as 1 or 0 in zanbyme, the same encoding isPraised reads.
     */
    public void setPraised(boolean isPraise) {
        zanbyme = isPraise ? 1 : 0;
    }

    public int getPostTime() {
        return create_time;
    }

    public int getDuration() {
        return length;
    }

    /**
     * A destroy_time of 0 or less means the message never expires. Otherwise seconds are compared
     * with the clock in milliseconds: destroy_time 100 becomes 100000 ms, which is in the past, so
     * that message counts as destroyed.
     */
    public boolean isDestroyed() {
        Log.d("message", "isDestroyed " + "destroy_time=" + destroy_time);
        // destroy_time is in seconds; multiply as long to avoid int overflow
        return destroy_time > 0 && (destroy_time * 1000L) <= System.currentTimeMillis();
    }
}
