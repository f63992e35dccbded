/*
 * Decides on which networks a stat event may be uploaded. Each network kind maps to one bit-flag
 * constant, with SEND_ALL as a wildcard and SEND_NONE for no connection. isSendAllowed compares
 * the current network's flag with an event's send setting, while getSendNetworkTypes lists the
 * event settings that qualify on a given network.
 */
package com.dravilix.stat;

import com.dravilix.base.utils.network.NetworkType;

public class NetworkSendRule {
    public static final int SEND_NONE = 0;// 0 不发送
    /**
     * 65536 shares no bit with the per-network flags, so isSendAllowed tests it by equality rather
     * than by masking.
     */
    public static final int SEND_ALL = 65536;//所有网络都可以发送
    public static final int SEND_WIFI = 4;
    public static final int SEND_2G = 8;
    public static final int SEND_3G = 16;
    public static final int SEND_4G = 32;
    public static final int SEND_UNKNOWN_NETWORK = 64;

    /**
     * Any value matching none of the listed constants, null included, keeps the initial
     * SEND_UNKNOWN_NETWORK (64); only NETWORK_NULL yields SEND_NONE.
     */
    public static int getNetworkSendType(NetworkType networkType) {
        int sendType = SEND_UNKNOWN_NETWORK;
        if (NetworkType.NETWORK_WIFI.equals(networkType)) {
            sendType = SEND_WIFI;
        } else if (NetworkType.NETWORK_2G.equals(networkType)) {
            sendType = SEND_2G;
        } else if (NetworkType.NETWORK_3G.equals(networkType)) {
            sendType = SEND_3G;
        } else if (NetworkType.NETWORK_4G.equals(networkType)) {
            sendType = SEND_4G;
        } else if (NetworkType.NETWORK_UNKNOWN.equals(networkType)) {
            sendType = SEND_UNKNOWN_NETWORK;
        } else if (NetworkType.NETWORK_NULL.equals(networkType)) {
            sendType = SEND_NONE;
        }
        return sendType;
    }

    /**
     * sendNetwork is tested as a bit mask: a current 3G network (16) with sendNetwork SEND_WIFI
     * (4) gives 16 & 4 = 0, so sending is refused, while SEND_ALL passes on every network except
     * no network.
     */
    public static boolean isSendAllowed(NetworkType targetNetworkType, int sendNetwork) {
        boolean isSendAllow = true;
        int targetNetworkSendType = getNetworkSendType(targetNetworkType);
        // 如果当前网络类型为无网络，不允许发送
        if (targetNetworkSendType == SEND_NONE) {
            isSendAllow = false;
        } else if (sendNetwork != SEND_ALL && (targetNetworkSendType & sendNetwork) <= 0) {
            // 只在sendNetwork不为SEND_ALL的时候才需要进行发送允许检查
            isSendAllow = false;
        }
        return isSendAllow;
    }

    /**
     * Only SEND_ALL and the four single-network flags pass; SEND_NONE, SEND_UNKNOWN_NETWORK and
     * combined masks such as 36 are rejected.
     */
    public static boolean isValidSendNetworkType(int sendNetworkType) {
        return sendNetworkType == SEND_ALL || sendNetworkType == SEND_WIFI
                || sendNetworkType == SEND_2G || sendNetworkType == SEND_3G || sendNetworkType == SEND_4G;
    }

    /**
     * 目标网络类型对符合匹配要求的事件网络发送类型
     */
    public static int[] getSendNetworkTypes(NetworkType targetNetworkType) {
        // WIFI admits all five settings, 4G all but SEND_WIFI, and 2G only SEND_ALL and SEND_2G;
        // any other input, including a null reference, returns null.
        int[] sendNetworkTypes = null;
        // 无网络或未知网络时，只发送SEND_ALL
        if (NetworkType.NETWORK_NULL.equals(targetNetworkType) || NetworkType.NETWORK_UNKNOWN.equals(targetNetworkType)) {
            sendNetworkTypes = new int[]{SEND_ALL};
        } else if (NetworkType.NETWORK_WIFI.equals(targetNetworkType)) {
            sendNetworkTypes = new int[]{SEND_ALL, SEND_WIFI, SEND_2G, SEND_3G, SEND_4G};
        } else if (NetworkType.NETWORK_2G.equals(targetNetworkType)) {
            sendNetworkTypes = new int[]{SEND_ALL, SEND_2G};
        } else if (NetworkType.NETWORK_3G.equals(targetNetworkType)) {
            sendNetworkTypes = new int[]{SEND_ALL, SEND_2G, SEND_3G};
        } else if (NetworkType.NETWORK_4G.equals(targetNetworkType)) {
            sendNetworkTypes = new int[]{SEND_ALL, SEND_2G, SEND_3G, SEND_4G};
        }
        return sendNetworkTypes;
    }
}
