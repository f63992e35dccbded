/*
 * Lenient conversions from strings to numbers, booleans and colors that give back a caller default
 * instead of throwing, plus dp and sp to pixel conversion. Each parser first asks StringChecker
 * whether the input is empty and returns the default if so, otherwise tries the platform parser
 * and ignores its failure.
 */
package com.dravilix.recorder.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class StringUtil {
	private static final String EMPTY = "";
	
	/**
	 * 若输入的字符串不为空就将其返回，否则返回空字符串
	 * @param str
	 * @return
	 */
	public static String getStringOrEmpty(String str){
		return StringChecker.isEmpty(str) ? EMPTY : str;
	}
	
	/**
	 * 将对象转换为字符串，若为空则解析出空字符串
	 * @param obj
	 * @return
	 */
	public static String objectToString(Object obj){
		return StringChecker.isNullOrEmpty(obj) ? EMPTY : obj.toString();
	}
	
	/**
	 * 将字符串转换为整型数字，若解析前不为空，处理中出错，则返回0，若为空直接返回0
	 * @param intString
	 * @return
	 */
	public static int parseInt(String intString){
		return parseInt(intString, 0);
	}
	
	/**
	 * 将字符串转换为整型数字，若解析前不为空，处理中出错，则返回默认数值，若为空直接返回默认值
	 * @param intString
	 * @param defaultValue 默认数值
	 * @return
	 */
	public static int parseInt(String intString, int defaultValue){
		// Integer.parseInt does not trim, so "12a" and " 12" both return defaultValue.
		if(StringChecker.isEmpty(intString)){
		}else{
			try {
				defaultValue = Integer.parseInt(intString);
			} catch (NumberFormatException numberFormatException) {
			}
		}
		return defaultValue;
	}
	
	/**
	 * 将字符串转换为bool值，若无法识别则返回false，若为空直接返回false
	 * @param booleanString
	 * @return
	 */
	public static boolean parseBoolean(String booleanString){
		return parseBoolean(booleanString, false);
	}
	
	/**
	 * 将字符串转换为bool值，若无法识别则返回默认值，若为空直接返回默认值
	 * @param booleanString
	 * @param defaultValue 默认值
	 * @return
	 */
	public static boolean parseBoolean(String booleanString, boolean defaultValue){
		if(!StringChecker.isEmpty(booleanString)){
			// Words match case-insensitively, digits exactly; anything else, such as "yes" or
			// "01", keeps defaultValue.
			if("false".equalsIgnoreCase(booleanString) || "0".equals(booleanString)){
				defaultValue = false;
			}else if("true".equalsIgnoreCase(booleanString) || "1".equals(booleanString)){
				defaultValue = true;
			}
		}
		return defaultValue;
	}
	
	/**
	 * 将字符串转换为浮点型数字，若解析前不为空，处理中出错，则返回0，若为空直接返回0
	 * @param floatString
	 * @return
	 */
	public static float parseFloat(String floatString){
		return parseFloat(floatString, 0f);
	}
	
	
	/**
	 * 将字符串转换为浮点型数字，若解析前不为空，处理中出错，则返回默认值，若为空直接返回默认值
	 * @param floatString
	 * @return
	 */
	public static float parseFloat(String floatString, float defaultValue){
		if(!StringChecker.isEmpty(floatString)){
			try {
				// Float.parseFloat trims surrounding whitespace, so "1.5 " parses; text such as
				// "abc" keeps defaultValue.
				defaultValue = Float.parseFloat(floatString);
			}catch (NumberFormatException numberFormatException) {
			}
		}
		return defaultValue;
	}
	
	/**
	 * 将字符串转换为长整型数字，若解析前不为空，处理中出错，则返回0，若为空直接返回0
	 * @param longString
	 * @return
	 */
	public static long parseLong(String longString){
		return parseLong(longString, 0);
	}
	
	
	/**
	 * 将字符串转换为长整型数字，若解析前不为空，处理中出错，则返回默认值，若为空直接返回默认值
	 * @param longString
	 * @param defaultValue 默认值
	 * @return
	 */
	public static long parseLong(String longString, long defaultValue){
		if(!StringChecker.isEmpty(longString)){
			try {
				// Values outside the long range also fail and keep defaultValue.
				defaultValue = Long.parseLong(longString);
			}catch (NumberFormatException numberFormatException) {
			}
		}
		return defaultValue;
	}
	
	/**
	 * 将字符串转换为短整型数字，若解析前不为空，处理中出错，则返回0，若为空直接返回0
	 * @param shortString
	 * @return
	 */
	public static short parseShort(String shortString){
		return parseShort(shortString, (short)0);
	}
	
	
	/**
	 * 将字符串转换为短整型数字，若解析前不为空，处理中出错，则返回默认值，若为空直接返回默认值
	 * @param shortString
	 * @param defaultValue 默认值
	 * @return
	 */
	public static short parseShort(String shortString, short defaultValue){
		if(!StringChecker.isEmpty(shortString)){
			try {
				// Only -32768 to 32767 parse; "40000" keeps defaultValue.
				defaultValue = Short.parseShort(shortString);
			}catch (NumberFormatException numberFormatException) {
			}
		}
		return defaultValue;
	}
	
	public static int parseColor(String str, int defaultColor){
		int color = defaultColor;
		if(!StringChecker.isEmpty(str)){
			try{
				// Every exception is caught, including the IllegalArgumentException for an unknown
				// color, so defaultColor is returned.
				color = Color.parseColor(str);
			}catch(Exception exception){
				//Ignore
			}
		}
		return color;
	}
	
	public static int dipToPixels(Context context,float dip){
		// The float result is truncated, not rounded. Example at density 1.5: 10 dp gives 15
		// pixels, 1 dp gives 1.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}
	
	public static int spToPixels(Context context, float sp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
}
