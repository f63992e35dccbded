// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): what PanoPlayerActivity
// plays (its "configBundle" extra); newInstance() gives the defaults: a video, no window-mode button,
// hotspots kept, no file.
package com.jalravex.ads.vrlib.ui;

import java.io.Serializable;

public class Pano360ConfigBundle implements Serializable {
    private static final long serialVersionUID = 1L;

    private String filePath = "";
    private boolean imageModeEnabled;
    private boolean windowModeEnabled;
    private boolean removeHotspot;

    public static Pano360ConfigBundle newInstance() {
        return new Pano360ConfigBundle();
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isImageModeEnabled() {
        return imageModeEnabled;
    }

    public boolean isWindowModeEnabled() {
        return windowModeEnabled;
    }

    public boolean isRemoveHotspot() {
        return removeHotspot;
    }
}
