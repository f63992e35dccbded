/*
 * Holds one signed-in user's identity, login platform, third-party auth id and token with their
 * expiry, and profile details such as nickname, avatar, location and gender. It is passed between
 * components as an Android Parcelable. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Most fields are
 * set directly or through simple setters; expiry text and seconds are always set together.
 */
package com.dravilix.topvideo.core.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserInfo implements Parcelable, BaseJsonData {
    // 用户ID
    private String mUserId = null;// 统一id

    // 登录平台
    private LoginPlatform mLoginPlatform;// 登录平台

    // 授权id，由第三方平台提供
    public String authId;

    // 账号令牌，由第三方平台提供
    public String token;

    // 用户昵称
    public String nickname;

    // 过期时间描述
    private String expire;
    private long expireInSeconds;// token 过期时间

    // 用户头像
    public String imageUrl;
    public String location;// 所在地
    public String gender;// 用户性别
    private boolean genderMale;// 男性为true

    public UserInfo() {
    }

    /**
     * 设置用户唯一id
     * 
     * @param id
     */
    public void setUserId(String id) {
        mUserId = id;
    }

    /**
     * 获取用户唯一id
     * 
     * @return
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * 获取登录平台
     * 
     * @return
     */
    public LoginPlatform getLoginPlatform() {
        return mLoginPlatform;
    }

    /**
     * 设置当前登录平台
     * 
     * @param platform
     *            平台类型
     */
    public void setLoginPlatform(LoginPlatform platform) {
        mLoginPlatform = platform;
    }

    /**
     * 设置当前登录平台
     * 
     * @param platform
     *            平台类型名称，不能为null
     */
    public void setLoginPlatform(String platform) {
        // valueOf needs the exact constant name, for example "SinaWeibo"; "sinaweibo" throws
        // IllegalArgumentException and null throws NullPointerException, and the platform is left
        // unchanged in both cases.
        setLoginPlatform(LoginPlatform.valueOf(platform));
    }

    /**
     * 是否是男性
     * 
     * @return
     */
    public boolean isGenderMale() {
        return genderMale;
    }

    /**
     * 设置性别
     * 
     * @param male
     *            传true为设置为男性， false为女性，不影响gender
     */
    public void setGenderMale(boolean male) {
        this.genderMale = male;
    }

    /**
     * 设置过期时间
     * 
     * @param desc
     *            过期时间描述
     * @param seconds
     *            token过期时间
     */
    public void setExpire(String desc, long seconds) {
        expire = desc;
        expireInSeconds = seconds;
    }

    /**
     * 获取过期时间描述
     * 
     * @return
     */
    public String getExpire() {
        return expire;
    }

    /**
     * 获取过期时间
     * 
     * @return token过期时间
     */
    public long getExpireInSeconds() {
        return expireInSeconds;
    }

    // 用于在activity之间传递信息
    public static Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Reads must follow writeToParcel field by field; a field added or moved on one side only
     * shifts every later value into the wrong field.
     */
    public UserInfo(Parcel in) {
        mUserId = in.readString();
        mLoginPlatform = (LoginPlatform) in.readSerializable();
        authId = in.readString();
        token = in.readString();
        nickname = in.readString();
        expire = in.readString();
        expireInSeconds = in.readLong();
        imageUrl = in.readString();
        location = in.readString();
        gender = in.readString();
        // Stored as an int, so only 1 restores true; 0 or any other value gives false.
        genderMale = in.readInt() == 1;// 是否是男性
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeSerializable(mLoginPlatform);
        dest.writeString(authId);
        dest.writeString(token);
        dest.writeString(nickname);
        dest.writeString(expire);
        dest.writeLong(expireInSeconds);
        dest.writeString(imageUrl);
        dest.writeString(location);
        dest.writeString(gender);
        dest.writeInt(genderMale ? 1 : 0);// 是否是男性
    }

}
