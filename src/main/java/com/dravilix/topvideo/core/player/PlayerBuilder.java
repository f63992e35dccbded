package com.dravilix.topvideo.core.player;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.dravilix.topvideo.core.player.binder.PlayerEventBinder;
import com.dravilix.topvideo.core.player.binder.PlayerStateBinder;
import com.dravilix.topvideo.core.player.controller.BasePlayController;
import com.dravilix.topvideo.core.player.controller.FullVideoPlayController;
import com.dravilix.topvideo.core.player.controller.PortraitController;
import com.dravilix.topvideo.core.player.source.LivePlayerDataSource;
import com.dravilix.topvideo.core.player.source.LivePlayerInfoSource;

/**
 * Builds a {@link VideoPlayPresenter} for a page: the portrait controls (the options), the full
 * screen controls, the view that holds the player in full screen, the container of the detail
 * page, and the listeners of the page.
 */
public class PlayerBuilder {

    private FragmentActivity activity;
    private BasePlayController options;
    private BasePlayController fullScreenComponent;
    private PlayerEventBinder eventBinder;
    private PlayerStateBinder stateBinder;
    private ViewGroup rootView;
    private int containerId = -1;
    private boolean autoStart = true;
    private boolean allowRotation = true;
    private PlayerCallbacks.PlayerListener playerListener;
    private PlayerModeCallbacks.PlayerModeListener playerModeListener;
    private LivePlayerDataSource dataSource;
    private LivePlayerInfoSource infoSource;
    private BasePlayController infoComponent;

    private PlayerBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PlayerBuilder newBuilder(FragmentActivity activity) {
        return new PlayerBuilder(activity);
    }

    /**
     * The portrait controls; without them the default portrait controls are used.
     */
    public PlayerBuilder withOptions(BasePlayController options) {
        this.options = options;
        return this;
    }

    public PlayerBuilder withEventBinders(PlayerEventBinder eventBinder, PlayerStateBinder stateBinder) {
        this.eventBinder = eventBinder;
        this.stateBinder = stateBinder;
        return this;
    }

    /**
     * The view the player moves into in full screen.
     */
    public PlayerBuilder withRootView(ViewGroup rootView) {
        this.rootView = rootView;
        return this;
    }

    /**
     * The container the detail page is added to.
     */
    public PlayerBuilder withContainerId(int containerId) {
        this.containerId = containerId;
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

    public PlayerBuilder withPlayerListener(PlayerCallbacks.PlayerListener playerListener) {
        this.playerListener = playerListener;
        return this;
    }

    /**
     * Without event binders of its own the page is bound through this listener.
     */
    public PlayerBuilder withPlayerModeListener(PlayerModeCallbacks.PlayerModeListener playerModeListener) {
        this.playerModeListener = playerModeListener;
        return this;
    }

    /**
     * The full screen controls; without them the default full screen controls are used.
     */
    public PlayerBuilder withComponent(BasePlayController fullScreenComponent) {
        this.fullScreenComponent = fullScreenComponent;
        return this;
    }

    /**
     * What a live page plays.
     */
    public PlayerBuilder setDataSource(LivePlayerDataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    /**
     * What a live page shows besides the video, and the controls that show it (null: none of its
     * own).
     */
    public PlayerBuilder setInfoSource(LivePlayerInfoSource infoSource, BasePlayController infoComponent) {
        this.infoSource = infoSource;
        this.infoComponent = infoComponent;
        return this;
    }

    public VideoPlayPresenter build() {
        VideoPlayPresenter presenter = new VideoPlayPresenter(activity);
        presenter.setPortraitComponent(options != null ? options : new PortraitController(activity));
        presenter.setLandscapeComponent(fullScreenComponent != null ? fullScreenComponent : new FullVideoPlayController(activity));
        if (rootView != null) {
            presenter.setLandscapeContainer(rootView);
        }
        if (containerId != -1) {
            presenter.setDetailContainerId(containerId);
        }
        presenter.setAutoStart(autoStart);
        presenter.setAllowRotation(allowRotation);
        presenter.setPlayerListener(playerListener);
        if (eventBinder == null && playerModeListener != null) {
            eventBinder = new PlayerEventBinder(playerModeListener);
        }
        if (stateBinder == null && playerModeListener != null) {
            stateBinder = new PlayerStateBinder(playerModeListener);
        }
        if (eventBinder != null) {
            presenter.setPermissionCallback(eventBinder);
        }
        if (stateBinder != null) {
            presenter.setPermissionCallback(stateBinder);
        }
        return presenter;
    }
}
