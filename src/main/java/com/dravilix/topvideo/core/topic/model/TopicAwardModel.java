/*
 * Describes an award: background colour, background image, link, info text lines, an interval and
 * a type code. It is filled from JSON with Jackson renames (background, backgroundimg, info) and
 * passed between Android components as a Parcelable. The type code is read through isBurstAward
 * and isMessageAward, and any other value leaves both false.
 */
package com.dravilix.topvideo.core.topic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class TopicAwardModel implements Parcelable, BaseJsonData {

    public static final int TOPIC_AWARD_TYPE_NONE = 0;
    public static final int TOPIC_AWARD_TYPE_BURST = 1;
    public static final int TOPIC_AWARD_TYPE_MESSAGE = 2;

    @JsonProperty("background")
    public String bgColor;

    @JsonProperty("backgroundimg")
    public String image;

    public String url;

    @JsonProperty("info")
    public List<String> infoTexts;

    public int interval;

    /**
     * The default of 0 keeps both type predicates false when the JSON has no type field.
     */
    public int type = TOPIC_AWARD_TYPE_NONE;

    public TopicAwardModel() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods identically, or later fields shift.
     */
    protected TopicAwardModel(Parcel input) {
        bgColor = input.readString();
        image = input.readString();
        url = input.readString();
        infoTexts = input.createStringArrayList();
        interval = input.readInt();
        type = input.readInt();
    }

    public boolean isBurstAward() {
        return type == TOPIC_AWARD_TYPE_BURST;
    }

    public boolean isMessageAward() {
        return type == TOPIC_AWARD_TYPE_MESSAGE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bgColor);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeStringList(infoTexts);
        dest.writeInt(interval);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<TopicAwardModel> CREATOR = new  Parcelable.Creator<TopicAwardModel>() {
        @Override
        public TopicAwardModel createFromParcel(Parcel input) {
            return new TopicAwardModel(input);
        }

        @Override
        public TopicAwardModel[] newArray(int size) {
            return new TopicAwardModel[size];
        }
    };

    @Override
    public String toString() {
        // infoTexts and type are left out of this text.
        return "bgColor=" + bgColor + " image=" + image + " url=" + url + " interval=" + interval;
    }
}
