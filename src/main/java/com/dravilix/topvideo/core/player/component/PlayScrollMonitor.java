/*
 * Contract between a list scroll watcher and the player. The owner supplies the current playing
 * wrapper, an optional bean to restore and the auto-play flag. The monitor reports back through
 * ScrollMonitorCallback when to stop, restore or auto-start.
 */
package com.dravilix.topvideo.core.player.component;

import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

public interface PlayScrollMonitor {

    public static interface ScrollMonitorCallback{
        public void onRestoreItemScrollIn(PlayScrollMonitor scrollMonitor,AbsVideoViewWrapper restoreWrapper);
        public void onAutoStopPlay(PlayScrollMonitor scrollMonitor);
        public void onAutoPlayItemSelected(PlayScrollMonitor scrollMonitor,AbsVideoViewWrapper item);
    }

    public void setRestorePlayBean(VideoPlayBean playBean);

    public void setAutoPlay(boolean autoPlay);

    public boolean isAutoPlay();

    public boolean canAutoPlay();

    public void setScrollListener(ScrollMonitorCallback listener);

    public AbsVideoViewWrapper getPlayingWrapper();

    public void setPlayingWrapper(AbsVideoViewWrapper wrapper);

    public void reset();
}
