// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): display modes (one
// picture or one per eye) and interactive modes (follow the device's motion or the finger).
package com.jalravex.ads.vrlib.constant;

public enum PanoMode {
    SINGLE_SCREEN, DUAL_SCREEN, MOTION, TOUCH
}
