/*
 * Converts upload records and their key and state strings. toJson and fromJson move a map of
 * BaseUploadData keyed by getKey() to and from a JSON list; joinKeys/splitKeys and
 * combineState/parseState build and read SEPARATOR-delimited strings; copyFields copies same-named
 * fields by reflection.
 */
package com.dravilix.topvideo.core.upload.helper;

import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.upload.UploadConstants;
import com.dravilix.topvideo.core.upload.data.BaseUploadData;
import com.dravilix.topvideo.core.upload.data.State;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadDataHelper {
	private static final String TAG = "UploadDataHelper";

	/**
	 * UploadDatas to Json
	 * @param map 上传数据实体
	 * @param filter true-只保留需要持久化的实体，false:所有上传数据
	 * @return
	 */
	public static String toJson(Map<String, BaseUploadData> map, boolean filter) {
		if (map == null) {
			return null;
		}

		// Values go into a new list, so dropping non-persistent entries leaves the caller's map
		// untouched; order follows the map's iteration order.
		List<BaseUploadData> datas = new ArrayList<BaseUploadData>();
		datas.addAll(map.values());
		if (filter) {
			Iterator<BaseUploadData> it = datas.iterator();
			while (it.hasNext()) {
				BaseUploadData data = it.next();
				if (!data.isPersistent()) {
					it.remove();
				}
			}
		}

		return JacksonUtils.shareJacksonUtils().parseObj2Json(datas);		
	}
	/**
	 * 所有上传数据转为Json
	 * @param map 上传数据实体
	 * @return
	 */
	public static String toJsonAll(Map<String, BaseUploadData> map) {
		return toJson(map, false);
	}

	public static Map<String, BaseUploadData> fromJson(String json) {
		Map<String, BaseUploadData> map = null;
		if (!TextUtils.isEmpty(json)) {
			List<BaseUploadData> datas = JacksonUtils.shareJacksonUtils().parseJson2List(json, BaseUploadData.class);
			if (datas != null && !datas.isEmpty()) {
				// Returns null, not an empty map, for empty input or an empty list; records
				// sharing a key keep only the last one.
				map = new HashMap<String, BaseUploadData>();
				for (BaseUploadData data : datas) {
					map.put(data.getKey(), data);
				}
			}
		}

		return map;
	}
	
	/**
	 * 自动补头尾|
	 * @param keys
	 * @return
	 */
	public static String joinKeys(Set<String> keys) {
		if (keys == null || keys.isEmpty()) {
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		// Output starts and ends with the separator: {a, b} gives |a|b| in set order, and a set
		// holding only empty keys gives just |.
		sb.append(UploadConstants.SEPARATOR);
		for (String key : keys) {
			if (!TextUtils.isEmpty(key)) {
				sb.append(key).append(UploadConstants.SEPARATOR);
			}
		}

		return sb.toString(); 
	}
	
	public static Set<String> splitKeys(String keysStr) {
		Set<String> keys = null;
		if (TextUtils.isEmpty(keysStr)) {
			return keys;
		}
		
		keys = new HashSet<String>();
		// Reverses joinKeys: |a|b| yields {a, b}, the empty pieces from the outer | are dropped,
		// and empty input returns null.
		String []keyArray = keysStr.split("\\|");
		for (String key : keyArray) {
			if (!TextUtils.isEmpty(key)) {
				keys.add(key);
			}
		}
		
		return keys;
	}
	
	public static String combineState(State.UploadState uploadState, State.ServerStatus uiStatus) {
		String strUiStatus = (uploadState == null ? "" : String.valueOf(uploadState.getValue()));
		String strServerStatus = (uiStatus == null ? "" : String.valueOf(uiStatus.getValue()));
		// Upload value 2 and server value 3 give 2|3; a null side becomes empty, as in 2|.
		String combind = strUiStatus + UploadConstants.SEPARATOR + strServerStatus;
		Log.i(TAG, "combineState state:" + combind);
		return combind;
	}

	public static State.UploadState parseState(String state) {
		State.UploadState uploadState = null;
		if (!TextUtils.isEmpty(state)) {
			// Only the first piece is read: 2|3 yields formatValue(2), while |3 or a non-numeric
			// piece yields null.
			String[] values = state.split("\\" + UploadConstants.SEPARATOR);
			if (values.length != 0 && !TextUtils.isEmpty(values[0])) {
				try {
					uploadState = State.UploadState.formatValue(Integer.parseInt(values[0]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return uploadState;
	}

	public static <T, S> T copyFields(T target, S source) {
		if (target == null || source == null) {
			return null;
		}
		Log.i(TAG, "target{" + target + "}, source{" + source + "}");
		
		// Only fields declared directly on the source's class are read; inherited ones are not
		// copied.
		Field[] fields = source.getClass().getDeclaredFields();
		// Returns null rather than target when the source class declares no fields.
		if (fields == null || fields.length == 0) {
			return null;
		}

		for (Field field : fields) {
			try {
				// Matched by name on the target's own declared fields; a field the target lacks or
				// a type mismatch throws and is skipped for that field only.
				Field targetField = target.getClass().getDeclaredField(field.getName());
				if (targetField != null) {
					targetField.setAccessible(true);
					field.setAccessible(true);

					Object obj = field.get(source);
					Log.i(TAG, "sorceType : " + field.getGenericType() + ", sourceValue : " + obj);
					// Null source values leave the target's value unchanged.
					if (obj != null) {
						targetField.set(target, obj);
					}
				}
			} catch (Exception e) {
			}	
		}
	
		return target;
	}	
}
