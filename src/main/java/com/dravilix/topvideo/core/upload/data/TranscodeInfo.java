/*
 * Transcode settings for one clip: source and destination paths, a trim window in milliseconds,
 * flip and crop types, output size, bit rate and frame rate, the mute flag and the material
 * folder. It is stored as persistent upload data under its KEY and can also be passed as a
 * Parcelable. The parcel constructor reads fields in exactly the order writeToParcel writes them.
 * mediaEditElements is skipped by JSON but carried in the parcel as a serialized list.
 */
package com.dravilix.topvideo.core.upload.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.player.core.edit.model.MediaEditElement;

import org.codehaus.jackson.annotate.JsonIgnore;

import java.util.ArrayList;

public class TranscodeInfo extends BaseUploadData implements Parcelable{
	public static final String KEY = "TRANSCODE_INFO"; 
	public String srcPath;
	public String dstPath;
	/**毫秒为单位*/
	public int startPos = 0;
	public int endPos = 0;
	public int flipType = 0;
	public int cropType = 0;
	public int expectSize = 480;
	public int bitRate =1024000;
	public int frameRate = 15;
	/** The original sound is left out of the result; dubs stay. */
	public boolean muteOriginalAudio = false;
	/** Folder of the files the edit makes (dubs/, stickers/). */
	public String materialDir;
	/** Mosaics, stickers and dubs laid over the clip; handed between the edit screens only. */
	@JsonIgnore
	public ArrayList<MediaEditElement> mediaEditElements;
	
	@Override
	public boolean isPersistent() {
		return true;
	}
	
	public static final Parcelable.Creator<TranscodeInfo> CREATOR = new Parcelable.Creator<TranscodeInfo>() {
		@Override
		public TranscodeInfo createFromParcel(Parcel source) {
			return new TranscodeInfo(source);
		}
		@Override
		public TranscodeInfo[] newArray(int size) {
			return new TranscodeInfo[size];
		}
	};
	
	/**
	 * Fields must be read in the same order writeToParcel writes them. A field added to only one
	 * side, or at a different position, shifts every field read after it.
	 */
	protected TranscodeInfo(Parcel source) {
		srcPath = source.readString();
		dstPath = source.readString();
		startPos = source.readInt();
		endPos = source.readInt();
		flipType = source.readInt();
		cropType = source.readInt();
		expectSize = source.readInt();
		bitRate = source.readInt();
		frameRate = source.readInt();
		// The boolean travels as an int, written as 1 or 0; on read, any nonzero value counts as
		// true.
		muteOriginalAudio = source.readInt() != 0;
		materialDir = source.readString();
		// The list comes back through Java serialization, so every element must be serializable
		// when written.
		mediaEditElements = (ArrayList<MediaEditElement>) source.readSerializable();
	}

	/**
	 * The no-argument constructor keeps the field defaults and lets Jackson build instances when
	 * reading JSON.
	 */
	public TranscodeInfo() {}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(srcPath);
		dest.writeString(dstPath);
		dest.writeInt(startPos);
		dest.writeInt(endPos);
		dest.writeInt(flipType);
		dest.writeInt(cropType);
		dest.writeInt(expectSize);
		dest.writeInt(bitRate);
		dest.writeInt(frameRate);
		dest.writeInt(muteOriginalAudio ? 1 : 0);
		dest.writeString(materialDir);
		dest.writeSerializable(mediaEditElements);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * Only the paths, trim window, flip and crop are printed; size, rates, mute flag and material
	 * folder are left out.
	 */
	@Override
	public String toString() {
		return "[srcPath=" + srcPath + ", dstPath=" + dstPath + ", startPos="
				+ startPos + ", endPos=" + endPos + ", flipType=" + flipType + 
				", cropType:" + cropType + "]";
	}

	/**
	 * Duration in seconds, keeping fractions: 2500 ms yields 2.5.
	 */
	public double getVideoDuration() {
		// If endPos is before startPos the result is negative; for example, a start of 3000 and an
		// end of 1000 give -2.0.
		return (endPos - startPos)/1000.0;
	}
}
