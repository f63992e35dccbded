/*
 * Holds one topic's data, filled from JSON through the Jackson property annotations and passed
 * between Android components as a Parcelable. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so a field added to one must be added at the same position
 * in the other. awardModel and similarList are mapped only from JSON and are not part of the
 * parcel layout, so a copy rebuilt from a parcel has them null.
 */
package com.dravilix.topvideo.core.topic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.similar.model.SimilarBaseModel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class TopicModel implements Parcelable,BaseJsonData{
    /**
     * The creator overrides Creator's methods with Object return types; each one delegates to a
     * typed helper, so the objects it returns are TopicModel instances and TopicModel arrays.
     */
    public static final Parcelable.Creator<TopicModel> CREATOR=new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return createTopic(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return newTopicArray(i);
        }

        public TopicModel createTopic(Parcel parcel){
            return new TopicModel(parcel);
        }

        public TopicModel[] newTopicArray(int size){
            return new TopicModel[size];
        }
    };

    /**
     * Named values for subject_class; its default of 0 equals SUBJECT_CLASS_ORIGINAL.
     */
    public static final int SUBJECT_CLASS_ORIGINAL=0;
    public static final int SUBJECT_CLASS_BONUS=1;
    public static final int SUBJECT_CLASS_BROWSER=2;
    public int id;
    public String title;
    public String content;
    public String img;
    public int anonymity;
    /**
     * createTime is an int while destroyTime is a long, and the parcel code uses readInt/writeInt
     * and readLong/writeLong to match, so changing either field's type means changing both parcel
     * calls.
     */
    @JsonProperty("create_time")
    public int createTime;
    @JsonProperty("destroy_time")
    public long destroyTime;
    public int member;
    @JsonProperty("reply_count")
    public int replyCount;
    @JsonProperty("video_count")
    public int videoCount;
    public String share_url;
    public int subject_class=0;
    public String act_url;

    @JsonProperty("hotvideo")
    public TopicMessage hotBurst;

    public String host;
    public String avatar;//头像地址

    @JsonProperty("banner")
    public TopicAwardModel awardModel;
    @JsonProperty("similar")
    public List<SimilarBaseModel> similarList;


    public TopicModel(){

    }

    protected TopicModel(Parcel parcel){
        id=parcel.readInt();
        title=parcel.readString();
        content=parcel.readString();
        img=parcel.readString();
        anonymity=parcel.readInt();
        createTime=parcel.readInt();
        destroyTime=parcel.readLong();
        member=parcel.readInt();
        replyCount=parcel.readInt();
        videoCount=parcel.readInt();
        share_url=parcel.readString();
        subject_class=parcel.readInt();
        act_url=parcel.readString();
        // The class loader of TopicMessage is needed to recreate the nested parcelable; a null
        // hotBurst written by writeParcelable reads back as null.
        hotBurst=parcel.readParcelable(TopicMessage.class.getClassLoader());
        host=parcel.readString();
        avatar=parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(img);
        parcel.writeInt(anonymity);
        parcel.writeInt(createTime);
        parcel.writeLong(destroyTime);
        parcel.writeInt(member);
        parcel.writeInt(replyCount);
        parcel.writeInt(videoCount);
        parcel.writeString(share_url);
        parcel.writeInt(subject_class);
        parcel.writeString(act_url);
        parcel.writeParcelable(hotBurst,i);
        parcel.writeString(host);
        parcel.writeString(avatar);
    }
}
