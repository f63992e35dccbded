/*
 * Describes one uploaded video: the sender (hwid, uid), the video (vd), its title and text, when,
 * where and on which device it was shot, and its topic, self-destruct, anonymity and shoot type
 * settings as ints.
 */
package com.dravilix.topvideo.core.upload.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UploadDescribeParamsItem implements BaseJsonData {
	
	public String hwid; 			// 硬件id
	public String uid; 				// 用户唯一标识
	public String vd; 			    // 视频标识
	
	public String title; 			// 视频标题
	public String msg; 				// 视频描述
	public long time; 				// 视频拍摄时间
	public String pf;		 			// 上传平台
	public String device_name; 		// 拍摄设备名称
	public String lnglat; 			// 拍摄坐标
	
	public String provience; 		// 省
	public String city; 			// 市
	public String prefecture; 		// 区县
	public String address;			// 详细地址
	
	public int subject_id; 			// 所属话题id  
	public int auto_destroy; 		// 自毁
	public int anonymity; 			// 匿名
	
	public int shoot; 				// 拍摄类型
	
	@Override
	public String toString() {
		// Lists every field in declaration order for logging the whole item.
		return "UploadDescribeParamsItem [hwid=" + hwid + ", uid=" + uid
				+ ", vd=" + vd + ", title=" + title + ", msg=" + msg
				+ ", time=" + time + ", pf=" + pf
				+ ", device_name=" + device_name + ", lnglat=" + lnglat
				+ ", provience=" + provience + ", city=" + city
				+ ", prefecture=" + prefecture + ", address=" + address
				+ ", subject_id=" + subject_id + ", auto_destroy="
				+ auto_destroy + ", anonymity=" + anonymity + ", shoot=" + shoot + "]";
	}
}
