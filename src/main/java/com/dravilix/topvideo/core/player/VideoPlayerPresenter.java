/*
 * Moves one shared video player view between a list item wrapper, a floating small-screen wrapper,
 * a detail-page wrapper and a landscape container. playerCover holds the player's view inside a
 * night-theme cover. Each move detaches playerCover from its current parent and attaches it to the
 * target. If the player was playing, it is paused and restarted around the move, and the
 * controller that fits the target is installed. The fields track the current state: playingWrapper
 * is where the view lives, portraitRetainView marks detail mode, and inLandscape with
 * stopAfterPortrait steers rotation. Rotation is only requested through setRequestedOrientation;
 * the real landscape or portrait move runs later from onConfigurationChanged, posted to the
 * handler. Every live presenter sits in a static set, so starting playback in one stops the
 * others.
 */
package com.dravilix.topvideo.core.player;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import com.viewtransition.core.bundle.TransitionBundleFactory;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseTrackActivity;
import com.dravilix.topvideo.core.player.component.PlayParseController;
import com.dravilix.topvideo.core.player.component.PlayRecorder;
import com.dravilix.topvideo.core.player.component.PlayScrollMonitor;
import com.dravilix.topvideo.core.player.component.PlayStatCollector;
import com.dravilix.topvideo.core.player.component.PlayerEventListener;
import com.dravilix.topvideo.core.player.component.VideoPlayParser;
import com.dravilix.topvideo.core.player.controller.BasePlayController;
import com.dravilix.topvideo.core.player.controller.SmallScreenController;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;
import com.dravilix.topvideo.ui.player.widget.SmallScreenViewWrapper;
import com.dravilix.topvideo.ui.video.AwardWriterHelper;
import com.dravilix.topvideo.ui.widget.ThemeNightCoverLayout;

import java.util.HashSet;

/**
 * 视频播放处理类
 */
