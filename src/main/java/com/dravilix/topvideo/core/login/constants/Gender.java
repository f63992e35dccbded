/*
 * Gender values with their short codes "m" and "f" (empty for Unknown), plus conversion from a
 * code and lookup of a localized label.
 */
package com.dravilix.topvideo.core.login.constants;

import android.content.Context;

import com.dravilix.topvideo.R;

/**
 * 性别
 */
public enum Gender {
    Unknown(""),    //未知
    Male("m"),      //男
    Female("f");     //女

    private String data;

    Gender(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Exact, case-sensitive match, so null, "M" or any other string gives Unknown.
     */
    public static Gender convertData2Gender(String data) {
        return Male.data.equals(data) ? Male :
                Female.data.equals(data) ? Female : Unknown;
    }

    /**
     * Starts from the unknown label, so a null gender or Unknown returns that label.
     */
    public static String getGenderName(Context context, Gender gender) {
        String gendername = context.getString(R.string.yf_topv_gend_unknown);
        if (gender != null) {
            switch (gender) {
                case Male:
                    gendername = context.getString(R.string.yf_topv_gend_male);
                    break;
                case Female:
                    gendername = context.getString(R.string.yf_topv_gend_female);
                    break;
                default:
                    break;
            }
        }
        return gendername;
    }


}
