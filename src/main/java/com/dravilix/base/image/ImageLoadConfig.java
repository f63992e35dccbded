/*
 * Process-wide switch that ImageLoader reads each time it builds a load.
 */
package com.dravilix.base.image;

/**
 * Global switches of {@link ImageLoader}.
 */
public class ImageLoadConfig {

    /**
     * While blocked, network images are only taken from the cache and never downloaded.
     */
    private static volatile boolean sImageBlocked = false;

    public static void setImageBlocked(boolean blocked) {
        // The field is volatile, so a change made on one thread is seen by loads built afterwards
        // on any thread; requests already built keep their mode.
        sImageBlocked = blocked;
    }

    public static boolean isImageBlocked() {
        return sImageBlocked;
    }
}
