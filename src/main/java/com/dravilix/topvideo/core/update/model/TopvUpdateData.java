/*
 * Decoded update check reply: update holds one of the UPDATE_FLAG constants and force one of the
 * FORCE_FLAG constants, while the other fields describe the new package and its dialog. title
 * starts with a default text and keeps it unless the parsed reply sets it.
 */
package com.dravilix.topvideo.core.update.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopvUpdateData implements BaseJsonData{
	/**
	 * 无版本更新
	 */
	public static final int UPDATE_FLAG_FALSE = 0;
	/**
	 * 有版本更新
	 */
	public static final int UPDATE_FLAG_TRUE = 1;
	/**
	 * 请求错误
	 */
	public static final int UPDATE_FLAG_ERROR = -1;
	
	/**
	 * 非强制更新
	 */
	public static final int FORCE_FLAG_FALSE = 0;
	/**
	 * 强制更新
	 */
	public static final int FORCE_FLAG_TRUE = 1;
	
	/**
	 * 是否有更新
	 */
	public int update;
	/**
	 * 是否强制更新,0非强制更新，1强制更新
	 */
	public int force;
	/**
	 * 更新的版本号
	 */
	public int version;
	/**
	 * 版本名称
	 */
	public String version_name;
	/**
	 * 下载地址
	 */
	public String update_url;
	/**
	 * 版本特性说明
	 */
	public String update_info;
	/**
	 * md5验证
	 */
	public String md5;
	/**
	 * 弹框标题
	 */
	public String title = "新版本来了";
	
	@Override
	public String toString()
	{
	    StringBuilder sb = new StringBuilder();
	    // One field per line for logging; version is labelled ver, and the title line has no
	    // trailing newline.
	    sb.append("update:" + update + "\n");
	    sb.append("force:" + force + "\n");
	    sb.append("ver:" + version + "\n");
	    sb.append("version_name:" + version_name + "\n");
	    sb.append("update_url:" + update_url + "\n");
	    sb.append("update_info:" + update_info + "\n");
	    sb.append("md5:" + md5 + "\n");
	    sb.append("title:" + title);
	    
	    return sb.toString();
	}
}
