/*
 * Serializable location record with public fields, where out-of-range defaults mark values that
 * were never set: latitude -100 and longitude -200 lie outside any valid coordinate, and the rest
 * use -1 or -300. toString turns the object into JSON.
 */
package com.dravilix.topv.location;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;

import java.io.Serializable;

public class YFLocation implements Serializable{
	
	/** 海拔高度 */
	public double altitude = -1;
	/** 纬度 */
	public double latitude = -100;
	/** 经度 */
	public double longitude = -200;
		
	//方向信息
	public float direction = -300f;
	public float speed = -1;
	
	public float radius = -1;
	public String addrStr;
	public String floor;
	
	/** 当前位置定位结果 */
	public int locType = -1;
	public int operators = -1;

	//-------------------------------------------------------------------------

	public String streetNumber;
	/** 行政区域编码 */
	public String cityCode;
	/** 省份 */
	public String province;
	/** 城市 */
	public String city;
	/** 区县 */
	public String district;
	/** 街道 */
	public String street;
	/**网络定位数据来源*/
	public String networkLocationType;
	
	public String time;
	
	/**
	 * Exact comparison with the -1 default, so a real altitude of exactly -1 also reads as absent.
	 */
	public boolean hasAltitude() {
		return this.altitude != -1;
	}
	
	public boolean hasAddr() {
		return !StringUtils.isEmpty(this.addrStr);
	}
	
	public boolean hasRadius() {
		return (this.radius != -1f);
	}
	
	@Override
	public String toString() {
		return JacksonUtils.shareJacksonUtils().parseObj2Json(this).toString();
	}

	
	
	
}
