/*
 * POST body for the upload list request; p and page_size select the page.
 */
package com.dravilix.topvideo.core.upload.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class GetUploadParam implements BaseJsonData {
	public String hwid; 		// 硬件id
	public String uid; 			// 用户唯一标示
	public int p; 				// 当前页码
	public int page_size; 		// 页大小
	public String md; 			// 差分标识
	
	@Override
	public String toString() {
		// md is left out, so logs of burst requests do not show it.
		return "[hwid=" + hwid + ", uid=" + uid + ", p=" + p 
				+ ", page_size=" + page_size + "]";
	}
}
