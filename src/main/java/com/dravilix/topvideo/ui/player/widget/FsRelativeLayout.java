/*
 * Plain RelativeLayout subclass that adds no behaviour; its three constructors forward to the
 * matching RelativeLayout ones, so it can be created from code or inflated from XML with or
 * without a default style.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FsRelativeLayout extends RelativeLayout {
	private static final String TAG = "FsRelativeLayout";

    public FsRelativeLayout(Context context) {
        super(context);
    }

    public FsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
