/*
 * Holds the jump url and picture of a subject push so it can travel in a Parcel. The fields are
 * written and read as two strings, in the order url then pic.
 */
package com.dravilix.topvideo.core.push.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectPushExtra implements Parcelable {
	// 专题跳转地址
	public String url;
	// 专题图片
	public String pic;

	public SubjectPushExtra() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order here must match the read order in the private constructor below, or url
		// and pic would come back swapped.
		parcel.writeString(url);
		parcel.writeString(pic);
	}
	
	public static Parcelable.Creator<SubjectPushExtra> CREATOR = new Parcelable.Creator<SubjectPushExtra>() {
		public SubjectPushExtra createFromParcel(Parcel parcel) {
			return new SubjectPushExtra(parcel);
		}

		public SubjectPushExtra[] newArray(int size) {
			return new SubjectPushExtra[size];
		}
	};

	private SubjectPushExtra(Parcel parcel) {
		url = parcel.readString();
		pic = parcel.readString();
	}
}
