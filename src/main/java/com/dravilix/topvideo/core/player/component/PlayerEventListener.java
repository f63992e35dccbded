/*
 * One listener that combines the player's buffer, progress, parse and play-state callbacks with
 * events for small-screen mode, returning to list mode, and the start and end of each playback.
 */
package com.dravilix.topvideo.core.player.component;

import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;

public interface PlayerEventListener extends VideoPlayer.BufferListener,
        VideoPlayer.ProgressListener, VideoPlayer.ParseListener, VideoPlayer.PlayStateListener {

  void onSmallScreenOpen();

  void onEndPlay(VideoPlayBean playBean, boolean completed,
                       boolean isSeek, String cdn, int loadingRate, long bitrate);

  void onBackToListMode(boolean stopPlay);

  void onSmallScreenClose();

  void onBeginPlay(VideoPlayBean playBean);
}
