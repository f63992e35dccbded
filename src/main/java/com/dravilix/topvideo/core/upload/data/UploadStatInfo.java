/*
 * Upload statistics entry holding reupload, start and result times, and network, zone and result
 * codes. Unlike the other entries in the subtype table, it keeps the base isPersistent value of
 * false.
 */
package com.dravilix.topvideo.core.upload.data;

public class UploadStatInfo extends BaseUploadData {
	public static final String KEY="UPLOAD_VIDEO_STAT";
	public int reupload;
	public long startTime;
	public int net;
	public int zone;
	public int result;
	public long resultTime;
	@Override
	public String getKey() {
		return KEY;
	}
	@Override
	public String toString() {
		return "[reupload=" + reupload + ", startTime=" + startTime
				+ ", net=" + net + ", zone=" + zone + ", result=" + result
				+ ", resultTime:" + resultTime + "]";
	}
	
	
}
