/*
 * Contract for remembering per-video resume positions and adding a video to play history.
 */
package com.dravilix.topvideo.core.player.component;

import com.dravilix.topvideo.core.player.VideoPlayBean;

public interface PlayRecord {
    public int queryLastPlayPos(VideoPlayBean playBean);
    public void savePlayPos(VideoPlayBean playBean,int playPos);
    public void savePlayHistory(VideoPlayBean playBean);
}
