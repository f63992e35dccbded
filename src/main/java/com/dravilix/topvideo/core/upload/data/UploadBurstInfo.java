/*
 * Parcelable and cloneable form of UploadBean. The parcel carries the keyset as one joined string,
 * the upload data map as JSON through UploadDataHelper, and the state as its int code. fileId,
 * uploadedBlocks and retryTimes are not written, so a bean read from a parcel has them at their
 * defaults. clone gives the copy its own data map holding the same entries.
 */
package com.dravilix.topvideo.core.upload.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.upload.helper.UploadDataHelper;

import java.util.HashMap;
import java.util.Map;

public class UploadBurstInfo extends UploadBean implements Parcelable, Cloneable{
	
	public UploadBurstInfo() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them. A null or empty keys string leaves the
	 * keyset null, and the data map is rebuilt from JSON through UploadDataHelper.
	 */
	public UploadBurstInfo(Parcel source) {
		taskId = source.readString();
		filePath = source.readString();
		netMode = source.readString();
		String keysValue = source.readString();
		if (keysValue != null && keysValue.length() > 0) {
			addKeys(UploadDataHelper.splitKeys(keysValue));
		}
		createTime = source.readLong();
		progress = source.readInt();
		fileSize = source.readLong();
		faileMessage = source.readString();
		errorCode = source.readInt();
		// An unknown code becomes NONE through formatValue.
		state = UploadState.formatValue(source.readInt());
		uploadDatas = UploadDataHelper.fromJson(source.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(taskId);
		dest.writeString(filePath);
		dest.writeString(netMode);
		dest.writeString(UploadDataHelper.joinKeys(getKeyset()));
		dest.writeLong(createTime);
		dest.writeInt(progress);
		dest.writeLong(fileSize);
		dest.writeString(faileMessage);
		dest.writeInt(errorCode);
		// state must be set before writing, because its int code is read with getValue.
		dest.writeInt(state.getValue());
		dest.writeString(UploadDataHelper.toJsonAll(uploadDatas));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UploadBurstInfo> CREATOR = new Parcelable.Creator<UploadBurstInfo>() {
		@Override
		public UploadBurstInfo createFromParcel(Parcel source) {
			return new UploadBurstInfo(source);
		}

		@Override
		public UploadBurstInfo[] newArray(int size) {
			return new UploadBurstInfo[size];
		}
	};

	/**
	 * super.clone copies every field as it is; only the data map is then replaced with a new map,
	 * and the entries inside it are the same objects. Any exception is printed and the method
	 * returns null.
	 */
	@Override
	protected UploadBurstInfo clone() throws CloneNotSupportedException {
		UploadBurstInfo result = null;
		try {
			result = (UploadBurstInfo) super.clone();
			result.state = state;
			if (getKeyset() != null) {
				result.addKeys((getKeyset()));
			}
			Map<String, BaseUploadData> datas = new HashMap<String, BaseUploadData>();
			// A null uploadDatas yields an empty map in the copy.
			if (uploadDatas != null) {
				datas.putAll(uploadDatas);
			}
			result.uploadDatas = datas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
