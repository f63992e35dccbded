/*
 * Builds the JSON text sent for statistics records. recordToJson turns one record into a JSON
 * object with short fixed keys through Jackson. recordsToJson joins the records' stored content
 * strings into a JSON array by plain concatenation, so the result is valid JSON only if each
 * content string is. trimCommas removes the separator left over by these joining loops.
 */
package com.dravilix.stat.util;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.stat.StatRecord;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatStringUtil {
    public static final String ARRAY_START = "[";
    public static final String ARRAY_END = "]";
    public static final String OBJECT_START = "{";
    public static final String OBJECT_END = "}";
    public static final String COLON = ":";
    public static final String COMMA = ",";
    public static final String QUOTE = "\"";

    private static final String LOG_TAG = "StatStringUtil";

    public static String recordsToJson(List<StatRecord> allRecords) {
        if (allRecords == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ARRAY_START);
        StatRecord record;
        for(int i = 0; i < allRecords.size(); i++) {
            record = allRecords.get(i);
            // Content is filled in first when it is missing; records still without content are
            // skipped with a warning, so the array can hold fewer entries than the list, and an
            // empty list yields [].
            record.setupContentIfNull();
            if (record.getContent() != null) {
                sb.append(record.getContent()).append(COMMA);
            } else {
                Log.w(LOG_TAG, "convertRecordContentListToJson>>>record.content is null");        
            }
        }
        trimCommas(sb);
        sb.append(ARRAY_END);
        return sb.toString();
    }
    
    public static void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (map != null && key != null && value != null) {
            map.put(key, value);
        }
    }
    
    public static String recordToJson(StatRecord record) {
        if (record == null) {
            return null;
        }
        
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        // Fixed fields go in this order and nulls are left out; event params are added after them,
        // and a param whose key matches a fixed one, such as ID, replaces that value in its
        // original position.
        putIfNotNull(params, "tm", record.getCreateTime());
        putIfNotNull(params, "uid", record.getUid());
        putIfNotNull(params, "ver", record.getVersion());
        putIfNotNull(params, "prod", record.getProdType());
        putIfNotNull(params, "ch", record.getChannelType());
        putIfNotNull(params, "ruid", record.getUserId());
        putIfNotNull(params, "ID", record.getEventId());
        
        Hashtable<String, Object> paramList = record.getParamList();
        if (paramList != null && paramList.size() > 0) {
            params.putAll(paramList);
        }
        
        return mapToJson(params);
    }
    
    public static String mapToJson(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        return JacksonUtils.shareJacksonUtils().parseObj2Json(params);
    }

    private static StringBuilder appendQuoted(StringBuilder sb, String value) {
        return sb.append(QUOTE).append(value).append(QUOTE);
    }

    /**
     * Removes at most one comma at each end; the builder must be non-empty or substring throws,
     * which holds because both callers append the opening bracket first.
     */
    private static void trimCommas(StringBuilder sb) {
        if (sb.substring(0, 1).equals(COMMA)) {
            sb.deleteCharAt(0);
        }
        if (sb.substring(sb.length() - 1).equals(COMMA)) {
            sb.deleteCharAt(sb.length() - 1);
        }
    }

    public static String arrayToJson(Object[] array) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ARRAY_START);
        for (Object obj : array) {
            // Elements are written through their string form without quotes or escaping, so {"a",
            // 1} becomes [a,1].
            sb.append(obj).append(COMMA);
        }
        trimCommas(sb);
        sb.append(ARRAY_END);
        return sb.toString();
    }

}
