// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): the colour filters the
// player cycles through.
package com.jalravex.ads.vrlib.filters.advanced;

public enum FilterType {
    ORIGINAL, GRAYSCALE;

    public FilterType next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
