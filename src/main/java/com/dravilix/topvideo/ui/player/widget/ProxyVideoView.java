/*
 * ItemVideoView subclass with no added behaviour. The one-argument constructor passes a null
 * attribute set, and the two-argument one passes a zero default style.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dravilix.mediaplayer.video.ItemVideoView;

public class ProxyVideoView extends ItemVideoView {


	public ProxyVideoView(Context context) {
		super(context, null);
	}

	public ProxyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
    public ProxyVideoView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
    }

}
