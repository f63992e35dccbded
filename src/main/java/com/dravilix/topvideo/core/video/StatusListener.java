/*
 * Callbacks that report an integer state for a post id, with one variant that also carries a
 * hard-decode flag.
 */
package com.dravilix.topvideo.core.video;

public interface StatusListener {
    public void notifyState(String postId, int state);

    public void notifyStateChanged(String postId, int state, boolean isHardDecode);
}
