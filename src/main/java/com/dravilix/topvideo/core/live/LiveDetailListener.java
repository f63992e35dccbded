/*
 * Callback contract for one live's detail load; the detail page and input bar fragments also
 * implement it, so the presenter can reset all three alike.
 */
package com.dravilix.topvideo.core.live;

import com.dravilix.topvideo.core.live.model.LiveDetailModel;

/**
 * Told by {@link LiveDetailPresenter} about the detail of a live: onReset before each load, then
 * showLiveDetail with the loaded detail or showError when it could not be loaded.
 */
public interface LiveDetailListener {
    void onReset();

    void showLiveDetail(LiveDetailModel liveDetailModel);

    void showError();
}
