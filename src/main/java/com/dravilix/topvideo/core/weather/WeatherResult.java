/*
 * Weather response entity read from JSON, with unknown properties ignored so that extra fields in
 * the input do not make parsing fail.
 */
package com.dravilix.topvideo.core.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dravilix.base.utils.json.BaseJsonData;

/**
 * 天气返回实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherResult implements BaseJsonData{
	/**天气icon路径
	 * */
	public String weather_icon;
	
	/**当前环境，如暴雨
	 * */
	public String current_condition;
	
	/**当前温度，单位摄氏度
	 * */
	public int now_temp_temp;
	
	/**空气质量指数
	 * */
	public int aqi;
	
	/**米，用于标示如：50km内视野
	 * */
	public String background;
	
	/**风向
	 * */
	public String wind_direction;
	
	/**风级
	 * */
	public int wind_level;
	
	/**空气质量描述，如优、良
	 * */
	public String quality_level;
	
	/**当天最高温度，摄氏度
	 * */
	public int today_temp_max;
	
	/**当天最低温度
	 * */
	public int today_temp_min;
	
	/**城市名称
	 * 如 昆明
	 * */
	public String city_name;
	
	/**天气链接以及文字
	 * */
	public MoreBean more;
	
	/**
	 * The nested bean needs its own ignoreUnknown flag because the outer class annotation does not
	 * cover nested types, so extra fields inside the more object are skipped too.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MoreBean implements BaseJsonData{
		public String txt;
		public String url;
	}
}
