/*
 * One shared image option set that shows the default video background as the placeholder while
 * loading and when loading fails.
 */
package com.dravilix.topvideo.utils;

import com.dravilix.base.image.DisplayImageOptions;
import com.dravilix.topvideo.R;

public class DefaultImageOptions {

    public static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .placeholder(R.drawable.yf_bg_video_default).error(R.drawable.yf_bg_video_default).build();
}
