/*
 * Fluent builder: newBuilder takes the activity, the with-methods set the full screen container
 * and two flags, and build makes a VideoPlayPresenter with a new PortraitController and a new
 * FullVideoPlayController. Both flags default to true. Each build creates new objects, so one
 * builder can make several independent presenters.
 */
package com.dravilix.topvideo.core.player;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.dravilix.topvideo.core.player.controller.BasePlayController;
import com.dravilix.topvideo.core.player.controller.FullVideoPlayController;
import com.dravilix.topvideo.core.player.controller.PortraitController;
import com.dravilix.topvideo.core.player.source.LivePlayerDataSource;
import com.dravilix.topvideo.core.player.source.LivePlayerInfoSource;

/**
 * Builds a {@link VideoPlayPresenter} for a page: the default portrait and full screen controls and
 * the view that holds the player in full screen.
 */
public class PlayerBuilder {

    private FragmentActivity activity;
    /**
     * Optional; when it is left null the presenter gets no landscape container from the builder.
     */
    private ViewGroup rootView;
    private boolean autoStart = true;
    private boolean allowRotation = true;

    private PlayerBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PlayerBuilder newBuilder(FragmentActivity activity) {
        return new PlayerBuilder(activity);
    }

    /**
     * The view the player moves into in full screen.
     */
    public PlayerBuilder withRootView(ViewGroup rootView) {
        this.rootView = rootView;
        return this;
    }

    public PlayerBuilder withAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public PlayerBuilder withAllowRotation(boolean allowRotation) {
        this.allowRotation = allowRotation;
        return this;
    }

    /**
     * What a live page plays. Nothing in the player reads it: the live's url reaches the player
     * through the page's wrapper (LiveVideoViewWrapper.setLiveDetailModel).
     */
    public PlayerBuilder setDataSource(LivePlayerDataSource dataSource) {
        // Returns the same builder, so the call can stay in a chain.
        return this;
    }

    /**
     * What a live page shows besides the video, and the controls that show it (null: none of its
     * own, the default full screen controls). Nothing in the player reads the source.
     */
    public PlayerBuilder setInfoSource(LivePlayerInfoSource infoSource, BasePlayController infoComponent) {
        return this;
    }

    public VideoPlayPresenter build() {
        VideoPlayPresenter presenter = new VideoPlayPresenter(activity);
        presenter.setPortraitComponent(new PortraitController(activity));
        presenter.setLandscapeComponent(new FullVideoPlayController(activity));
        // setLandscapeContainer is only called with a non-null view, so an unset root view leaves
        // the presenter's own container in place.
        if (rootView != null) {
            presenter.setLandscapeContainer(rootView);
        }
        // Both flags are always passed on, so the builder's values, true unless changed, decide
        // them.
        presenter.setAutoStart(autoStart);
        presenter.setAllowRotation(allowRotation);
        return presenter;
    }
}
