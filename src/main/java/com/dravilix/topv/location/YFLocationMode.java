/*
 * Three location sources: GPS only, network only, or both together.
 */
package com.dravilix.topv.location;

public enum YFLocationMode {
	/**
	 * 使用手机GPS定位
	 */
	GPS_MODE,
	/**
	 * 使用网络定位
	 */
	NETWORK_MODE,
	/**
	 * 同时使用GPS和网络定位
	 */
	MIXED_MODE;
	
}
