/*
 * Location modes that BaiduLocationConverter maps to Baidu's sensor, battery-saving and
 * high-accuracy modes.
 */
package com.dravilix.topvideo.core.location.locate;

public enum YFLocationMode {
    GPS_MODE, NETWORK_MODE, MIXED_MODE
}
