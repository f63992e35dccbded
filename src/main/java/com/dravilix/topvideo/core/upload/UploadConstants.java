/*
 * Shared upload constants; SEPARATOR is the delimiter UploadDataHelper uses to join and split keys
 * and states.
 */
package com.dravilix.topvideo.core.upload;

public class UploadConstants {
	//魔术数
	public final static int MAGIC = 1397201348;
	
	/**
	 * 视频已存在的错误码
	 */
	public final static String VD_EXISTS_CODE = "VD_EXISTS";
	/**
	 * 多个参数的分隔符
	 */
	public final static String SEPARATOR = "|";
	/**
	 * 上传列表请求分页大小
	 */
	public final static int PAGE_SIZE = 20;
}
