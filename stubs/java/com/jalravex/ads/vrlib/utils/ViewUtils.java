// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served).
package com.jalravex.ads.vrlib.utils;

import android.view.View;

public class ViewUtils {

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
