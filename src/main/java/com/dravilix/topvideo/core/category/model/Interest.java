/*
 * Holds a user interest (id, name, sort order) that can travel in a Parcel, for example between
 * Android components. The Creator rebuilds it through the protected Parcel constructor.
 */
package com.dravilix.topvideo.core.category.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * 兴趣
 *
 */
public class Interest implements Parcelable, BaseJsonData {
	
	/**
	 * createFromParcel and newArray only forward to the helper methods readInterest and
	 * newInterestArray.
	 */
	public static final Creator<Interest> CREATOR = new Creator<Interest>() {
        public Interest readInterest(Parcel source) {
            return new Interest(source);
        }

        @Override
        public Interest createFromParcel(Parcel source) {
            return readInterest(source);
        }

        public Interest[] newInterestArray(int size) {
            return new Interest[size];
        }

        @Override
        public Interest[] newArray(int size) {
            return newInterestArray(size);
        }
    };

    public Interest() {}

    /**
     * Reads id, name and sort in the same order writeToParcel writes them; changing the order on
     * only one side mixes up the values.
     */
    protected Interest(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.sort = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.sort);
    }
	
	public int id;
	public String name;
	public int sort;
    
}
