/*
 * Builds a stat event from an id and an insertion-ordered parameter map, and fixes at creation a
 * string key made from both, which identifies repeated occurrences of the same event. The key is
 * computed once in createEvent, so later edits through increaseValueByNumber or changeValue leave
 * it unchanged, which keeps counter lookups in StatManager stable. Each event also carries how it
 * should be sent, defaulting to SendType.Normal on WIFI.
 */
package com.dravilix.stat;

import com.dravilix.base.utils.Log;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class StatEvent implements Serializable {
    private static final String TAG = "StatEvent";
    private static final String BRACE_LEFT = "[";
    private static final String BRACE_RIGHT = "]";
    // 统计事件key
    // eventId+paramList的字符串表示，作为唯一标识统计事件的key
    public String statEventKey = null;
    public String eventId = null;
    public LinkedHashMap<String, Object> paramList = null;
    SendType sendType = SendType.Normal;
    private int sendNetworkType = NetworkSendRule.SEND_WIFI;

    /**
     * keyValues alternate key and value, e.g. ("play", "song", "a", "count", 1) gives {song=a,
     * count=1}; fewer than two items leave the map null, and each even-position item is cast to
     * String.
     */
    public static StatEvent createEvent(String eventID, Object... keyValues) {
        LinkedHashMap<String, Object> paramList = null;
        if (keyValues != null && keyValues.length > 1) {
            paramList = new LinkedHashMap<String, Object>(keyValues.length / 2);
            // 每次走两步：键和值
            for (int i = 0; i < keyValues.length; i += 2) {
                paramList.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return createEvent(eventID, paramList);
    }

    public static StatEvent createEvent(String eventId, LinkedHashMap<String, Object> paramList) {
        StatEvent event = new StatEvent();
        event.eventId = eventId;
        event.paramList = paramList;
        event.statEventKey = event.createStatEventKey();
        return event;
    }

    /**
     * Pairs keys and values by index, but only when both arrays hold more than one item and have
     * equal length; otherwise the map stays null. Pairs with a null key or value are skipped with
     * a warning.
     */
    public static StatEvent createStatEvent(String eventId, String[] keys, Object... values) {
        LinkedHashMap<String, Object> paraMap = null;
        if (keys != null && keys.length > 1 && values != null && values.length > 1) {
            if (keys.length == values.length) {
                paraMap = new LinkedHashMap<String, Object>(keys.length);
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i] != null && values[i] != null) {
                        paraMap.put(keys[i], values[i]);
                    } else {
                        Log.w(TAG, "createStatEvent>>>i" + i + "," + keys[i] + "=" + values[i]);
                    }
                }
            } else {
                Log.w(TAG, "createStatEvent>>>Not same array length. keys.length=" + keys.length + ",values.length=" + values.length);
            }
        }
        return createEvent(eventId, paraMap);
    }

    /**
     * Relies on LinkedHashMap.toString, so order matters: id "play" with {song=a, count=1} gives
     * "[play]{song=a, count=1}", the same pairs in another order give a different key, and a null
     * map gives "[play]null".
     */
    public String createStatEventKey() {
        StringBuilder builder = new StringBuilder();
        builder.append(BRACE_LEFT).append(eventId).append(BRACE_RIGHT);
        builder.append(paramList);
        return builder.toString();
    }

    public String getStatEventKey() {
        return statEventKey;
    }

    public void setStatEventKey(String statEventKey) {
        this.statEventKey = statEventKey;
    }

    /**
     * @param key 只有整型的值才会成功
     * @param number
     * @return 是否成功
     */
    public boolean increaseValueByNumber(String key, int number) {
        boolean isSucc = false;
        if (paramList.containsKey(key)) {
            Object value = paramList.get(key);
            if (value instanceof Integer) {
                int newValue = ((Integer) value) + number;
                paramList.put(key, newValue);
                Log.i(TAG, "increaseValueByNumber key: " + key + " newValue=" + newValue);
                isSucc = true;
            }
        }
        return isSucc;
    }

    /**
     * Replaces only keys already present; it never adds a key.
     */
    public boolean changeValue(String key, Object newValue) {
        boolean isSucc = false;
        if (paramList.containsKey(key)) {
            paramList.put(key, newValue);
            isSucc = true;
        }
        return isSucc;
    }

    public void setSendType(SendType sendType) {
        this.sendType = sendType;
    }

    public SendType getSendType() {
        return sendType;
    }

    public int getSendNetworkType() {
        return sendNetworkType;
    }

    public void setSendNetworkType(int sendNetworkType) {
        // Values such as SEND_UNKNOWN_NETWORK (64) or a combined mask fall back to SEND_WIFI.
        if (!NetworkSendRule.isValidSendNetworkType(sendNetworkType)) {
            Log.w(TAG, "setSendNetworkType>>>The value is invalid, sendNetworkType=" + sendNetworkType + ",assign default one.");
            sendNetworkType = NetworkSendRule.SEND_WIFI;
        }
        this.sendNetworkType = sendNetworkType;
    }

    public void setParamList(LinkedHashMap<String, Object> paramList) {
        this.paramList = paramList;
    }

    public LinkedHashMap<String, Object> getParamList() {
        return paramList;
    }

    public static void putNonNullValueIntoMap(Map<String, Object> map, String key, Object value) {
        if (map != null && key != null && value != null) {
            map.put(key, value);
        }
    }
}
