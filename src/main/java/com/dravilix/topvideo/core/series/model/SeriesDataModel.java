/*
 * Base item for series page lists: a single int style picks how an item is drawn, and the
 * constants below are its possible values. Only style crosses a Parcel, since writeToParcel and
 * the Parcel constructor write and read nothing else.
 */
package com.dravilix.topvideo.core.series.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * 该类可以理解为卡片的父类，一个页面所需的数据，将分类装入该类所属的子类
 */
public class SeriesDataModel implements Parcelable, BaseJsonData {
    
    /**
     * Values 1 to 7, the negative codes and the 30 to 35 timeline codes sit in separate ranges, so
     * no two constants share a value.
     */
    public static final int ITEM_TYPE_IMAGE_PAGER = 1;
    public static final int ITEM_TYPE_VIDEO = 2;
    public static final int ITEM_TYPE_TIMELINE = 3;
    public static final int ITEM_TYPE_HORIZONTAL = 4;
    public static final int ITEM_TYPE_VERTICAL = 5;
    public static final int ITEM_TYPE_GRID = 6;
    public static final int ITEM_TYPE_MORE = 7;

    public static final int ITEM_TYPE_SPLIT_AREA = -210;
    public static final int ITEM_TYPE_GROUP_TITLE = -211;
    public static final int ITEM_TYPE_SPLIT_LINE = -219;
    public static final int ITEM_TYPE_END_LINE = -220;
    
    public static final int ITEM_TYPE_TIMELINE_TAG_START = 31;
    public static final int ITEM_TYPE_TIMELINE_TAG = 30;
    public static final int ITEM_TYPE_TIMELINE_TEXT = 32;
    public static final int ITEM_TYPE_TIMELINE_IMG = 33;
    public static final int ITEM_TYPE_TIMELINE_VIDEO = 34;
    public static final int ITEM_TYPE_TIMELINE_SPLIT_LINE = 35;
    public SeriesDataModel() {
        super();
    }
    
    /**
     * Reads exactly the one int that writeToParcel writes, so reads and writes must stay in the
     * same order and count.
     */
    protected SeriesDataModel(Parcel in) {
        style = in.readInt();
    }

    /**
     * Stays 0 until set, and 0 matches none of the ITEM_TYPE_ constants.
     */
    public int style;

    /**
     * createFromParcel and newArray only delegate to the two helper methods.
     */
    public static final Parcelable.Creator<SeriesDataModel> CREATOR = new Parcelable.Creator<SeriesDataModel>() {
        public SeriesDataModel readModel(Parcel in) {
            return new SeriesDataModel(in);
        }

        public SeriesDataModel[] newModelArray(int size) {
            return new SeriesDataModel[size];
        }

        @Override
        public SeriesDataModel createFromParcel(Parcel source) {
            return readModel(source);
        }

        @Override
        public SeriesDataModel[] newArray(int size) {
            return newModelArray(size);
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(style);
    }

}
