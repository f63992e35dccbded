// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): playback status.
package com.jalravex.ads.vrlib.constant;

public enum PanoStatus {
    IDLE, PREPARED, PLAYING, PAUSED_BY_USER, FINISHED
}
