/*
 * Concrete video view built on ApplicableVideoView with no added behaviour; each constructor
 * passes its arguments unchanged to the parent, so it can be created from code or inflated from
 * XML.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends ApplicableVideoView {
    private static final String TAG = "VideoView";

    public VideoView(final Context context) {
        super(context);
    }

    public VideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }


}
