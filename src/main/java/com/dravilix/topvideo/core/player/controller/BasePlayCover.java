/*
 * Base for views laid over the player. Subclasses must supply createView. The setters default to
 * doing nothing, so a cover overrides only the inputs it uses, and a CoverListener is ignored
 * unless a subclass overrides setCoverListener.
 */
package com.dravilix.topvideo.core.player.controller;

import android.view.View;
import android.view.ViewGroup;

import com.dravilix.topvideo.core.player.PlayerEventSource;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;

public abstract class BasePlayCover {
	public static final String TAG = "BasePlayCover";

	public interface CoverListener {
		void onReplay();
	}

	public abstract View createView(ViewGroup parent);

	public void setPlayBean(VideoPlayBean bean) {
	}

	public void setPlayController(VideoPlayer playController) {
	}

	public void setCoverCallback(PlayerEventSource callback) {
	}

	public void setCoverListener(CoverListener listener) {
	}

}
