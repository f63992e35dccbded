/*
 * A server toast message kept with its type. It is Serializable, so it can be put in a Bundle or
 * an Intent. The no-argument constructor serves Jackson, and the two-argument one serves code.
 */
package com.dravilix.topvideo.core.burst.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.io.Serializable;

/**
 * A toast the server asks to show: toast_type 1 shows it with the baobaobi (currency) icon, other
 * values with the default icon.
 */
public class ToastModel implements BaseJsonData, Serializable {
    public int toast_type;
    public String toast;

    public ToastModel() {
    }

    public ToastModel(int toastType, String toast) {
        this.toast_type = toastType;
        this.toast = toast;
    }

    @Override
    public String toString() {
        return "ToastModel{toast_type=" + toast_type + ", toast='" + toast + "'}";
    }
}
