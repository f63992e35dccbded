package com.dravilix.topvideo.core.player.component;

import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;

/**
 * Combines all player listener interfaces with lifecycle events, so one object can observe every
 * player event.
 */
public interface PlayerEventListener extends VideoPlayer.BufferListener,
        VideoPlayer.ProgressListener, VideoPlayer.ParseListener, VideoPlayer.PlayStateListener {

  void onReset();

  void onPlayRequested(VideoPlayBean playBean, boolean restoreLastPlayPos,
                       boolean continuePlay, String caller, int delay, long timestamp);

  void onLoadingChanged(boolean show);

  void onRelease();

  void onPlayBeanChanged(VideoPlayBean playBean);
}
