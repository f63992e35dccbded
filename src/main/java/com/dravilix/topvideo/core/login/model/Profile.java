/*
 * Mutable holder of a user's display profile: text fields, a gender and an integer status.
 * UserInfo2.toProfile fills one from the logged-in user and UserInfo2.updateFromProfile copies one
 * back, while ModifyUserPresenter hands one to LoginManager and its listener after an edit.
 */
package com.dravilix.topvideo.core.login.model;

import com.dravilix.topvideo.core.login.constants.Gender;

public class Profile {
    private String nickName;
    private String avatar;
    private String birthday;
    private String sign;
    private String tags;
    private String realName;
    private String location;
    /**
     * Starts as Gender.Unknown rather than null, so a profile whose gender is never set still
     * reports a value; setGender can still store null.
     */
    private Gender gender = Gender.Unknown;
    private int status;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only a status of exactly 1 counts as active; the default 0 and any other value return false.
     */
    public boolean isActive() {
        return status == 1;
    }

    /**
     * Leaves status out of the text, so two profiles that differ only in status print the same.
     */
    @Override
    public String toString() {
        return "Profile nickName = " + nickName + ",realName=" + realName
                + ",avatar=" + avatar + ",birthday=" + birthday + ",location="
                + location + ",sign=" + sign + ",tags=" + tags + ",gender="
                + gender;
    }
}
