/*
 * POST body for deleting uploads: device id, user id and the vd id list.
 */
package com.dravilix.topvideo.core.upload.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.ArrayList;

public class DeleteUploadParam implements BaseJsonData {
	public String hwid; 		// 硬件id
	public String uid; 			// 用户唯一标示
	public ArrayList<String> vd; // vd_id列表
}
