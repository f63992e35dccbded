package com.dravilix.topvideo.core.im.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonProperty;

public class ChatUser implements Parcelable, BaseJsonData {
    public int type;
    /**
     * Maps to the JSON key "user_id".
     */
    @JsonProperty("user_id")
    public String userId;
    public String nick;
    public String avatar;
    public int group;
    /**
     * 1 means replies are allowed and is the default; isReply tests for exactly 1.
     */
    public int reply = 1;

    public ChatUser() {

    }

    /**
     * The read order must match writeToParcel field for field; adding a field means changing both
     * in the same position.
     */
    protected ChatUser(Parcel in) {
        type = in.readInt();
        userId = in.readString();
        nick = in.readString();
        avatar = in.readString();
        group = in.readInt();
        reply = in.readInt();
    }

    public boolean isReply() {
        return reply == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(userId);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeInt(group);
        dest.writeInt(reply);
    }

    public static final Creator<ChatUser> CREATOR = new Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel in) {
            return new ChatUser(in);
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChatUser) {
            ChatUser chatUser = (ChatUser) o;
            // An empty userId on this side matches any ChatUser of the same type, so this check is
            // not symmetric.
            return this.type == chatUser.type &&
                    (TextUtils.isEmpty(this.userId) || (!TextUtils.isEmpty(this.userId) && this.userId.equals(chatUser.userId)));
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "ChatUser{" +
                "type=" + type +
                ", userId='" + userId + '\'' +
                ", nick='" + nick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", group=" + group +
                ", reply=" + reply +
                '}';
    }
}
