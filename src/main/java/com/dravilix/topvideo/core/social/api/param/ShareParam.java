/*
 * Holds the values sent with a share report. ShareApi.sendShare turns an instance into its POST
 * body through ApiRequestHelper.toPostData. Every field is a public string with no checks, so any
 * may be null.
 */
package com.dravilix.topvideo.core.social.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class ShareParam implements BaseJsonData{

    public static final String TAG = "ShareParam";
    public String type;
    public String channel;
    public String uid;
    public String user_id;
    public String user_nick;
    public String user_photo;
    public String title;
    public String desc;
    public String img;
    public String md;
    public String author_nick;
    public String subject_title;
    public String subject_id;
    public String series_id;

    /**
     * Lists every field in declaration order; a null field prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "ShareParam{" +
                "type='" + type + '\'' +
                ", channel='" + channel + '\'' +
                ", uid='" + uid + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_nick='" + user_nick + '\'' +
                ", user_photo='" + user_photo + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", img='" + img + '\'' +
                ", md='" + md + '\'' +
                ", author_nick='" + author_nick + '\'' +
                ", subject_title='" + subject_title + '\'' +
                ", subject_id='" + subject_id + '\'' +
                ", series_id='" + series_id + '\'' +
                '}';
    }
}
