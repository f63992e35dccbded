/*
 * Tracks which single cover a BaseApplicableVideoView currently shows, as one int. Every change
 * goes through show, which logs the transition together with the view's position.
 */
package com.dravilix.topvideo.ui.player.widget;

import com.dravilix.base.utils.Log;

/**
 * The cover shown over the video of a BaseApplicableVideoView: none, loading, slow buffer or lost
 * network; at most one at a time.
 */
public class CoverViewController {

    private static final String TAG = "CoverViewController";

    private static final int COVER_NONE = 0;
    private static final int COVER_LOADING = 1;
    private static final int COVER_BUFFER_SLOW = 2;
    private static final int COVER_NETWORK_LOST = 3;
    private static final int COVER_CHECK_NETWORK = 4;

    private final BaseApplicableVideoView videoView;
    /**
     * Holds exactly one of the COVER_ values; a new cover always replaces the previous one.
     */
    private int cover = COVER_NONE;

    public CoverViewController(BaseApplicableVideoView videoView) {
        this.videoView = videoView;
    }

    private void show(int newCover) {
        Log.d(TAG, "show>>>" + cover + "->" + newCover + "," + videoView.getPosition());
        cover = newCover;
    }

    public void hideCover() {
        show(COVER_NONE);
    }

    /**
     * @param checkNetwork the loading waits on the network, so it is the network-check cover
     */
    public void showLoading(boolean checkNetwork) {
        // The network-check case is kept as a separate value so isShowingCoverCheckNetwork can
        // tell it apart from plain loading.
        show(checkNetwork ? COVER_CHECK_NETWORK : COVER_LOADING);
    }

    public void showBufferSlowCover() {
        show(COVER_BUFFER_SLOW);
    }

    public void showNetworkLostCover() {
        show(COVER_NETWORK_LOST);
    }

    /**
     * The network is back: the lost-network cover goes away.
     */
    public void onNetworkConnected() {
        // Only the lost-network cover is cleared; any other cover, including the network-check
        // one, stays as it is.
        if (cover == COVER_NETWORK_LOST) {
            hideCover();
        }
    }

    public boolean isShowingNetworkLostCover() {
        return cover == COVER_NETWORK_LOST;
    }

    public boolean isShowingCoverCheckNetwork() {
        return cover == COVER_CHECK_NETWORK;
    }
}