public class VideoPlayerPresenter implements Animator.AnimatorListener, PlayerViewHandler,
        PlayerEventSource, VideoPlayer.ProgressListener, VideoPlayer.PlayStateListener,
        PlayScrollMonitor.ScrollMonitorCallback {
    private static final String LOG_TAG = "VideoPlayerPresenter";
    /**
     * 全局缓存的VideoPlayPresenter
     */
    private static HashSet<VideoPlayerPresenter> INSTANCES;
    /**
     * 小窗口的目标宽高
     */
    private static final int SMALL_WIDTH_DP = 160;
    /**
     * Both dp sizes are turned into pixels in initSmallScreen, giving a 4:3 default box that
     * setSmallScreenLayout later shrinks to the video's aspect ratio.
     */
    private static final int SMALL_HEIGHT_DP = 120;
    /**
     * Used by isSmallScreenConditionMet: the floating window is only offered when more than this
     * many milliseconds of the video remain, or when playback has not advanced past 0.
     */
    private static final int SMALL_SCREEN_MIN_REMAINING_MS = 3000;
    // UI相关
    /**
     * 播放的上下文
     */
    private FragmentActivity activity;
    /**
     * Holds the VideoPlayParser handed to the player in initVideoPlayer; release calls cancelParse
     * on it.
     */
    private PlayParseController lifecycle;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the presenter. Landscape and portrait moves and mode callbacks are deferred through it, and
     * release clears its queue.
     */
    private Handler handler;
    /**
     * 详情页容器的id
     */
    private int detailContainerId = -1;
    /**
     * landscapeContainer receives playerCover in landscape. While the detail page is open,
     * toPageMode keeps the list's container in retainLandscapeContainer, and toListMode puts it
     * back.
     */
    private ViewGroup landscapeContainer, retainLandscapeContainer;
    /**
     * 大小屏模式播放的WrapperView
     */
    private SmallScreenViewWrapper smallScreenWrapper;
    /**
     * 大小屏模式播放时添加wrapper的布局
     */
    private ViewGroup smallScreenContainer;
    // 播放相关的类
    private PlayerEventListener componentController;
    /**
     * Created lazily by the first playInWrapper and set to null by releasePlayer. Most paths
     * dereference it whenever playingWrapper is non-null.
     */
    private VideoPlayerCompound videoPlayer;
    /**
     * Set by prepareToPageModeWithListener to the item view the detail page was opened from.
     * Non-null means detail mode. It follows the player when playback moves into or out of the
     * small screen, so toListMode returns to wherever playback really was.
     */
    private View portraitRetainView;
    /**
     * 播放器模型
     */
    private VideoPlayBean playBean;
    /**
     * 播放器模块,其实就是一个播放器的视图
     */
    private View playerCover;
    /**
     * 当前正在播放的视图wrapper
     */
    private AbsVideoViewWrapper playingWrapper;
    /**
     * Built once in initSmallScreen. portraitComponent must be set before playInWrapper, which
     * dereferences it without a check.
     */
    private SmallScreenController smallScreenComponent;
    private BasePlayController portraitComponent, landscapeComponent;
    /**
     * Requested orientation saved by pauseLastItem and restored by resumeLastItem, so a rotation
     * allowed before backgrounding survives the trip.
     */
    private int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * True from playInWrapper until performStopLastItem. getCurrentPlayFrame, and so captureFrame,
     * only returns a frame while this is set.
     */
    private boolean playing = false;
    private boolean pageModeSwitching = false;
    /**
     * Set as soon as a landscape move is scheduled, before the posted work runs. Cleared before
     * the portrait move runs. Stop paths check it so they rotate back first instead of tearing
     * down in landscape.
     */
    private boolean inLandscape = false;
    /**
     * Read by the posted portrait move: true makes it stop playback with the end cover, false
     * makes it reattach playerCover to playingWrapper.
     */
    private boolean stopAfterPortrait = false;
    /**
     * Set only when the landscape move had to hide a visible action bar, so the portrait move
     * shows the bar again only in that case.
     */
    private boolean showActionBarAfterPortrait = false;
    /**
     * Copied from wrapper.isFullscreen() in playInWrapper and passed to
     * portraitComponent.onControlsVisibility; it is not the inList parameter of playInWrapper.
     */
    private boolean inList = false;
    /**
     * 模式切换的回调接口
     */
    private PlayerViewCallback modeSwitchListener;
    /**
     * Told onPageShown after a landscape move finishes and onPageHidden after a portrait move
     * finishes.
     */
    private PageVisibilityCallback pageVisibilityCallback;
    /**
     * Looked up from detailContainerId on each page-mode switch; toListMode hides it and clears
     * it.
     */
    private View detailContainer;
    /**
     * Built once in initSmallScreen with this presenter as listener. onAnimationEnd and
     * onAnimationCancel tell them apart by identity.
     */
    private Animator showAnimator, hideAnimator;
    /**
     * Wrapper left showing the end cover after a stop with showEndCover true. The next
     * playInWrapper switches it back to its normal cover.
     */
    private AbsVideoViewWrapper pausedWrapper;
    /**
     * Pixel size of the default floating box. setSmallScreenLayout starts from these values and
     * reduces one side to match the video.
     */
    private int smallWidth, smallHeight;
    private int smallLeftMargin;
    /**
     * The bottom margin is applied once when the wrapper is created. setSmallScreenMargins also
     * pushes both values to the wrapper as move bounds.
     */
    private int smallBottomMargin;
    private PlayScrollMonitor listScrollMonitor;

    /**
     * Registers the new presenter in the static INSTANCES set; release removes it again.
     */
    public VideoPlayerPresenter(FragmentActivity activity) {
        this.activity = activity;
        handler = new Handler();
        // The stats collector and the parser are built from the application context, so they do
        // not hold the activity.
        componentController = PlayStatCollector.getInstance(activity.getApplicationContext());
        lifecycle = new VideoPlayParser(activity.getApplicationContext());
        // 保存到map缓存中
        addInstanceToMap(this);
    }

    /**
     * 初始化视频播放器
     */
    private void initVideoPlayer() {
        // 创建VideoPlayerCompound对象
        videoPlayer = new VideoPlayerCompound(activity);
        // 配置视频播放器的播放控制器
        videoPlayer.setViewController(portraitComponent);
        // 配置视频解析
        videoPlayer.setVideoParser(lifecycle);
        // 配置播放数据记录
        videoPlayer.setResumePositionStore(PlayRecorder.getInstance(activity.getApplicationContext()));
        // The presenter listens to its own player for state changes and errors; onCompleted and
        // onError drive the stop paths.
        videoPlayer.setStatsReporter(componentController);
        videoPlayer.addStateListener(this);
        videoPlayer.addErrorListener(this);
        // 遮罩视图，夜间模式切换的时候，显示对应的主题
        playerCover = new ThemeNightCoverLayout(activity);
        // 将内部的播放视图添加到遮罩视图里面
        ((ThemeNightCoverLayout)playerCover).addView(videoPlayer.getPlayerView());
        Log.d(LOG_TAG, "initVideoPlayer instance: " + this + " mVideoPlayer: " + videoPlayer);
    }

    /**
     * 初始化小屏模式的播放控制器
     */
    private void initSmallScreen() {
        // Does nothing until setSmallScreenContainer has supplied a container. Each part below is
        // built only once and reused by later small-screen sessions.
        if (smallScreenContainer != null) {
            // 初始化小屏的wrapper
            if (smallScreenWrapper == null) {
                // 默认用小屏的宽高显示
                int height = DisplayUtils.dipToPx(activity, SMALL_HEIGHT_DP);
                // At a display density of 2, 160 by 120 dp becomes 320 by 240 pixels.
                int width = smallWidth = DisplayUtils.dipToPx(activity, SMALL_WIDTH_DP);
                smallHeight = height;
                smallScreenWrapper = new SmallScreenViewWrapper(activity, null);
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height);
                // The box is anchored at the bottom right of a FrameLayout. Only the bottom margin
                // set so far is used, so margins set after this point reach the wrapper only
                // through setMoveBounds.
                frameLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                frameLayoutParams.bottomMargin = smallBottomMargin;
                Log.d(LOG_TAG, "initSmallScreen topMargin: " + frameLayoutParams.topMargin +
                        " leftMargin: " + frameLayoutParams.leftMargin + " rightMargin: " + frameLayoutParams.rightMargin +
                        " bottomMargin: " + frameLayoutParams.bottomMargin);
                smallScreenContainer.addView(smallScreenWrapper, frameLayoutParams);
                smallScreenWrapper.setVideoPlayPresenter(this);
                smallScreenWrapper.setMoveBounds(smallLeftMargin, smallBottomMargin);
            }

            // 初始化小屏的播放控制器
            if (smallScreenComponent == null) {
                smallScreenComponent = new SmallScreenController(activity);
                smallScreenComponent.setListener(this);
            }

            // 初始化显示动画
            if (showAnimator == null) {
                // The alpha fades from 0.2 to 1 while the scale overshoots to 1.2 and settles at
                // 1.0 over 600 ms with a bounce interpolator.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(smallScreenWrapper, View.ALPHA, 0.2f, 1.0f);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(smallScreenWrapper, View.SCALE_X, 0.2f, 0.8f, 1.2f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(smallScreenWrapper, View.SCALE_Y, 0.2f, 0.8f, 1.2f, 1.0f);
                AnimatorSet showAnimatorSet = new AnimatorSet();
                showAnimatorSet.play(alpha).with(scaleX).with(scaleY);
                showAnimatorSet.setDuration(600);
                showAnimatorSet.setInterpolator(new BounceInterpolator());
                showAnimator = showAnimatorSet;
                showAnimator.addListener(this);
            }

            if (hideAnimator == null) {
                // The hide animation comes from a resource. Its target is set again on each start
                // in startHideSmallScreenAnim.
                hideAnimator = AnimatorInflater.loadAnimator(activity, R.animator.yf_small_screen_hide);
                hideAnimator.addListener(this);
            }
        }
    }

    /**
     * 将对应的视图wrapper添加到播放列表，设置给播放器，并显示播放界面
     *
     */
    public void playInWrapper(AbsVideoViewWrapper wrapper, boolean inList) {
        Log.d(LOG_TAG, "playInWrapper wrapper: " + wrapper + " mCurrPlaying: " + playing +
                " mVideoPlayer:" + videoPlayer + " mPageModeSwitching:" + pageModeSwitching + " inList:" + inList);
        // Ignored when the wrapper or its bean is null, or while a detail-page switch is pending,
        // so a tap during that switch starts nothing.
        if (wrapper != null && wrapper.getVideoPlayBean() != null && !pageModeSwitching) {
            // 初始化VideoPlayer
            if (videoPlayer == null) {
                initVideoPlayer();
            } else { // 停止掉上一个播放器
                // Tears down the previous session, resets the player and requests portrait.
                // SCREEN_ORIENTATION_USER is requested again further down once the new session is
                // running.
                performStopLastItem(false);
            }
            // 显示选中的pauseWrapper显示封面
            if (pausedWrapper != null) {
                pausedWrapper.showCoverView();
                pausedWrapper = null;
            }
            playBean = wrapper.getVideoPlayBean();
            // 选中的视图wrapper
            playingWrapper = wrapper;
            // 隐藏（显示播放界面）
            playingWrapper.hideCovers();
            // 将playerCover视图添加到playingWrapper中
            attachView(playingWrapper, playerCover);
            // 设置播放的视频播放bean，保存到VideoPlayerCompound 的VideoPlayBean中
            videoPlayer.setVideo(playBean);
            // 获取播放背景图
            videoPlayer.setPreviewBitmap(ViewUtils.toBitmap(wrapper.getVideoBackground()));
            // 设置播放控制器
            videoPlayer.setViewController(portraitComponent);
            // Reads wrapper.isFullscreen(); the inList parameter is used only for the scroll
            // monitor below.
            this.inList = wrapper.isFullscreen();
            portraitComponent.onControlsVisibility(this.inList);
            // 自动播放
            videoPlayer.start();

            // The restore bean is cleared because this session does not start in the small screen.
            // The inList parameter decides whether the monitor tracks this wrapper for scroll-out.
            if (listScrollMonitor != null) {
                listScrollMonitor.setRestorePlayBean(null);
                if (inList) {
                    listScrollMonitor.setPlayingWrapper(wrapper);
                } else {
                    listScrollMonitor.setPlayingWrapper(null);
                }
            }
            playing = true;
            // 允许用户旋转屏幕
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            // 停止其他实例的播放
            stopInstancesPlay(this);
        }
    }

    /**
     * 显示wrapper，可能是滑动出来，或者列表加载出来
     *
     * @param wrapper 滑动出来或者列表加载出来的wrapper
     */
    public void notifyWrapperViewAttached(AbsVideoViewWrapper wrapper) {
        Log.d(LOG_TAG, "notifyWrapperViewAttached wrapper: " + wrapper + " mCurrPlayingWrapper: " + playingWrapper +
                " mInLandscapeState: " + inLandscape);
        // 判断滑动出来的wrapper，是否就是当前播放的wrapper
        if (playingWrapper != null && playingWrapper.equals(smallScreenWrapper)) {
            boolean isWrapperAvailable = isViewLaidOut(wrapper);
            Log.d(LOG_TAG, "notifyWrapperViewAttached wrapper isWrapperAvailable: " + isWrapperAvailable);
            VideoPlayBean playBean = wrapper.getVideoPlayBean();
            if (isWrapperAvailable && playBean != null && playBean.equals(this.playBean)) {
                // 把当前小屏模式的播放视图切换到列表模式的播放视图
                toListModeFromSmallScreen(listScrollMonitor, wrapper);
            }
        }
    }

    /**
     * detach 视图wrapper
     *
     * @param wrapper 分离的视图wrapper
     */
    public void notifyWrapperViewDetached(AbsVideoViewWrapper wrapper) {
        Log.d(LOG_TAG, "notifyWrapperViewDetached wrapper: " + wrapper + " mCurrPlayingWrapper: " + playingWrapper +
                " mInLandscapeState: " + inLandscape);
        if (playingWrapper != null && playingWrapper.equals(wrapper)) {
            // isScrollOut true makes a small-screen switch clear the monitor's playing wrapper,
            // since the item is no longer visible.
            handleSmallScreenOrStop(listScrollMonitor, true);
        }
    }

    /**
     * 当视图wrapper数据改变时通知
     */
    public void notifyWrapperDataChanged(AbsVideoViewWrapper wrapper) {
        Log.d(LOG_TAG, "notifyWrapperDataChange wrapper: " + wrapper + " mCurrPlayingWrapper: " + playingWrapper +
                " mCurrPlayBean: " + playBean);
        if (playingWrapper != null) {
            // A data change on the playing item means it may now show another video, so playback
            // leaves it, for the small screen or a stop.
            if (playingWrapper.equals(wrapper)) {
                // 切换到小屏或者停止播放
                handleSmallScreenOrStop(listScrollMonitor, true);
            } else if (playingWrapper.equals(smallScreenWrapper)) {
                // 重新判断是否能播放
                boolean isWrapperAvailable = isViewLaidOut(wrapper);
                Log.d(LOG_TAG, "notifyWrapperDataChange wrapper isWrapperAvailable: " + isWrapperAvailable);
                VideoPlayBean playBean = wrapper.getVideoPlayBean();
                if (isWrapperAvailable && playBean != null && playBean.equals(this.playBean)) {
                    toListModeFromSmallScreen(listScrollMonitor, wrapper);
                }
            }
        }
    }

    /**
     * 停止整个播放
     */
    public void stopPlayback() {
        stopLastItem(false);
        // The small-screen close is reported whether or not the floating window was showing.
        componentController.onSmallScreenClose();
    }

    /**
     * 停止当前播放，横屏状态下先转回竖屏
     *
     * @param showEndCover 是否显示结束封面
     */
    public void stopLastItem(boolean showEndCover) {
        Log.d(LOG_TAG, "stopLastItem mCurrPlayBean: " + playBean + " mCurrPlayingWrapper: " + playingWrapper +
                " mInLandscapeState: " + inLandscape);
        if (playingWrapper != null) {
            // 横屏状态转回竖屏，然后再释放播放
            if (inLandscape) {
                // In landscape this only sets the flag and requests portrait. The stop happens
                // later in the posted performToPortrait, so playback continues until the rotation
                // lands.
                setStopPlayAfterPortrait(true);
            } else {
                performStopLastItem(showEndCover);
            }
        }
    }

    /**
     * 具体停止最后一个播放
     *
     * @param showEndCover 是否显示封面
     */
    private void performStopLastItem(boolean showEndCover) {
        Log.d(LOG_TAG, "performStopLastItem  showEndCover: " + showEndCover + " mCurrPlayBean: " + playBean
                + " mCurrPlayingWrapper: " + playingWrapper);
        if (playingWrapper != null) {
            // 如果是从小屏模式停止播放了，那么隐藏动画
            if (playingWrapper.equals(smallScreenWrapper)) {
                // Must run before playing and playBean are cleared below, because the hide
                // animation captures the current frame through captureFrame.
                startHideSmallScreenAnim();
            }
            // The view is detached before videoPlayer.reset, and the wrapper's background image
            // stands in for the video.
            playingWrapper.removeView(playerCover);
            playingWrapper.showBackgroundImage();
            if (showEndCover) {
                // 显示结束封面
                playingWrapper.showEndCoverView();
                // Remembered so the next playInWrapper can put this item back to its normal cover.
                pausedWrapper = playingWrapper;
            } else {
                // 显示默认的封面
                playingWrapper.showCoverView();
            }
        }

        if (videoPlayer != null) {
            videoPlayer.reset();
        }

        // The monitor forgets both the tracked item and the restore bean, so scrolling no longer
        // brings a stopped video back.
        if (listScrollMonitor != null) {
            listScrollMonitor.setRestorePlayBean(null);
            listScrollMonitor.setPlayingWrapper(null);
        }

        playingWrapper = null;
        playBean = null;
        playing = false;
        inLandscape = false;
        // Every stop requests portrait; playInWrapper and the mode switches request USER or
        // portrait again as needed.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 暂停最后一个视频播放
     */
    public void pauseLastItem() {
        Log.d(LOG_TAG, "pauseLastItem mCurrPlayingWrapper: " + playingWrapper + " mLastOrientation: " + lastOrientation);
        if (playingWrapper != null) {
            // The floating window is hidden while backgrounded, and resumeLastItem shows it again.
            videoPlayer.onBackground();
            if (playingWrapper.equals(smallScreenWrapper)) {
                playingWrapper.setVisibility(View.GONE);
            }

            // 保存当前的屏幕方向，并切换到竖屏
            lastOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 恢复最后一个视频播放
     */
    public void resumeLastItem() {
        Log.d(LOG_TAG, "resumeLastItem mCurrPlayingWrapper: " + playingWrapper + " mLastOrientation: " + lastOrientation);
        if (playingWrapper != null) {
            if (playingWrapper.equals(smallScreenWrapper)) {
                playingWrapper.setVisibility(View.VISIBLE);
            }
            videoPlayer.onForeground();
            activity.setRequestedOrientation(lastOrientation);
        }
    }

    public Bitmap getCurrentPlayFrame() {
        Log.d(LOG_TAG, "getCurrentPlayFrame mVideoPlayer: " + videoPlayer + " mCurrPlaying: " + playing);
        // Null when nothing is playing or no player exists; captureFrame then falls back to the
        // item's background.
        return (playing && videoPlayer != null ? videoPlayer.getCurrentFrame() : null);
    }

    /**
     * 返回键按下
     *
     * @return 横屏状态下返回true
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyDown keyCode: " + keyCode + " event: " + event + " mInLandscapeState: " + inLandscape);
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key-down only in landscape. The switch to portrait itself happens
            // in onKeyUp.
            ret = inLandscape;
        }
        return ret;
    }

    /**
     * 返回键监听
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyUp keyCode: " + keyCode + " event: " + event);
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && inLandscape) {
            // Back in landscape returns to portrait and keeps playing, because toPortraitMode
            // passes false for stopping.
            toPortraitMode();
            ret = true;
        }
        return ret;
    }

    public void onActivityResume() {
        Log.d(LOG_TAG, "onActivityResume");
        if (videoPlayer != null) {
            videoPlayer.onForeground();
        }
    }

    /**
     * 是否全屏或者页面模式
     */
    public boolean isInLandscapeOrDetailState() {
        Log.d(LOG_TAG, "isInLandscapeOrDetailState mInLandscapeState: " + inLandscape +
                " mPortraitRetainView: " + portraitRetainView);
        // Detail mode counts whenever portraitRetainView is set, even before toPageMode has run.
        return inLandscape || portraitRetainView != null;
    }

    /**
     * 获得播放器的状态
     */
    public boolean isPlayerIdle() {
        // No player at all is treated as idle.
        return (videoPlayer == null || videoPlayer.getProcessStatus() == VideoProcessStatus.IDLE);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(LOG_TAG, "onConfigurationChanged orientation: " + newConfig.orientation +
                " mCurrPlayingWrapper: " + playingWrapper);
        // Configuration changes are ignored when nothing is playing, so rotating with no video
        // moves nothing.
        if (playingWrapper != null) {
            // 根据屏幕方向切换横竖屏播放
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                performToLandscape();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                performToPortrait();
            }
        }
    }

    public boolean onActivityPause() {
        Log.d(LOG_TAG, "onActivityPause");
        boolean bgPlay = false;
        if (videoPlayer != null) {
            VideoProcessStatus status = videoPlayer.getProcessStatus();
            Log.d(LOG_TAG, "onActivityPause status: " + status);
            videoPlayer.onBackground();
            // Reports background play whenever the player is not idle or the view is in landscape.
            // onBackground is still called on the player in every case where a player exists.
            if (status != VideoProcessStatus.IDLE || inLandscape) {
                bgPlay = true;
            }
        }
        return bgPlay;
    }

    public void setPortraitComponent(BasePlayController component) {
        portraitComponent = component;
        if (portraitComponent != null) {
            // The presenter registers itself as cover callback on each controller it is given.
            portraitComponent.setCoverCallback(this);
        }
    }

    public void setLandscapeContainer(ViewGroup container) {
        landscapeContainer = container;
    }

    public void setDetailContainerId(int containerId) {
        detailContainerId = containerId;
    }

    public void setSmallScreenContainer(ViewGroup container) {
        // Removes the wrapper from the old container, but smallScreenWrapper itself is kept.
        // initSmallScreen only adds it when it is null, so it is moved to the new container here.
        if (smallScreenContainer != null) {
            smallScreenContainer.removeView(smallScreenWrapper);
            smallScreenContainer = null;
        }
        smallScreenContainer = container;
        if (smallScreenContainer != null && smallScreenWrapper != null) {
            smallScreenContainer.addView(smallScreenWrapper);
        }
    }

    /**
     * Stored for the wrapper created later, and pushed to an existing wrapper at once as its move
     * bounds.
     */
    public void setSmallScreenMargins(int left, int bottom) {
        smallLeftMargin = left;
        smallBottomMargin = bottom;
        if (smallScreenWrapper != null) {
            smallScreenWrapper.setMoveBounds(left, bottom);
        }
    }

    public void setLandscapeComponent(BasePlayController component) {
        landscapeComponent = component;
        if (landscapeComponent != null) {
            landscapeComponent.setCoverCallback(this);
        }
    }

    public void setListScrollMonitor(PlayScrollMonitor listPlayScrollMonitor) {
        Log.d(LOG_TAG, "setListPlayScrollMonitor mListScrollMonitor: "
                + this.listScrollMonitor + " listPlayScrollMonitor: " + listPlayScrollMonitor);
        if (this.listScrollMonitor != null) {
            // The old monitor is detached as listener first, so scroll events from a previous list
            // no longer reach this presenter.
            this.listScrollMonitor.setScrollListener(null);
        }
        this.listScrollMonitor = listPlayScrollMonitor;
        if (this.listScrollMonitor != null) {
            this.listScrollMonitor.setScrollListener(this);
            // 设置当前播放视图wrapper
            AbsVideoViewWrapper wrapper = this.listScrollMonitor.getPlayingWrapper();
            AbsVideoViewWrapper currPlayWrapper = playingWrapper;
            Log.d(LOG_TAG, "setListPlayScrollMonitor currPlayWrapper: " + currPlayWrapper + " wrapper: " + wrapper);
            // If the floating window plays the bean that the new monitor's item shows, and that
            // item is laid out, playback moves back into the list.
            if (currPlayWrapper != null) {
                if (wrapper != null) {
                    VideoPlayBean playBean = wrapper.getVideoPlayBean();
                    boolean isWrapperAvailable = isViewLaidOut(wrapper);
                    Log.d(LOG_TAG, "setListPlayScrollMonitor wrapper isWrapperAvailable: " + isWrapperAvailable);
                    Log.d(LOG_TAG, "setListPlayScrollMonitor playBean: " + playBean
                            + " mCurrPlayBean: " + this.playBean);
                    if (isWrapperAvailable && currPlayWrapper.equals(smallScreenWrapper)
                            && playBean != null && playBean.equals(this.playBean)) {
                        // 显示列表模式
                        toListModeFromSmallScreen(listScrollMonitor, wrapper);
                    }
                }
            } else {
                // With nothing playing, the new monitor must not keep tracking a stale item.
                this.listScrollMonitor.setPlayingWrapper(null);
            }
        }
    }

    /**
     * Counts a view as placed when either window coordinate is above 0. A view at (0, 0), or at
     * (0, -40) after scrolling up, counts as not placed, so no handoff is made to it.
     */
    private boolean isViewLaidOut(View view) {
        int[] locations = new int[2];
        view.getLocationInWindow(locations);
        return locations[0] > 0 || locations[1] > 0;
    }

    /**
     * 释放Player
     */
    public void releasePlayer() {
        Log.d(LOG_TAG, "releasePlayer : " + this + " mVideoPlayer: " + videoPlayer);
        if(videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        // Dropping playerCover with the player makes the next initVideoPlayer build a new cover
        // around the new player's view.
        playerCover = null;
    }

    /**
     * 释放整个VideoPlayPresenter
     */
    public void release() {
        Log.d(LOG_TAG, "release : " + this + " mVideoPlayer: " + videoPlayer);
        // Removes posted rotation moves and mode callbacks first, so none runs against a released
        // player.
        handler.removeCallbacksAndMessages(null);
        // Runs before activity is set to null, because performStopLastItem requests an orientation
        // on it.
        performStopLastItem(false);
        releasePlayer();

        modeSwitchListener = null;
        pageVisibilityCallback = null;
        activity = null;
        // 取消视频的解析
        lifecycle.cancelParse();

        // 释放掉
        removeInstanceFromMap(this);
    }

    /**
     * 将当前的presenter缓存到map里面
     *
     * @param presenter presenter对象
     */
    private static void addInstanceToMap(VideoPlayerPresenter presenter) {
        Log.d(LOG_TAG, "addInstanceToMap obj: " + presenter + " mInstances: " + INSTANCES);
        // The set is created lazily and dropped by releaseInstancesMap; a later constructor
        // creates it again.
        if (INSTANCES == null) {
            INSTANCES = new HashSet<>();
        }

        INSTANCES.add(presenter);
    }

    /**
     * 移除VideoPlayPresenter
     *
     * @param presenter presenter对象
     */
    private static void removeInstanceFromMap(VideoPlayerPresenter presenter) {
        Log.d(LOG_TAG, "removeInstanceFromMap obj: " + presenter);
        if (INSTANCES != null) {
            INSTANCES.remove(presenter);
        }
    }

    /**
     * 释放缓存在map中的所有实例对象
     */
    public static void releaseInstancesMap() {
        if (INSTANCES != null) {
            Log.d(LOG_TAG, "releaseInstancesMap mInstances size: " + INSTANCES.size());
            // Only forgets the presenters; none of them is stopped or released here.
            INSTANCES.clear();
            INSTANCES = null;
        }
    }

    /**
     * 停止多余的播放
     *
     * @param play 当前的presenter
     */
    public static void stopInstancesPlay(VideoPlayerPresenter play) {
        Log.d(LOG_TAG, "stopInstancesPlay obj: " + play);
        if (INSTANCES != null) {
            // Presenters in landscape only rotate back here; their stop happens after the portrait
            // move.
            for (VideoPlayerPresenter presenter : INSTANCES) {
                Log.d(LOG_TAG, "stopInstancesPlay presenter: " + presenter);
                if (presenter != null && !presenter.equals(play)) {
                    presenter.stopLastItem(false);
                }
            }
        }
    }

    @Override
    public void setModeSwitchListener(PlayerViewCallback modeSwitchListener) {
        Log.d(LOG_TAG, "setModeSwitchListener listener： " + modeSwitchListener);
        this.modeSwitchListener = modeSwitchListener;
    }

    /**
     * 获取播放截图，截图为空时使用itemView的背景图
     *
     * @param info     当前播放的视频信息
     * @param itemView 列表Item的播放视图wrapper，可以为空
     * @return 播放时的bitmap
     */
    private Bitmap captureFrame(VideoPlayBean info, View itemView) {
        // The frame is only non-null while playing, and wrapper sizes are read from
        // playingWrapper, not from itemView.
        Bitmap bitmap = getCurrentPlayFrame();
        AbsVideoViewWrapper wrapper = playingWrapper;
        if (bitmap != null && wrapper != null && info != null) {
            // 防止因播放帧和封面图尺寸不同, 导致跳转时黑边较宽
            float sw = bitmap.getWidth() * 1.0f / wrapper.getWidth();
            float sh = bitmap.getHeight() * 1.0f / wrapper.getHeight();
            if (Math.abs(sw - sh) > 0.1f) {
                Bitmap targetBmp = Bitmap.createBitmap(wrapper.getWidth(), wrapper.getHeight(), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(targetBmp);
                c.drawColor(0x00000000);
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst = new Rect();
                if (sw > sh) {
                    dst.left = 0;
                    dst.right = wrapper.getWidth();
                    dst.top = (int) ((wrapper.getHeight() - bitmap.getHeight() * 1.0f / sw) / 2);
                    dst.bottom = wrapper.getHeight() -
                            (int) ((wrapper.getHeight() - bitmap.getHeight() * 1.0f / sw) / 2);
                } else {
                    dst.top = 0;
                    dst.bottom = wrapper.getHeight();
                    dst.left = (int) ((wrapper.getWidth() - bitmap.getWidth() * 1.0f / sh) / 2);
                    dst.right = wrapper.getWidth() -
                            (int) ((wrapper.getWidth() - bitmap.getWidth() * 1.0f / sh) / 2);
                }
                c.drawBitmap(bitmap, src, dst, new Paint());
                // The full-size frame is recycled once redrawn, so only the fitted bitmap is
                // returned.
                bitmap.recycle();
                bitmap = targetBmp;
            }
        }

        // Without a frame, the item's background is used, but only when itemView is a wrapper;
        // callers that pass null get null.
        if (bitmap == null && info.picUrl != null && itemView != null && itemView instanceof AbsVideoViewWrapper) {
            bitmap = ViewUtils.toBitmap(((AbsVideoViewWrapper) itemView).getVideoBackground());
        }
        return bitmap;
    }

    /**
     * 从列表视图的播放视图wrapper展开到详情视图的播放视图wrapper
     *
     * @param itemView 播放器视图Wrapper
     * @param info     播放的视频信息
     * @return 是否成功添加
     */
    @Override
    public boolean prepareToPageMode(View itemView, VideoPlayBean info) {
        // Same as the listener variant with no detail listener.
        return prepareToPageModeWithListener(itemView, info, null);
    }

    /**
     * 从列表视图的播放视图wrapper展开到详情视图的播放视图wrapper
     *
     * @param itemView 列表Item的播放视图wrapper
     * @param info     播放的视频信息
     * @return 是否成功添加
     */
    @Override
    public boolean prepareToPageModeWithListener(final View itemView, VideoPlayBean info, VideoDetailFragment.Listener listener) {
        Log.d(LOG_TAG, "prepareToPageMode itemView: " + itemView + " mDetailContainerId: " + detailContainerId + " mCurrPlaying: " + playing +
                " mCurrPlayBean: " + playBean + " videoPlayBean: " + info + " mPageModeSwitching: " + pageModeSwitching);
        // 跳转详情页前禁止旋转屏幕
        boolean ret = false;
        // Without a container found for detailContainerId, or with a null bean, the switch is
        // refused and false is returned.
        detailContainer = activity.findViewById(detailContainerId);
        if (detailContainer != null &&
                info != null && !pageModeSwitching) {
            // This guard is set until toPageMode runs. In the meantime, playInWrapper and
            // another prepareToPageMode are ignored, so a double tap cannot start two detail pages. If
            // the detail page never calls back, the guard stays set.
            pageModeSwitching = true;
            // Rotation stays locked to portrait until toPageMode asks for USER again.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 如果当前正在播放的视图wrapper不是当前的，或者当前正在播放，停止上一个播放
            if (playing && playingWrapper != null && !playingWrapper.equals(itemView)) {
                performStopLastItem(false);
            }
            // 停止Activity的页面统计
            if (activity instanceof BaseTrackActivity) {
                ((BaseTrackActivity) activity).trackDisappear();
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // 获取到原先的视频详情界面的Fragment
            final VideoDetailFragment videoDetailFragment
                    = (VideoDetailFragment) fragmentManager.findFragmentByTag("video_detail_fragment_tag");
            Log.d(LOG_TAG, "prepareToPageMode videoDetailFragment: " + videoDetailFragment);
            // Any earlier detail fragment under the same tag is removed first, so only one is
            // attached.
            if (videoDetailFragment != null) {
                fragmentManager.beginTransaction().remove(videoDetailFragment).commit();
            }
            // 新建一个详情界面的Fragment，同时传递视频的相关信息，进入到到的视图
            VideoDetailFragment fragment = new VideoDetailFragment();
            // 播放时的背景bitmap
            Bitmap bitmap = captureFrame(info, itemView);
            // 创建转场所需的Bundle
            Bundle arguments = TransitionBundleFactory.createBundle(activity, itemView, bitmap);
            arguments.putParcelable("video_play_bean", info);
            // 设置详情界面的监听
            fragment.setListener(listener);
            // 设置进入详情界面的Fragment的相关信息
            arguments.putAll(info.getBundle());
            fragment.setArguments(arguments);
            activity.getSupportFragmentManager().beginTransaction().add(detailContainerId, fragment, "video_detail_fragment_tag").commit();
            // 设置进入详情界面的回调，用于监听详情界面的后退回来
            fragment.setVideoPlayPresenter(this);
            // portraitRetainView and pageModeSwitching stay set until the detail page calls
            // toPageMode or toListMode.
            detailContainer.setVisibility(View.VISIBLE);
            // A non-null portraitRetainView marks detail mode. isInLandscapeOrDetailState reads
            // it, and toPageMode and toListMode do nothing without it.
            portraitRetainView = itemView;
            ret = true;
        }
        return ret;
    }

    /**
     * 将播放视图切换到详情页的视图wrapper
     */
    @Override
    public boolean toPageMode(AbsVideoViewWrapper pageViewWrapper, ViewGroup landscapeContainer, VideoPlayBean info) {
        Log.d(LOG_TAG, "toPageMode pageWrapper: " + pageViewWrapper + " mLandscapeContainer: "
                + this.landscapeContainer + " mRetainLandscapeContainer: " + retainLandscapeContainer +
                " mPortraitRetainView: " + portraitRetainView + " mCurrPlaying: " + playing);
        boolean ret = false;
        // Needs a pending prepareToPageMode. Without portraitRetainView, the call has no effect.
        if (portraitRetainView != null) {
            AbsVideoViewWrapper wrapper = playingWrapper;
            if (playing && pageViewWrapper != null && wrapper != null) {
                // When the detail page was opened while the floating window played, the portrait
                // controller is installed for the detail view.
                if (portraitRetainView.equals(smallScreenWrapper)) {
                    videoPlayer.setViewController(portraitComponent);
                }
                // 状态
                VideoProcessStatus status = videoPlayer.getProcessStatus();
                Log.d(LOG_TAG, "toPageMode status: " + status);
                // The status is read before moving, so only a video that was playing is restarted
                // after the move; a paused one stays paused.
                if (status == VideoProcessStatus.PLAY) {
                    videoPlayer.pause();
                }
                // 直接移除
                wrapper.removeView(playerCover);
                // 添加当前的pageViewWrapper
                attachView(pageViewWrapper, playerCover);
                // 隐藏所有的封面图片
                pageViewWrapper.hideCovers();
                // 隐藏背景
                pageViewWrapper.hideBackgroundImage();

                // From here, stops and rotations act on the detail view.
                playingWrapper = pageViewWrapper;
                if (status == VideoProcessStatus.PLAY) {
                    videoPlayer.start();
                }
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            // The list's landscape container is parked so the detail page's container is used for
            // fullscreen, and toListMode restores the old one.
            retainLandscapeContainer = this.landscapeContainer;
            this.landscapeContainer = landscapeContainer;
            portraitComponent.onControlsVisibility(false);
            hideActionBar();
            pageModeSwitching = false;
            // The origin item gets its cover and background back, since the video now shows on the
            // detail page.
            if (portraitRetainView instanceof AbsVideoViewWrapper) {
                ((AbsVideoViewWrapper) portraitRetainView).showCoverView();
                ((AbsVideoViewWrapper) portraitRetainView).showBackgroundImage();
            }
            // The listener is notified on a later handler pass, after this method has returned.
            notifyIntoPageMode();
            ret = true;
        }
        return ret;
    }

    /**
     * 从详情页回到列表模式
     */
    @Override
    public boolean toListMode(VideoDetailFragment videoDetailFragment, VideoPlayBean info, boolean stopPlay) {
        Log.d(LOG_TAG, "toListMode mCurrPlayingWrapper: " + playingWrapper + " mPortraitRetainViews: "
                + portraitRetainView + " mCurrPlaying: " + playing + " videoDetailFragment: "
                + videoDetailFragment + " videoPlayBean: " + info + " stopPlay: " + stopPlay);
        boolean ret = false;
        if (portraitRetainView != null) {
            // This local playingWrapper shadows the field: it is the origin view, while
            // visibleWrapper is where the video currently shows.
            AbsVideoViewWrapper playingWrapper = (portraitRetainView instanceof AbsVideoViewWrapper
                    ? (AbsVideoViewWrapper) portraitRetainView
                    : null);
            AbsVideoViewWrapper visibleWrapper = this.playingWrapper;
            // 详情界面为可见的时候，先返回到进入到详情界面的视图wrapper，然后再销毁详情界面Fragment
            if (visibleWrapper != null && playing) {
                Log.d(LOG_TAG, "toListMode retainWrapper: " + playingWrapper);
                if (playingWrapper != null) {
                    VideoProcessStatus status = videoPlayer.getProcessStatus();
                    Log.d(LOG_TAG, "toListMode status: " + status);
                    if (status == VideoProcessStatus.PLAY) {
                        videoPlayer.pause();
                    }
                    // 移除显示的wrapper并添加playerCover
                    visibleWrapper.removeView(playerCover);
                    // 添加当前的playerCover
                    attachView(playingWrapper, playerCover);
                    playingWrapper.hideCovers();
                    playingWrapper.hideBackgroundImage();

                    if (status == VideoProcessStatus.PLAY) {
                        videoPlayer.start();
                    }
                    // 进入详情前是小屏模式
                    if (portraitRetainView.equals(smallScreenWrapper)) {
                        videoPlayer.setViewController(smallScreenComponent);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        boolean conditionSmallScreen = isSmallScreenConditionMet();
                        Log.d(LOG_TAG, "toListMode conditionSmallScreen: " + conditionSmallScreen);
                        // 还需要停止播放
                        if (!conditionSmallScreen) {
                            stopPlay = true;
                        }
                    } else {
                        // For a list item the monitor tracks it again and the controls follow the
                        // stored inList flag.
                        if (listScrollMonitor != null) {
                            listScrollMonitor.setRestorePlayBean(null);
                            listScrollMonitor.setPlayingWrapper(playingWrapper);
                        }
                        // 显示播放控制器
                        portraitComponent.onControlsVisibility(inList);
                    }
                    this.playingWrapper = playingWrapper;
                } else {
                    // An origin that is not a wrapper cannot take the video back, so playback goes
                    // to the small screen or stops.
                    toSmallScreenOrStop();
                }
            } else {
                if (portraitRetainView.equals(smallScreenWrapper)) {
                    // Nothing is playing, so a floating window that was the origin is kept
                    // invisible.
                    smallScreenWrapper.setVisibility(View.INVISIBLE);
                }
            }

            if (videoDetailFragment != null) {
                // commitAllowingStateLoss lets the detail fragment be removed even after the
                // activity's state was saved.
                activity.getSupportFragmentManager().beginTransaction().remove(videoDetailFragment).commitAllowingStateLoss();
            }

            if (detailContainer != null) {
                detailContainer.setVisibility(View.GONE);
                detailContainer = null;
            }
            // 恢复页面统计时间
            if (activity instanceof BaseTrackActivity) {
                ((BaseTrackActivity) activity).trackAppear();
            }
            // 返回返回列表前播放的容器
            landscapeContainer = retainLandscapeContainer;
            retainLandscapeContainer = null;
            portraitRetainView = null;
            showActionBar();
            notifyIntoListMode();
            ret = true;
        }
        // stopPlay stops playback even when there was no detail state to leave.
        if (stopPlay) {
            performStopLastItem(false);
        }
        // Reported on every call, with the final stopPlay value, including calls that found no
        // detail state.
        componentController.onBackToListMode(stopPlay);
        return ret;
    }

    /**
     * Fits the default box to the video. With a 320x240 box, 1920x1080 video gives 320x180
     * (320*1080/1920), and 720x1280 video gives 180x320. Integer division truncates. Unknown sizes
     * of 0 keep the default box.
     */
    private void setSmallScreenLayout() {
        int width = smallWidth;
        int height = smallHeight;
        int videoWidth = videoPlayer.getVideoWidth();
        int videoHeight = videoPlayer.getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth >= videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                height = width;
                width = width * videoWidth / videoHeight;
            }
        }
        Log.d(LOG_TAG, "setSmallScreenLayout" + " videoWidth: " + videoWidth +
                " videoHeight: " + videoHeight + " width： " + width + " height： " + height);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) smallScreenWrapper.getLayoutParams();
        // Layout and repositioning happen only when the size really changes.
        if (width != params.width || height != params.height) {
            params.width = width;
            params.height = height;
            smallScreenWrapper.setLayoutParams(params);
            smallScreenWrapper.restorePosition();
        }
    }

    /**
     * 是否在小屏模式下处理
     */
    private boolean shouldSetSmallScreen() {
        // True only when the small-screen setting is on and not both list auto-play (from the
        // monitor) and the auto-play setting are active; with no monitor, the setting alone
        // decides.
        boolean setSmallScreen = true;
        if (PlayConditionController.getInstance(activity).isSmallScreenPlay()) {
            setSmallScreen = !(listScrollMonitor != null && listScrollMonitor.isAutoPlay()
                    && PlayConditionController.getInstance(activity).isAutoPlaySetting());
        } else {
            setSmallScreen = false;
        }
        return setSmallScreen;
    }

    /**
     * 是否满足小屏条件
     */
    private boolean isSmallScreenConditionMet() {
        VideoProcessStatus status = videoPlayer.getProcessStatus();
        int duration = videoPlayer.getDuration();
        int position = videoPlayer.getCurrentPosition();
        Log.d(LOG_TAG, "isConditionSmallScreenPlay status: " + status +
                " position: " + duration + " duration: " + position);
        // Example: duration 60000 and position 58000 leave 2000 ms, which is not over 3000, so the
        // result is false. A position of 0 passes whatever the duration, and a paused player never
        // passes.
        return status != VideoProcessStatus.PAUSE && (position == 0 || duration - position > SMALL_SCREEN_MIN_REMAINING_MS);
    }

    /**
     * 切换到小屏模式或者停止播放
     */
    public void toSmallScreenOrStop() {
        Log.d(LOG_TAG, "toSmallScreenOrStopPlay");
        handleSmallScreenOrStop(listScrollMonitor, false);
    }

    /**
     * 切换到小屏模式或者停止播放
     *
     * @param associatedWrapper 列表的滚动监听类
     * @param isScrollOut       是否由滚动触发
     */
    private void handleSmallScreenOrStop(PlayScrollMonitor associatedWrapper, boolean isScrollOut) {
        Log.d(LOG_TAG, "toSmallScreenOrStopPlay mCurrPlayBean: " + playBean + " mCurrPlayingWrapper: "
                + playingWrapper + " mInLandscapeState: " + inLandscape);
        // 停止播放
        if (playingWrapper != null) {
            // 转回竖屏
            if (inLandscape) {
                // Landscape playback rotates back and stops after the portrait move; it is never
                // sent straight to the floating window.
                setStopPlayAfterPortrait(true);
            } else {
                // 检查
                boolean shouldSetSmallScreen = shouldSetSmallScreen();
                boolean conditionSmallScreen = isSmallScreenConditionMet();
                Log.d(LOG_TAG, "toSmallScreenOrStopPlay setSmallScreen: " + shouldSetSmallScreen +
                        " conditionSmallScreen: " + conditionSmallScreen);
                // 设置小屏，并且满足小屏条
                if (shouldSetSmallScreen && conditionSmallScreen) {
                    // 切换到小屏模式
                    toSmallScreenMode(associatedWrapper, isScrollOut);
                } else {
                    performStopLastItem(false);
                }
            }
        }
    }

    /**
     * 开始显示小屏播放动画
     */
    private void startShowSmallScreenAnim() {
        // Any running view animation and the hide animator are cancelled first, so the two do not
        // fight over the same view.
        Animation animation = smallScreenWrapper.getAnimation();
        if (animation != null) {
            animation.cancel();
            Log.e(LOG_TAG, "startShowSmallScreenAnim stop anim");
        }
        hideAnimator.cancel();
        Log.d(LOG_TAG, "startShowSmallScreenAnim get bitmap");
        // The frame is captured while playerCover is hidden, so the window shows a still image
        // during the bounce until the show animation ends and the live view returns.
        Bitmap bmp = captureFrame(playBean, null);
        Log.d(LOG_TAG, "startShowSmallScreenAnim bmp: " + bmp);
        smallScreenWrapper.setVisibility(View.VISIBLE);
        smallScreenWrapper.setBackgroundImage(bmp);
        smallScreenWrapper.showBackgroundImage();
        playerCover.setVisibility(View.GONE);
        showAnimator.setTarget(smallScreenWrapper);
        showAnimator.start();
    }

    /**
     * 开始隐藏小屏播放
     */
    private void startHideSmallScreenAnim() {
        Animation animation = smallScreenWrapper.getAnimation();
        if (animation != null) {
            animation.cancel();
            Log.d(LOG_TAG, "startHideSmallScreenAnim stop anim");
        }

        // The snapshot covers the live view while the window shrinks away.
        showAnimator.cancel();
        Log.d(LOG_TAG, "startHideSmallScreenAnim get bitmap");
        Bitmap bitmap = captureFrame(playBean, null);
        Log.d(LOG_TAG, "startHideSmallScreenAnim bmp: " + bitmap);
        smallScreenWrapper.setBackgroundImage(bitmap);
        smallScreenWrapper.showBackgroundImage();

        hideAnimator.setTarget(smallScreenWrapper);
        hideAnimator.start();
    }

    /**
     * 切换到小屏播放模式
     *
     * @param associatedWrapper 列表的滚动监听类
     * @param hideSmallScreen   是否由滚动触发
     */
    private void toSmallScreenMode(PlayScrollMonitor associatedWrapper, boolean hideSmallScreen) {
        Log.d(LOG_TAG, "toSmallScreenMode mCurrPlaying: " + playing + " mCurrPlayingWrapper: "
                + playingWrapper + " mSmallScreenContainer: " + smallScreenContainer +
                " triggerByScroll: " + hideSmallScreen);
        AbsVideoViewWrapper wrapper = playingWrapper;
        // Nothing happens when nothing is playing, no container was set, or the video is already
        // in the floating window.
        if (!playing || smallScreenContainer == null || wrapper == null || wrapper instanceof SmallScreenViewWrapper) {
            Log.d(LOG_TAG, "toSmallScreenMode return ");
        } else {
            Log.d(LOG_TAG, "toSmallScreenMode begin scrollMonitor: " + associatedWrapper);
            videoPlayer.pause();
            // 初始化小屏并根据视频尺寸设置布局
            initSmallScreen();
            setSmallScreenLayout();
            // 设置播放数据
            smallScreenWrapper.setVideoPlayBean(playBean);
            // 从列表模式的wrapper中移除playerCover
            wrapper.removeView(playerCover);
            // The list item shows its background and cover again once the live view leaves it.
            wrapper.showBackgroundImage();
            wrapper.showCoverView();
            // 添加到视频播放视图wrapper中
            attachView(smallScreenWrapper, playerCover);
            // 显示小屏
            videoPlayer.setViewController(smallScreenComponent);

            // If the detail origin was the list item, the floating window becomes the origin, so
            // toListMode returns there.
            if (portraitRetainView != null && portraitRetainView.equals(playingWrapper)) {
                portraitRetainView = smallScreenWrapper;
            }
            playingWrapper = smallScreenWrapper;
            videoPlayer.start();
            // 执行小屏的播放动画
            startShowSmallScreenAnim();
            if (associatedWrapper != null) {
                // The scroll-out and detach paths pass true, so the monitor stops tracking the
                // item that left the screen.
                if (hideSmallScreen) {
                    associatedWrapper.setPlayingWrapper(null);
                }
                // 保存当前播放的播放信息
                associatedWrapper.setRestorePlayBean(playBean);
            }
            // report that the small screen opened
            componentController.onSmallScreenOpen();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Expects playback to be in the floating window and videoPlayer to exist. The hide animation
     * starts first, while playingWrapper is still the window, so its frame capture uses the
     * window's size.
     */
    private void toListModeFromSmallScreen(PlayScrollMonitor associatedWrapper, AbsVideoViewWrapper toListWrapper) {
        VideoProcessStatus status = videoPlayer.getProcessStatus();
        Log.d(LOG_TAG, "toListModeFromSmallScreen scrollMonitor: " + associatedWrapper +
                " status: " + status + " mPortraitRetainView: " + portraitRetainView +
                " mCurrPlayingWrapper: " + playingWrapper + " wrapper: " + toListWrapper);

        // 隐藏小屏，切换到列表模式
        startHideSmallScreenAnim();
        videoPlayer.pause();

        // A detail origin that pointed at the floating window now points at the list item.
        if (portraitRetainView != null && portraitRetainView.equals(playingWrapper)) {
            portraitRetainView = toListWrapper;
        }
        // 将要显示的wrapper看作当前的wrapper
        playingWrapper = toListWrapper;
        // 将当前的保存的playerCover移除
        smallScreenWrapper.removeView(playerCover);
        // Clearing the bean stops the window from matching a later handoff check.
        smallScreenWrapper.setVideoPlayBean(null);
        // 添加到当前即将要显示的toListWrapper中
        attachView(playingWrapper, playerCover);
        // 设置竖屏控制
        videoPlayer.setViewController(portraitComponent);
        // 继续播放
        videoPlayer.start();
        if (associatedWrapper != null) {
            // 保存当前的toListWrapper
            associatedWrapper.setPlayingWrapper(toListWrapper);
            associatedWrapper.setRestorePlayBean(null);
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * The attached view fills the container.
     */
    private void attachView(ViewGroup container, View view) {
        attachView(container, view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 将view添加到container里面
     */
    private void attachView(ViewGroup container, View view, ViewGroup.LayoutParams params) {
        // A null container or view is ignored. Removing the view from its former parent first
        // avoids adding a child that already has a parent.
        if (container != null && view != null) {
            ViewParent parent = view.getParent();
            // 移除旧容器的view
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            container.addView(view, params);
        }
    }

    /**
     * 切换到详情页模式后回调通知
     */
    private void notifyIntoPageMode() {
        if (modeSwitchListener != null) {
            // The listener is read again when the runnable runs, so clearing it in between
            // suppresses the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (modeSwitchListener != null) {
                        modeSwitchListener.onIntoPageMode();
                    }
                }
            });
        }
    }

    /**
     * 回到列表模式后回调通知
     */
    private void notifyIntoListMode() {
        if (modeSwitchListener != null) {
            // Same posting and double null check as notifyIntoPageMode.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (modeSwitchListener != null) {
                        modeSwitchListener.onIntoListMode();
                    }
                }
            });
        }
    }

    @Override
    public void setPageVisibilityCallback(PageVisibilityCallback callback) {
        pageVisibilityCallback = callback;
    }

    /**
     * 进入全屏播放模式
     */
    @Override
    public void toFullScreenPlayMode() {
        Log.d(LOG_TAG, "toFullScreenPlayMode mLandscapeContainer: " + landscapeContainer + " mCurrPlayBean: " + playBean);
        // Only requests fullscreen and landscape. The view is moved later by
        // onConfigurationChanged, so without a landscape container the request is dropped.
        if (landscapeContainer != null) {
            enterFullScreen();
        }
    }

    /**
     * 展示横屏界面
     */
    private void performToLandscape() {
        Log.d(LOG_TAG, "performToLandscape mInLandscapeState: " + inLandscape);
        // The flag is set before posting, so repeated landscape configuration changes do not
        // schedule a second move.
        if (landscapeContainer != null && !inLandscape) {
            inLandscape = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "performToLandscape run mCurrPlayingWrapper: " + playingWrapper);
                    AbsVideoViewWrapper wrapper = playingWrapper;
                    // Playback stopped before the post ran, so the flag is undone and nothing
                    // moves.
                    if (wrapper == null) {
                        inLandscape = false;
                    } else {
                        enterLandscapeWindow();
                        // A bar that was showing is hidden and remembered, so the portrait move
                        // restores it.
                        if (isActionBarShowing()) {
                            showActionBarAfterPortrait = true;
                            hideActionBar();
                        }
                        VideoProcessStatus status = videoPlayer.getProcessStatus();
                        Log.d(LOG_TAG, "performToLandscape status: " +
                                status + " mStopPlayAfterPortrait: " + stopAfterPortrait);
                        if (status == VideoProcessStatus.PLAY) {
                            videoPlayer.pause();
                        }
                        // 移除竖屏展示的playerCover
                        wrapper.removeView(playerCover);
                        // 添加
                        attachView(landscapeContainer, playerCover);
                        // The landscape controller takes over after the view lands in the
                        // landscape container.
                        videoPlayer.setViewController(landscapeComponent);
                        if (status == VideoProcessStatus.PLAY) {
                            videoPlayer.start();
                        }
                        if (pageVisibilityCallback != null) {
                            pageVisibilityCallback.onPageShown();
                        }
                    }
                }
            });
        }
    }

    /**
     * 回到竖屏界面
     */
    @Override
    public void toPortraitMode() {
        Log.d(LOG_TAG, "toPortraitMode mCurrPlayingWrapper: " + playingWrapper);
        if (playingWrapper != null) {
            // Requests portrait with the stop flag false, so the posted portrait move reattaches
            // the view and keeps playing.
            setStopPlayAfterPortrait(false);
        }
    }

    private void performToPortrait() {
        Log.d(LOG_TAG, "performToPortrait mInLandscapeState: " + inLandscape);
        // Only a move that follows a landscape state is done; a portrait change without one is
        // ignored.
        if (playingWrapper != null && inLandscape) {
            inLandscape = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // playingWrapper is read when the runnable runs, so a stop in between leaves
                    // it null and takes the stop branch.
                    AbsVideoViewWrapper wrapper = playingWrapper;
                    exitLandscapeWindow();
                    Log.d(LOG_TAG, "performToPortrait mShowActionBarAfterPortrait: " + showActionBarAfterPortrait);
                    if (showActionBarAfterPortrait) {
                        showActionBar();
                    }
                    VideoProcessStatus status = videoPlayer.getProcessStatus();
                    Log.d(LOG_TAG, "performToPortrait status: " +
                            status + " mStopPlayAfterPortrait: " + stopAfterPortrait);
                    if (status == VideoProcessStatus.PLAY) {
                        videoPlayer.pause();
                    }
                    // 移除横屏播放的playerCover
                    landscapeContainer.removeView(playerCover);
                    // 没有回到列表界面，将具体的视图添加进去
                    if (!stopAfterPortrait && wrapper != null) {
                        // 将playerCover添加进去
                        attachView(wrapper, playerCover);
                        if (status == VideoProcessStatus.PLAY) {
                            videoPlayer.start();
                        }
                        // The controller matches the target: the floating window gets its own
                        // controller, and any other wrapper gets the portrait one.
                        if (wrapper.equals(smallScreenWrapper)) {
                            videoPlayer.setViewController(smallScreenComponent);
                        } else {
                            videoPlayer.setViewController(portraitComponent);
                        }
                    } else {
                        // The flag is reset before stopping, so the next rotation starts clean,
                        // and the stop shows the end cover.
                        stopAfterPortrait = false;
                        performStopLastItem(true);
                    }
                    if (pageVisibilityCallback != null) {
                        pageVisibilityCallback.onPageHidden();
                    }
                }
            });
        }
    }

    /**
     * Fullscreen window flags are set before landscape is requested.
     */
    private void enterFullScreen() {
        // 全屏
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 进入到横屏界面
     */
    private void enterLandscapeWindow() {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // playingWrapper is the list or detail wrapper here, since the view moves to the landscape
        // container only afterwards.
        DisplayUtils.setFullScreen(playingWrapper);
    }

    /**
     * 退出全屏
     */
    private void exitLandscapeWindow() {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // The fullscreen flag is cleared through the attributes, and the layout-no-limits flag is
        // cleared too.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        DisplayUtils.clearFullScreen(playingWrapper);
    }

    /**
     * 隐藏ActionBar
     */
    private void hideActionBar() {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            Log.d(LOG_TAG, "hideActionBar");
            if (actionBar != null && actionBar.isShowing()) {
                Log.d(LOG_TAG, "hideActionBar showing");
                actionBar.hide();
            }
        }
    }

    private boolean isActionBarShowing() {
        ActionBar actionBar = null;
        if (activity instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        }
        return (actionBar != null && actionBar.isShowing());
    }

    /**
     * 展示ActionBar
     */
    private void showActionBar() {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            Log.d(LOG_TAG, "showActionBar");
            if (actionBar != null && !actionBar.isShowing()) {
                Log.d(LOG_TAG, "showActionBar hiding");
                // Resetting here means the bar is shown again at most once per landscape trip.
                showActionBarAfterPortrait = false;
                actionBar.show();
            }
        }
    }

    /**
     * The parameter sets stopAfterPortrait as it stands. Portrait is requested in either case, and
     * the posted portrait move reads the flag.
     */
    private void setStopPlayAfterPortrait(boolean playAfterPortrait) {
        stopAfterPortrait = playAfterPortrait;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPrepare(VideoPlayBean videoPlayBean) {
        Log.d(LOG_TAG, "onStarted playBean: " + videoPlayBean);
        // 隐藏背景图
        AbsVideoViewWrapper wrapper = playingWrapper;
        if (wrapper != null) {
            wrapper.hideBackgroundImage();
            // Once the video is prepared its size is known, so the floating window is refitted to
            // it.
            if (wrapper.equals(smallScreenWrapper)) {
                setSmallScreenLayout();
            }
        }
        // 开始打点
        VideoExtraStatInfo stat = (videoPlayBean != null ? videoPlayBean.statInfo : null);
        // The helper is told about the start only for beans whose stat page is "headline" or
        // "disclosed"; onStopped uses the same check.
        if (stat != null && ("headline".equals(stat.page) || "disclosed".equals(stat.page))) {
            AwardWriterHelper.getInstance((Context) activity).onVideoStarted();
        }
    }

    @Override
    public void onStart(VideoPlayBean videoPlayBean) {
        Log.d(LOG_TAG, "onPlayed playBean: " + videoPlayBean);
    }

    @Override
    public void onPaused(VideoPlayBean videoPlayBean) {
        Log.d(LOG_TAG, "onPaused playBean: " + videoPlayBean);
    }

    @Override
    public void onStopped(VideoPlayBean videoPlayBean) {
        Log.d(LOG_TAG, "onStoped playBean: " + videoPlayBean);
        VideoExtraStatInfo stat = (videoPlayBean != null ? videoPlayBean.statInfo : null);
        if (stat != null && ("headline".equals(stat.page) || "disclosed".equals(stat.page))) {
            AwardWriterHelper.getInstance((Context) activity).onVideoStopped(activity);
        }
    }

    @Override
    public void onCompleted(VideoPlayBean playBean) {
        Log.d(LOG_TAG, "onCompleted playBean: " + playBean + " mInLandscapeState: " + inLandscape);
        // In landscape, completion rotates back and then stops with the end cover; in portrait it
        // stops at once with the end cover.
        if (inLandscape) {
            setStopPlayAfterPortrait(true);
        } else {
            performStopLastItem(true);
        }
    }

    @Override
    public void onError(VideoPlayBean videoPlayBean, int errorCode, int errorExtra) {
        Log.d(LOG_TAG, "onError playBean: " + videoPlayBean + " mInLandscapeState: "
                + inLandscape + " errorCode: " + errorCode + " errorExtra: " + errorExtra);
        // For error code 2 a local replay is tried first. If replayLocal reports success, the
        // error is swallowed and playback continues.
        if (errorCode == 2) {
            boolean replayLocalPaht = videoPlayer.replayLocal();
            Log.d(LOG_TAG, "onError replayLocalPath:" + replayLocalPaht);
            if (replayLocalPaht) {
                return;
            }
        }
        if (playingWrapper != null) {
            // The wrapper shows the error before playback is torn down; the stop then shows the
            // end cover.
            playingWrapper.onPlayError(errorCode, errorExtra);
        }
        if (inLandscape) {
            setStopPlayAfterPortrait(true);
        } else {
            performStopLastItem(true);
        }
    }

    /**
     * 列表向下滑动，或者向上滑动时，回调
     *
     * @param scrollMonitor        列表界面的scrollMonitor
     * @param restoreItemWrapper   滚动回屏幕的item
     */
    @Override
    public void onRestoreItemScrollIn(PlayScrollMonitor scrollMonitor, AbsVideoViewWrapper restoreItemWrapper) {
        Log.d(LOG_TAG, "onRestoreItemScrollIn scrollMonitor: " + scrollMonitor
                + "  mListScrollMonitor: " + this.listScrollMonitor + "  wrapper: " + restoreItemWrapper);
        VideoPlayBean videoPlayBean = (restoreItemWrapper != null ? restoreItemWrapper.getVideoPlayBean() : null);
        Log.d(LOG_TAG, "onRestoreItemScrollIn videoPlayBean: " + videoPlayBean + "  mCurrPlayBean: " + playBean);
        boolean isWrapperAvailable = isViewLaidOut(restoreItemWrapper);
        Log.d(LOG_TAG, "onRestoreItemScrollIn wrapper isWrapperAvailable: " + isWrapperAvailable);
        // Only a laid-out item carrying the same bean as the current playback takes playback back
        // from the floating window.
        if (isWrapperAvailable && videoPlayBean != null && videoPlayBean.equals(playBean)) {
            // 从小屏切换回列表模式
            toListModeFromSmallScreen(scrollMonitor, restoreItemWrapper);
        }
    }

    /**
     * 播放的Item视图被滚动出屏幕时回调
     *
     * @param scrollMonitor 列表的滚动监听类
     */
    @Override
    public void onAutoStopPlay(PlayScrollMonitor scrollMonitor) {
        Log.d(LOG_TAG, "onPlayItemScrollOut scrollMonitor: " + scrollMonitor);
        // Scrolling the playing item out works like detaching it: it goes to the floating window
        // when allowed, or stops.
        handleSmallScreenOrStop(scrollMonitor, true);
    }

    @Override
    public void onAutoPlayItemSelected(PlayScrollMonitor scrollMonitor, AbsVideoViewWrapper selectedWrapper) {
        VideoPlayBean videoPlayBean = (selectedWrapper != null ? selectedWrapper.getVideoPlayBean() : null);
        Log.d(LOG_TAG, "onAutoPlayItemSelected scrollMonitor: " + scrollMonitor + " wrapper: "
                + selectedWrapper + " videoPlayBean: " + videoPlayBean + " mCurrPlayBean: " + playBean);
        // Selecting the item that already plays does nothing. Otherwise the bean is marked as
        // auto-played before playback starts in it.
        if (videoPlayBean != null && !videoPlayBean.equals(playBean)) {
            if (videoPlayBean.statInfo != null) {
                videoPlayBean.statInfo.autoPlay = true;
            }
            playInWrapper(selectedWrapper, true);
        }
    }

    /**
     * 当小屏隐藏动画结束
     */
    private void handleSmallScreenHideAnimFinish() {
        Log.d(LOG_TAG, "handleSmallScreenHideAnimFinish");
        // Resets the horizontal scale the hide animation may have changed, and leaves the window
        // invisible without its snapshot.
        smallScreenWrapper.setScaleX(1.0f);
        smallScreenWrapper.setVisibility(View.INVISIBLE);
        smallScreenWrapper.hideBackgroundImage();
    }

    /**
     * 当小屏显示动画结束
     */
    private void handleSmallScreenShowAnimFinish() {
        Log.d(LOG_TAG, "handleSmallScreenShowAnimFinish");
        smallScreenWrapper.hideBackgroundImage();
        // The snapshot goes away and the live view shows again once the bounce is done.
        playerCover.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.d(LOG_TAG, "onAnimationStart animation: " + animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Log.d(LOG_TAG, "onAnimationEnd animation: " + animation);
        if (animation != null) {
            // The handlers are chosen by animator identity and only set fixed values, so running
            // one more than once leaves the same state.
            if (animation.equals(hideAnimator)) {
                // 隐藏动画
                handleSmallScreenHideAnimFinish();
            } else if (animation.equals(showAnimator)) {
                // 显示动画
                handleSmallScreenShowAnimFinish();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.d(LOG_TAG, "onAnimationCancel animation: " + animation);
        // Cancelling runs the same finish handler. The start methods cancel the opposite animator
        // before their own setup, which then overrides its visibility and background.
        if (animation != null) {
            if (animation.equals(hideAnimator)) {
                handleSmallScreenHideAnimFinish();
            } else if (animation.equals(showAnimator)) {
                handleSmallScreenShowAnimFinish();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Log.d(LOG_TAG, "onAnimationRepeat animation: " + animation);
    }
}
