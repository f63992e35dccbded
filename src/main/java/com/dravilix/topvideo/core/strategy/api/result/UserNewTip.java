/*
 * Describes how a new-content hint is shown (nothing, red dot, text or image) and compares two
 * hints only by the fields that matter for their display type.
 */
package com.dravilix.topvideo.core.strategy.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * 上新提示信息
 */
public class UserNewTip implements BaseJsonData {

    public static final int TYPE_NONE   = 0;    // 不显示提示
    public static final int TYPE_RED_POINT  = 1;    // 显示红点
    public static final int TYPE_TEXT   = 2;    // 显示文字
    public static final int TYPE_IMAGE  = 3;    // 显示图片

    /**
     * Holds one of the TYPE_ constants and selects which other fields equals looks at.
     */
    public int type;
    public int rpoint;

    public String title;        // 标题，文字显示
    public String img;          // 标签图，图片显示
    public String textcolor;    // 文字颜色

    /**
     * Local state only: equals ignores it, so a read and an unread copy of the same hint compare
     * equal.
     */
    public boolean isRead = false; // 是否已读

    /**
     * The types must match first; image tips then match on img, text tips on both textcolor and
     * title, and red-point tips on rpoint. A null img, title or textcolor on this side never
     * matches, and TYPE_NONE or any other type value falls through to false.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        }
        if(o instanceof UserNewTip) {
            UserNewTip otherTip = (UserNewTip)o;
            if (type == otherTip.type) {
                switch (type) {
                case TYPE_IMAGE:
                    return (img != null) && img.equals(otherTip.img);

                case TYPE_TEXT: {
                    boolean result = (textcolor != null) && textcolor.equals(otherTip.textcolor);
                    result = result && (title != null) && title.equals(otherTip.title);
                    return result;
                }

                case TYPE_RED_POINT:
                    return (rpoint == otherTip.rpoint);

                default:
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return " type:" + type
                + ", rpoint:" + rpoint + " title: " + title + " img: " + img + " textcolor: " + textcolor + " isRead: " + isRead;
    }
}
