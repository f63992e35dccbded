/*
 * Upload data entry that stores a class name and a map of string parameters, which the field
 * comments describe as what runs once the upload is done; it reports its KEY and is persistent.
 */
package com.dravilix.topvideo.core.upload.data;

import java.util.Map;

public class AfterFinishExecuter extends BaseUploadData{
	public static final String KEY="UPLOAD_AFTER_FINISH_EXECUTER";
	/**上传完成后需要执行的类名*/
	public String uploadedExcuteClass;
	/**执行时需要的参数表*/
	public Map<String, String> excuteParams;
	@Override
	public boolean isPersistent() {
		return true;
	}
	@Override
	public String getKey() {
		return KEY;
	}
	@Override
	public String toString() {
		return "[uploadedExcuteClass=" + uploadedExcuteClass + ", excuteParams=" + excuteParams
				+ "]";
	}
}
