/*
 * A video player view that inflates a layout holding a proxy player, a portrait and a landscape
 * control panel, a cover controller, action buttons and a guide overlay, and wires them together.
 * Player events from the ProxyVideoView reach playerViewListener, which forwards each one to both
 * panels through playerListeners and also updates the cover, the play records and the stats. Play
 * clicks from either panel go through checkPlayCondition to PlayConditionController, whose
 * callback resumes or starts playback, opens a browser, or records a network failure. Going
 * fullscreen stores the clicked view in static fields, saves the portrait size, applies landscape
 * layout params and requests landscape orientation. Subclasses supply the parse callbacks,
 * resetState, startVideo and stopVideo.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.dravilix.base.utils.Log;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.video.VideoPlayer;
import com.dravilix.mediaplayer.widget.PlayerViewListener;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.PlayHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.videoparse.VideoParseState;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Every constructor runs init, so the child views, panels and listeners exist before any other
 * method is called on an instance.
 */
public abstract class BaseApplicableVideoView extends ManageVideoView {

    private static final String TAG = "BaseApplicableVideoView";
    /**
     * Turns on the extra Log calls that sit inside the if (DEBUG_FLAG) blocks below.
     */
    private static final boolean DEBUG_FLAG = true;
    private static final boolean ENABLED_FLAG = true;

    /**
     * Hold-to-seek moves in steps of duration / 10. For example, a player duration of 600000 gives
     * a step of 60000.
     */
    private static final int SEEK_STEP_DIVISOR = 10;

    /**
     * Preferences file and key that record whether the landscape guide overlay still has to be
     * shown. isGuideNeedShow treats a missing key as true.
     */
    private static final String SHARED_PREFS_NAME = "SP_NAME_FSP";
    private static final String GUIDE_NEED_SHOW_KEY = "KEY_GUIDE_NEED_SHOW";

    /**
     * Index set through setPosition and reported to videoPlayerListener. It stays -1 until set.
     */
    private int position = -1;
    /**
     * Position captured by fireVideoPlayerStarted. fireVideoPlayerStopped reports a stop only
     * while this still equals getPosition(), and then resets it to -1.
     */
    private int startedPlayVideoIndex = -1;

    protected ProxyVideoView playerView = null;
    protected PortraitControlView portraitControlView = null;
    protected LandscapeControlView landscapeControlView = null;
    protected CoverViewController coverView = null;

    /**
     * Filled by bindListeners with the portrait panel and then the landscape panel.
     * playerViewListener forwards events to them in that order.
     */
    private List<PlayerViewListener> playerListeners = new ArrayList<PlayerViewListener>();

    private View backButton;
    private View downloadButton;
    private View shareButton;

    private View guideView;

    /**
     * The portrait size is captured lazily by initPortraitViewSize and stays 0 until the view has
     * been laid out.
     */
    private int portraitViewWidth = 0;
    private int portraitViewHeight = 0;
    /**
     * Written by updateLandscapeSize. After the first computation the width holds MATCH_PARENT
     * (-1), never the pixel width.
     */
    private int landFullScreenWidth = 0;
    private int landFullScreenHeight = 0;

    /**
     * Written only by setIsBtnBackToFinish. It is protected so subclasses can read it.
     */
    protected boolean btnBackToFinish = false;

    /** 是否来自推送消息 */
    private boolean pushMsgCase = false;

    public BaseApplicableVideoView(Context context) {
        super(context);
        init();
    }

    public BaseApplicableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseApplicableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The order matters. The layout must be inflated before findViews can look up children, and
     * bindListeners dereferences the panels that findViews creates. updateLandscapeSize goes
     * through getActivity(), so construction fails with a ClassCastException unless the context is
     * an Activity.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.yf_tv_view_applicablevideo, this);

        updateLandscapeSize(false);
        findViews(this);
        bindListeners();
    }

    /**
     * Each panel wraps one inflated subview and gets attachVideoView before initViews. Both panels
     * start with a pause state that mirrors whether playerView is already playing.
     */
    private void findViews(View rootView) {

        if (DEBUG_FLAG) {
            Log.i(TAG, "findViews>>>getChildCount()=" + getChildCount());
        }

        playerView = (ProxyVideoView) rootView
                .findViewById(R.id.yf_tv_playerView);

        View viewPortraitControl = rootView
                .findViewById(R.id.yf_tv_player_control_portrait);
        portraitControlView = new PortraitControlView(getContext(), viewPortraitControl);
        portraitControlView.attachVideoView(this);
        portraitControlView.initViews();

        View viewLandscapeControl = rootView
                .findViewById(R.id.yf_tv_player_control_landscape);
        landscapeControlView = new LandscapeControlView(getContext(), viewLandscapeControl);
        landscapeControlView.attachVideoView(this);
        landscapeControlView.initViews();
        
        coverView = new CoverViewController(this);
        coverView.hideCover();

        portraitControlView.setPauseState(!playerView.isPlaying());
        landscapeControlView.setPauseState(!playerView.isPlaying());

        landscapeControlView.setControlEnable(true);

        backButton = rootView.findViewById(R.id.yf_tv_btn_back);
        downloadButton = rootView.findViewById(R.id.yf_tv_btn_download);
        shareButton = rootView.findViewById(R.id.yf_tv_btn_share);
        guideView = rootView.findViewById(R.id.yf_tv_guide);
        // The guide overlay consumes its touches, so they do not fall through to the player
        // underneath it.
        guideView.setOnTouchListener(viewTouchListener);
        View guideClose = guideView.findViewById(R.id.yf_tv_guide_close);
        guideClose.setOnClickListener(onClickListener);
        guideClose.setOnTouchListener(parentTouchListener);
    }

    /**
     * The listener list is cleared before it is refilled, so calling this again (for example from
     * an override) does not register the panels twice.
     */
    protected void bindListeners() {
        portraitControlView.setControlListener(portraitControlViewListener);
        landscapeControlView.setControlListener(controlViewListener);

        playerListeners.clear();
        playerListeners.add(portraitControlView);
        playerListeners.add(landscapeControlView);
        playerView.setIPlayerViewListener(playerViewListener);

        backButton.setOnClickListener(onClickListener);
        backButton.setOnTouchListener(parentTouchListener);
        downloadButton.setOnClickListener(onClickListener);
        downloadButton.setOnTouchListener(parentTouchListener);

        shareButton.setOnClickListener(onClickListener);
        shareButton.setOnTouchListener(parentTouchListener);

        landscapeControlView.setParentTouchListener(parentTouchListener);
    }

    /**
     * These static fields are shared by every instance and describe the last view sent to
     * fullscreen: its position, its parent, the list holding that parent and the view itself.
     * prepareFullScreen writes them and resetLastClickFsViewInfo clears them.
     */
    public static int lastClickFsViewIndex = 0;
    public static View lastClickFsView = null;
    public static AbsListView lastClickListView = null;
    /** 最近点击的全屏View */
    public static BaseApplicableVideoView lastClickVideoView = null;
    
    
    /**
     * Static, so the first-play flag in the duration stat is sent as true at most once while the
     * class stays loaded, whichever instance plays first.
     */
    protected static boolean sIsEverSentFirstPlayStat = false;

    /**
     * Dispatches on the view id. Back, download and share go to hooks that do nothing unless a
     * subclass overrides them. Closing the guide hides it and persists false, so later landscape
     * switches keep it hidden.
     */
    public OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            Log.i(TAG, "mOnClickListener->onClick>>>viewId=" + viewId);

            switch (viewId) {
                case R.id.yf_tv_btn_back:
                    onBackButtonClick();
                    break;
                case R.id.yf_tv_btn_download:
                    onDownloadClick();
                    break;
                case R.id.yf_tv_btn_share:
                    onShareClick();
                    break;
                case R.id.yf_tv_guide_close:
                    guideView.setVisibility(View.GONE);
                    saveGuideNeedShow(false);
                   
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * When this is false, setPortraitOrLandscapeViewSize leaves the layout untouched. The portrait
     * panel is told about the change as well.
     */
    private boolean fullScreenEnable = true;

    public void setFullScreenEnable(boolean enable) {
        fullScreenEnable = enable;
        portraitControlView.setFullScreenEnable(enable);
    }
    
    /**
     * Only reads the current display metrics and logs them. It changes no state.
     */
    private void enableFullscreenFlag() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d(TAG, "printInfo>>>" + dm.widthPixels + "," + dm.heightPixels);
    }
    
    /**
    * 判断当前orientation的方向是portrait
    * @return
    */
   public boolean isPortrait() {
       // Both orientation checks return false for orientations other than portrait and landscape,
       // such as ORIENTATION_UNDEFINED.
       return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
   }
   
   /**
    * 判断当前orientation的方向是landscape
    * @return
    */
   public boolean isLandscape() {
       return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
   }
    
    
    /**
     * 显示竖屏或横屏操作面板。
     *
     * @param isShowPortrait
     *            是否显示竖屏面板
     */
    public void showPortraitOrLandscapeView(boolean isShowPortrait) {
        Log.w(TAG, "showPortraitOrLandscapeView>>>isShowPortrait="
                + isShowPortrait);
        if (isShowPortrait) {
            portraitControlView.setControlVisibility(View.VISIBLE);
            landscapeControlView.setControlVisibility(View.INVISIBLE);
            guideView.setVisibility(View.GONE);
        } else {
            portraitControlView.setControlVisibility(View.INVISIBLE);
            landscapeControlView.setControlVisibility(View.VISIBLE);

            if (isGuideNeedShow()) {
                guideView.setVisibility(View.VISIBLE);
            } else {
                guideView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据选择竖屏或横屏的方式设置窗口大小
     *
     * @param isShowPortrait
     *            是否显示竖屏面板
     */
    public void setPortraitOrLandscapeViewSize(boolean isShowPortrait) {
        Log.d(TAG, "setPortraitOrLandscapeViewSize isShowPortrait: " + isShowPortrait + " mFullscreenEnable: " + fullScreenEnable);
        if (fullScreenEnable) {
            if (isShowPortrait) {
                Log.i(TAG, "setPortraitOrLandscapeViewSize>>>portrait, mPortriatViewWidth="
                            + portraitViewWidth
                            + ",mPortriatViewHeight="
                            + portraitViewHeight);
                // The portrait size is applied only after initPortraitViewSize has recorded a
                // positive width and height. Otherwise the call only logs.
                if (portraitViewWidth > 0 && portraitViewHeight > 0) {
                    setLayoutParams(new RelativeLayout.LayoutParams(portraitViewWidth, portraitViewHeight));
                } else {
                    Log.w(TAG,
                            "setPortraitOrLandscapeViewSize>>>zero,isShowPortrait=" + isShowPortrait);
                }

            } else {
                // The landscape size is recomputed on every call. The width becomes MATCH_PARENT
                // (-1), so this zero check effectively tests only the height.
                updateLandscapeSize(true);
                Log.i(TAG, "setPortraitOrLandscapeViewSize>>>landscape mLandFullScreenWidth="
                            + landFullScreenWidth + ",mLandFullScreenHeight="
                            + landFullScreenHeight);
                if ((landFullScreenWidth == 0) || (landFullScreenHeight == 0)) {
                    Log.w(TAG,
                            "setPortraitOrLandscapeViewSize>>>zero,isShowPortrait=" + isShowPortrait);
                } else {
                    setLayoutParams(new RelativeLayout.LayoutParams(landFullScreenWidth, landFullScreenHeight));
                }
            }
        }
    }
    
    /**
     * 判断当前是否已经是全屏模式
     *
     * @return
     */
    public boolean isFullScreenSize() {
        if (landFullScreenWidth != 0 && landFullScreenHeight != 0 && getLayoutParams() != null) {
            if (getLayoutParams().width == landFullScreenWidth && getLayoutParams().height == landFullScreenHeight) {
                return true;
            }
        }
        return false;
    }

    public void setIsBtnBackToFinish(boolean btnBackToFinish) {
        this.btnBackToFinish = btnBackToFinish;
    }

    public void setIsPushMsgCase(boolean isPushMsgCase) {
        this.pushMsgCase = isPushMsgCase;
    }

    public boolean isPushMsgCase() {
        return pushMsgCase;
    }

    /**
     * 将播放器绑定到控制条。
     */
    public void bindPlayerToControls() {
        portraitControlView.setPlayer(getPlayer());
        landscapeControlView.setPlayer(getPlayer());
    }

    @Override
    public Activity getActivity() {
        // Unlike finishActivityIfPossible, this casts without an instanceof check, so it throws if
        // the view was created with a non-Activity context.
        return (Activity) getContext();
    }

    @Override
    public VideoPlayer getPlayer() {
        return playerView != null ? playerView.getPlayer() : null;
    }

    public ProxyVideoView getPlayerView() {
        return playerView;
    }

    /**
     * Delegates to playerView. It can return null, which most callers below check for.
     */
    public MediaItem getCurrentMediaItem() {
        return playerView.getMediaItem();
    }

    /** The current item's title for the log; null when no item is set. */
    protected String currentTitle() {
        MediaItem item = getCurrentMediaItem();
        return item == null ? null : item.refTitle;
    }
    
    /**
     * Clears both the actual and the stored path of the current item. onPlayCompleteInControlView
     * calls it after every completion.
     */
    protected void resetMediaItemPath() {
        MediaItem mi = getCurrentMediaItem();
        if (mi != null) {
            Log.d(TAG, "resetMediaItemPath>>>setActualPath & setPath to null");
            mi.setActualPath(null);
            mi.setPath(null);
        }
    }

    public void setPosition(int position) {

        if (DEBUG_FLAG) {
            Log.i(TAG, "setPosition>>>position=" + position);
        }

        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }

    /**
     * True only when playerView is VISIBLE and reports itself active. The fullscreen requests from
     * the portrait panel depend on this check.
     */
    public boolean isPlayerShowing() {
        if (playerView.getVisibility() == View.VISIBLE) {
            return playerView.isPlayerActive();
        }
        return false;
    }
    
    @Override
    protected abstract void resetState();
    
    @Override
    protected abstract void onParseFailed(VideoParseState state);
    
    @Override
    protected abstract void onParseSuccess(String md, String url);

    /**
     * Resets both panels, hides the cover and clears playPrepared, so onPlayStatePaused no longer
     * hides the cover until the next prepare. A completed item shows full progress. For example,
     * duration 120000 displays 120000/120000; otherwise the saved position is shown.
     */
    protected void restoreUi() {
        portraitControlView.resetUi("resetUi");
        landscapeControlView.resetUi();
        
        coverView.hideCover();

        setPlayPrepared(false);

        if (getCurrentMediaItem() != null) {
            int progress = getCurrentMediaItem().isComplete() ? getCurrentMediaItem().duration
                    : getCurrentMediaItem().getPosition();
            int duration = getCurrentMediaItem().duration;

            if (DEBUG_FLAG) {
                Log.i(TAG, "resetUi>>>progress=" + progress + ",duration=" + duration);
            }

            portraitControlView.setProgress(progress, duration);

            String nm = getCurrentMediaItem().name;
            // A null name becomes an empty title.
            if (nm == null) {
                nm = "";
            }

            landscapeControlView.setTitle(nm);
            landscapeControlView.setRefUrl(getCurrentMediaItem().refUrl);

            // The landscape panel receives a duration and a max progress only when the item's
            // duration is positive.
            if (getCurrentMediaItem().duration > 0) {
                landscapeControlView.setDuration(getCurrentMediaItem().duration);
                landscapeControlView.setMaxProgress(getCurrentMediaItem().duration);
            }
        }
    }

    /**
     * The loading cover appears only when the current item's path is not local.
     */
    protected void showPreparingUi() {
        portraitControlView.showPreparing();
        landscapeControlView.showPreparing();
        
        if(isCurrentMediaStreaming()) {
            coverView.showLoading(false);
        }
    }
    
    /**
     * Passes a count of 3 through to PlayConditionController.
     */
    public void requestPlayCheck() {
        checkPlayCondition(3);
    }
    
    /**
     * The listener hears onVideoNeedStart before the check begins. The result comes back to
     * playConditionListener.onCheckFinish along with the media item passed here, and the callback
     * uses that item to discard stale results.
     */
    public void checkPlayCondition(int count){
        fireVideoPlayerNeedStart();
        PlayConditionController pCon = PlayConditionController.getInstance(getContext());
        pCon.checkPlayCondition(getActivity(), playConditionListener,count, playerView.getMediaItem());
    }
    
    private VideoPlayerListener videoPlayerListener;
    
    public void setIVideoPlayerListener(VideoPlayerListener videoPlayerListener){
        this.videoPlayerListener = videoPlayerListener;
    }
    
    /**
     * A stop is reported only for a start that was fired at the same position. For example, if the
     * start fired at position 2 and setPosition(5) was called later, no onVideoStopped is sent.
     * The index is reset in every case, so a second stop reports nothing.
     */
    protected void fireVideoPlayerStopped() {

        if (DEBUG_FLAG) {
            Log.w(TAG, "fireIVideoPlayerListenerStopped>>>");
        }
        int playPosition =0;
        final boolean isSamePlayIndex = startedPlayVideoIndex != -1
                && startedPlayVideoIndex == getPosition();

        if (isSamePlayIndex) {

            if (DEBUG_FLAG) {
                Log.w(TAG,
                        "fireIVideoPlayerListenerStopped>>>mStartedPlayVideoIndex="
                                + startedPlayVideoIndex);
            }
            MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem != null) {
                // The reported play position is the item's saved position, or 0 when there is no
                // item.
                playPosition = mediaItem.getPosition();
            }

            if (videoPlayerListener != null) {
                videoPlayerListener.onVideoStopped(getPosition(),playPosition);
            }
        } else {
            if (DEBUG_FLAG) {
                Log.w(TAG, "fireIVideoPlayerListenerStopped>>>isSamePlayIndex is false");
            }
        }

        startedPlayVideoIndex = -1;
    }

    /**
     * Records the position so the matching fireVideoPlayerStopped call can recognise the same
     * video.
     */
    protected void fireVideoPlayerStarted() {

        if (DEBUG_FLAG) {
            Log.w(TAG, "fireIVideoPlayerListenerStarted>>>");
        }

        startedPlayVideoIndex = getPosition();

        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoStarted(getPosition());
        }
    }

    protected void fireVideoPlayerNeedStart() {
        Log.w(TAG, "fireIVideoPlayerListenerNeedStart>>>");
        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoNeedStart(getPosition());
        }
    }


    /**
     * These are defaults for the landscape panel's back handling. isBackHandled returning false
     * makes controlViewListener.onBackPressed report the key as not handled.
     */
    public void onBackClicked() {
        finishActivityIfPossible();
    }

    public boolean isBackHandled() {
        return false;
    }

    protected void finishActivityIfPossible() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Both panels are switched to paused and the cover and buffer views are hidden before the
     * player is asked, so the UI changes even when the request fails. If the proxy refuses to
     * pause, the subclass's stopVideo(false) stops playback instead.
     */
    public void clickPauseInControlView(boolean isTriggerByClick) {

        portraitControlView.setPauseState(true);
        landscapeControlView.setPauseState(true);
        coverView.hideCover();
        hideBufferViews();

        if (playerView.requestPauseVideo(isTriggerByClick)) {
            Log.i(TAG, "clickPauseInControlView>>>requestPauseVideo");
        } else {
            Log.i(TAG, "clickPauseInControlView>>>stopVideo");
            this.stopVideo(false);
        }
    }

    /**
     * The landscape panel sees every key first. While the portrait panel is visible the result is
     * always false, even if the landscape panel consumed the key; otherwise a consumed key returns
     * true and anything else goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        if (landscapeControlView != null) {
            consume = landscapeControlView.onKeyDown(keyCode, event);
        }

        boolean isPortraitControlVisible = portraitControlView != null
                && portraitControlView.isVisible();

        return isPortraitControlVisible ? false : consume ? true : super
                .onKeyDown(keyCode, event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        Log.w(TAG, "onConfigurationChanged>>>mLastClickFsViewIndex=" + lastClickFsViewIndex);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * True only on API level 10 exactly, not on later releases.
     */
    public static boolean isGingerbread() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    protected void resetLastClickFsViewInfo() {

        Log.d(TAG, "resetLastClickFsViewInfo>>>");
        lastClickFsViewIndex = 0;
        lastClickFsView = null;
        lastClickListView = null;
        lastClickVideoView = null;
    }


    /**
     * @return 当前这个实例，是否最近一次点击的全屏View
     */
    protected boolean isLastClickFsView() {
        return lastClickVideoView == this;
    }

    /**
     * The first positive size is kept for good. If the view has not been measured yet, the zeros
     * stay and the next call tries again.
     */
    protected void initPortraitViewSize() {

        if (portraitViewWidth <= 0 || portraitViewHeight <= 0) {
            portraitViewWidth = super.getWidth();
            portraitViewHeight = super.getHeight();
            Log.w(TAG, "initPortraitViewSize>>>mPortriatViewWidth=" + portraitViewWidth
                    + ",mPortriatViewHeight=" + portraitViewHeight);
        }
    }

    /**
     * Takes the long display side as the width and the short side as the height, adds 4 to the
     * height, then replaces the width with MATCH_PARENT. For example, 1080x1920 gives width -1 and
     * height 1084. With need false, the width is already -1 after the first run, so only a zero
     * height triggers a recompute.
     */
    private void updateLandscapeSize(boolean need) {
        if (need
                || landFullScreenWidth == 0
                || landFullScreenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            
            if (dm.widthPixels > dm.heightPixels) {
                landFullScreenWidth = dm.widthPixels;
                landFullScreenHeight = dm.heightPixels;
            } else {
                landFullScreenWidth = dm.heightPixels;
                landFullScreenHeight = dm.widthPixels;
            }
            
            landFullScreenHeight += 4;
            landFullScreenWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * 准备全屏播放
     */
    protected void prepareFullScreen() {

        lastClickFsViewIndex = getPosition();

        lastClickFsView = null;
        lastClickVideoView = null;
        lastClickListView = null;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {

            lastClickFsView = (View) parent;
            lastClickVideoView = this;
            parent = lastClickFsView.getParent();
            if (parent instanceof AbsListView) {
                lastClickListView = (AbsListView) parent;
            }
        }

        initPortraitViewSize();
        requestFullScreen();
    }

    protected void showControlsInFullScreen() {
        portraitControlView.showControls(true);
        landscapeControlView.showControls(true);
    }

    protected void hideControlsInFullScreen() {
        portraitControlView.showControls(false);
        landscapeControlView.showControls(false);
    }

    /**
     * 切换到全屏播放。
     */
    public void changeToFullScreen(int number) {

        // Returns early when there is no item or the screen is already landscape. Otherwise the
        // stored landscape params are applied before the orientation request, using the values
        // from the last updateLandscapeSize.
        if (getCurrentMediaItem() == null) {
            Log.w(TAG, "changeToFullScreen>>>mCurrentMediaItem==null,return.");
            return;
        }

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            Log.w(TAG, "changeToFullScreen>>>It's already ORIENTATION_LANDSCAPE,return");
            return;
        }

        setLayoutParams(new RelativeLayout.LayoutParams(landFullScreenWidth, landFullScreenHeight));

        requestOrientationLandscape();
    }

    /**
     * 切换到小屏幕播放。
     */
    public void changeToSmallScreen(final int number) {

        // Restores the portrait size that initPortraitViewSize saved, which prepareFullScreen
        // guarantees when fullscreen was entered through it. Without that saved size the params
        // would be 0x0.
        if (getCurrentMediaItem() == null) {
            Log.w(TAG, "changeToSmallScreen>>>mCurrentMediaItem==null,return.");
            return;
        }

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            Log.w(TAG, "changeToFullScreen>>>It's already ORIENTATION_PORTRAIT,return");
            return;
        }

        setLayoutParams(new RelativeLayout.LayoutParams(portraitViewWidth, portraitViewHeight));
        requestOrientationPortrait();
    }

    /**
     * GONE, not INVISIBLE, so the hidden button frees its layout space.
     */
    protected void setDownloadButtonEnable(boolean enable) {

        if (enable) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * This hook is empty here and meant for subclasses.
     */
    protected void onDownloadClick() {
        // do nothing
    }

    /**
     * This hook is empty here. onPlayError also calls it while the landscape panel is visible.
     */
    protected void onBackButtonClick() {
        // do nothing
    }

    protected void onShareClick() {
        // do nothing
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the next isGuideNeedShow read.
     */
    private void saveGuideNeedShow(boolean show) {
        getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(GUIDE_NEED_SHOW_KEY, show).commit();
    }

    private boolean isGuideNeedShow() {
        return getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(GUIDE_NEED_SHOW_KEY, true);
    }

    /**
     * For a ViewGroup this consumes the touch and stops its ancestors, such as a scrolling list,
     * from intercepting it. Touches on any other view are left unhandled.
     */
    public OnTouchListener viewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof ViewGroup) {
                ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * On a move, the parent stops ancestors from intercepting, so a scroll does not steal a drag
     * that began on a button. Returning false keeps the normal click handling. The cast requires
     * the parent to be a ViewGroup.
     */
    public View.OnTouchListener parentTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                ((ViewGroup) v.getParent())
                        .requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }
    };

    /**
     * 触发播放时长统计
     * @param isInCompleteMethod
     */
    protected void triggerVideoPlayDurationStatEvent(boolean isInCompleteMethod) {
        MediaItem mi = getCurrentMediaItem();
        if (mi != null) {
            int duration = mi.getPosition();
            boolean isFinish = false;
            if (isInCompleteMethod) {
                isFinish = true;
                duration = mi.duration;
            } else if (mi.isComplete() || mi.isCompleteByPositionTime()) {
                Log.w(TAG, "triggerVideoPlayDurationStatEvent>>>return,isComplete()=" + mi.isComplete() + ",isCompleteByPositionTime=" + mi.isCompleteByPositionTime());
                return;
            }
            
            // cacheCount is only logged. The early return below depends on the value from
            // getCachedItemCount.
            int cacheCount = PlayHelper.getRecordCount();// 下载播放数量
            int playHistoryCount = PlayHelper.getCachedItemCount();// 播放记录数量

            if (DEBUG_FLAG) {
                Log.d(TAG, "triggerVideoPlayDurationStatEvent>>>cacheCount=" + cacheCount
                        + ",playHistoryCount=" + playHistoryCount);
            }

            if (playHistoryCount == 0) {
                if (DEBUG_FLAG) {
                    Log.d(TAG, "triggerVideoPlayDurationStatEvent>>>return,playHistoryCount is zero");
                }
                return;
            }

            boolean isFirstPlay = PlayHelper.isFirstMediaItem(mi);
            if (DEBUG_FLAG) {
                Log.d(TAG,
                        "triggerVideoPlayDurationStatEvent>>>isInCompleteMethod="
                                + isInCompleteMethod
                                + ",isFirstPlay="
                                + isFirstPlay
                                + ",sIsEverSentFirstPlayStat="
                                + sIsEverSentFirstPlayStat
                                + ",triggerVideoPlayDurationEvent");
            }

            // The first-play flag is true only for the first item and only until the static flag
            // is set. After that it is always false.
            if (sIsEverSentFirstPlayStat) {
                isFirstPlay = false;
            } else if (isFirstPlay) {
                sIsEverSentFirstPlayStat = true;
            }
            
            long parseTime = mi.getParseFinishTime();
            long buffTime = -1;
            long startPlayTime = mi.getStartPlayTime();
            // The buffer time is the start-play time minus the parse-finish time. For example,
            // parse at 1000 and start at 1800 gives 800; without both times, or when start is not
            // later, it stays -1.
            if (parseTime > 0 && startPlayTime > parseTime) {
                buffTime = startPlayTime - parseTime;
            }
            
            Log.d(TAG, "triggerVideoPlayDurationStatEvent curMediaItem: "
                    + mi
                    + " parseTime: "
                    + parseTime
                    + " startPlayTime: "
                    + startPlayTime
                    + " buffTime: "
                    + buffTime);
            
            StatEventFactory.triggerVideoPlayDurationEvent(getContext(),
                    mi.md,
                    mi.tid, isFirstPlay, isFinish, duration,
                    (int)buffTime);
        }
    }
    
    /**
     * For an existing item these two methods return opposite values. With no item both return
     * false.
     */
    public boolean isCurrentMediaCached() {
        boolean cached = false;
        MediaItem item = getCurrentMediaItem();
        if (item != null) {
            cached = PlayHelper.isLocalPath(item.getPath());
        }
        return cached;
    }
    
    public boolean isCurrentMediaStreaming() {
        boolean streaming = false;
        MediaItem item = getCurrentMediaItem();
        if (item != null) {
            streaming = !PlayHelper.isLocalPath(item.getPath());
        }
        return streaming;
    }
    
    /** 播放器是否已完成准备 */
    private boolean playPrepared = false;

    private LandscapeControlView.ControlListener controlViewListener = new LandscapeControlView.ControlListener() {

        @Override
        public boolean onBackPressed() {
            return isBackHandled();
        }

        @Override
        public void onClickBack() {
            onBackClicked();
        }

        @Override
        public void onHidePlayTip() {
            portraitControlView.showPlayTip(false);
            landscapeControlView.showPlayTip(false);
        }

        // The play check runs here only for the push-message case, returning true. In every other
        // case it returns false and starts no check.
        @Override
        public boolean onClickPlay() {
            if (isPushMsgCase()) {
                requestPlayCheck();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPaused() {
            portraitControlView.setPauseState(true);
        }
        
    };

    /**
     * The three fields carry the seek state from onStartHoldToSeek into each onHoldToSeek call, so
     * the start call must come first.
     */
    private PortraitControlView.ControlListener portraitControlViewListener = new PortraitControlView.ControlListener() {

        /** 当前播放位置 */
        private int playPositionOnHold;
        /** 快进的步长 */
        private int seekStepLength;
        private int duration;

        @Override
        public boolean onRequestFullScreen() {
            if (isPlayerShowing()) {
                prepareFullScreen();
            }            
            return true;
        }

        @Override
        public boolean onClickFullScreenButton() {
            if (isPlayerShowing()) {
                Log.i(TAG, "onClickFullScreenButtonInControlView>>>");
                prepareFullScreen();
            }

            return false;
        }

        @Override
        public boolean onClickPause() {
            clickPauseInControlView(true);
            return true;
        }

        @Override
        public void onStartHoldToSeek() {
            if (getPlayer() != null) {
                playPositionOnHold = getPlayer().getCurrentPosition();
                duration = getPlayer().getDuration();
                // Integer division, so any duration below 10 gives a step of 0.
                seekStepLength = duration / SEEK_STEP_DIVISOR;

                Log.d(TAG, "mIPortraitControlViewListener->onStartHoldToSeek>>>mSeekStepLength="
                        + seekStepLength
                        + ",mDuration=" + duration + ",mPlayPositionOnHold="
                        + playPositionOnHold);

            }
        }

        @Override
        public int onHoldToSeek(int direction) {

            int targetPosition = -1;
            if (getPlayer() != null) {
                if (getPlayer().getDuration() <= 0) {
                    Log.w(TAG,
                            "mIPortraitControlViewListener->onHoldToSeek>>>Fail to seek. The duration is zero or unknown. return.");
                    return targetPosition;
                }
                if (seekStepLength < direction) {
                    seekStepLength = direction;
                }

                targetPosition = playPositionOnHold + seekStepLength;

                Log.d(TAG, "mIPortraitControlViewListener->onHoldToSeek>>>mPlayPositionOnHold="
                        + playPositionOnHold
                        + ",mSeekStepLength="
                        + seekStepLength
                        + ",targetPosition="
                        + targetPosition);
                if (targetPosition > duration) {
                    targetPosition = duration;
                }
                getPlayer().seekTo(targetPosition);
                playPositionOnHold = targetPosition;
            }

            return targetPosition;
        }

        @Override
        public boolean onClickPlay() {
            requestPlayCheck();
            return true;
        }

		@Override
		public void onStopHoldToSeek() {
			
		}

        @Override
        public void onPaused() {
           portraitControlView.setPauseState(true);
        }
       
    };

	/**
	 * Results for an item that is no longer the player's item (compared by reference) are ignored.
	 * A successful resume counts as a start and hides the play tips; otherwise startVideo begins
	 * fresh. Any result other than app or browser records a network failure stat and a failure
	 * entry.
	 */
	private PlayConditionController.PlayConditionListener playConditionListener = new PlayConditionController.PlayConditionListener() {

        @Override
        public void onCheckFinish(MediaItem mediaItem,
                PlayConditionController.CheckResult result) {
            Log.d(TAG, "onCheckFinish result: " + result);
            if(playerView.getMediaItem() != mediaItem) {
                Log.w(TAG, "onCheckFinish result: They are different object");
                return;
            }
            if (result == PlayConditionController.CheckResult.PlayByApp) {
                if (playerView.requestResumeVideo()) {
                    Log.i(TAG, "onCheckFinish>>>requestResumeVideo ok");
                    fireVideoPlayerStarted();
                    portraitControlView.showPlayTip(false);
                    landscapeControlView.showPlayTip(false);
                } else {
                    Log.i(TAG, "onCheckFinish>>>startVideo");
                    startVideo();
                }
            } else if (result == PlayConditionController.CheckResult.PlayByBrowser) {
                getActivity().startActivity(
                        PlayConditionController.createBrowserIntent(getActivity(),
                                mediaItem, null));
            } else {
                Log.d(TAG, "onCheckFinish 不允许播放");
                // 不允许播放
                StatEventFactory.triggerVideoRateNetworkFailStatEvent(
                        getContext(), mediaItem.md,
                        mediaItem.tid);
                PlayHelper.writePlayFailure(
                        getContext(),
                        PlayHelper.PlayFailureReason.Network,
                        mediaItem.md,
                        null, mediaItem.refTitle, mediaItem.getPath());
            }
        }

    };
    
    /**
     * Most callbacks only forward to both panels. The others also update the cover, the play
     * record or the stats, as noted below.
     */
    private PlayerViewListener playerViewListener = new PlayerViewListener() {

        @Override
        public void onPlayStarted() {
            for (PlayerViewListener l : playerListeners) {
                l.onPlayStarted();
            }
        }

        @Override
        public void onPlayError(int errorCode) {
            // The decode failure is recorded with the error code as a string. Afterwards the error
            // is shown in portrait, the cover is hidden, and the landscape case is routed to the
            // back-button hook, all before the panels hear about it.
            MediaItem mediaItem = getMediaItem();
            Log.e(TAG, "onPlayError>>>error=" + errorCode
                    + " mediaItem: " + mediaItem);
            if (mediaItem != null) {
                StatEventFactory.triggerVideoRateDecodeFailStatEvent(
                        getContext(), mediaItem.md,
                        mediaItem.tid);
                PlayHelper.writePlayFailure(getContext(),
                        PlayHelper.PlayFailureReason.Decode, mediaItem.md,
                        String.valueOf(errorCode),
                        mediaItem.refTitle, mediaItem.getPath());
            }

            portraitControlView.showPlayError();

            hideCoverWhenParseOrDecodeFail();
            
            if (landscapeControlView.isVisible()) {
                Log.e(TAG,"onPlayError>>>onClickBtnBack");
                onBackButtonClick();
            }

            for (PlayerViewListener l : playerListeners) {
                l.onPlayError(errorCode);
            }
        }

        @Override
        public void onBufferUpdate(int what, int extra, int position) {
            for (PlayerViewListener l : playerListeners) {
                l.onBufferUpdate(what, extra, position);
            }
        }

        @Override
        public void onPlayPaused() {
            for (PlayerViewListener l : playerListeners) {
                l.onPlayPaused();
            }
        }

        @Override
        public void onPlayStateStopped() {
            for (PlayerViewListener l : playerListeners) {
                l.onPlayStateStopped();
            }
        }

        @Override
        public void onPlayStatePaused() {
            for (PlayerViewListener l : playerListeners) {
                l.onPlayStatePaused();
            }
            
            // Hides the cover on pause only after the player has been prepared.
            if(playPrepared) {
                coverView.hideCover();
            }
            
        }

        @Override
        public void onPlayStateStarted() {
            Log.d(TAG, "onBufferStart>>>");
            for (PlayerViewListener l : playerListeners) {
                l.onPlayStateStarted();
            }
            
            // This is logged as a buffer start. Streaming items show the loading cover, but while
            // a network check or a network-lost cover is showing, the panels' buffer views are
            // hidden so they do not stack under it.
            if(isCurrentMediaStreaming()) {
                coverView.showLoading(true);
            }

            if(coverView.isShowingCoverCheckNetwork() || coverView.isShowingNetworkLostCover()) {
                Log.d(TAG, "onBufferStart>>>isShowingCoverCheckNetwork, hide the buffer views.");
                hideBufferViews();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int extraType) {
            for (PlayerViewListener l : playerListeners) {
                l.onVideoSizeChanged(width, height, extraType);
            }
            
        }

        @Override
        public void onPlayPrepared(int width, int height, int duration) {
            MediaItem mediaItem = getCurrentMediaItem();
            Log.d(TAG, "onPlayPrepared mediaItem: " + mediaItem + " width: " + width + " height: "
                            + height
                            + " duration: " + duration);
            // Resets the item's error count, marks its record incomplete and stamps the start-play
            // time that the duration stat later uses to compute buffer time.
            if (mediaItem != null) {
                mediaItem.resetErrorCount();
                PlayHelper.setRecordComplete(mediaItem.refUrl, false);
                mediaItem.setStartPlayTime(System.currentTimeMillis());
            }

            for (PlayerViewListener l : playerListeners) {
                l.onPlayPrepared(width, height, duration);
            }
            
            playPrepared = true;            
            coverView.hideCover();
        }

        @Override
        public void onPlayFinished(int duration) {
            
            // Completion handling (stop report, path reset, stop, stat, UI restore) runs before
            // the panels hear onPlayFinished. The record is marked complete last.
            onPlayCompleteInControlView(duration);

            for (PlayerViewListener l : playerListeners) {
                l.onPlayFinished(duration);
            }
            
            MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem != null) {
                PlayHelper.setRecordComplete(mediaItem.refUrl, true);
            }
        }

        @Override
        public void onTrackInfoChanged(BitSet audios, int selectedIndex) {
            for (PlayerViewListener l : playerListeners) {
                l.onTrackInfoChanged(audios, selectedIndex);
            }
        }

        @Override
        public void onPlayProgress(int progress) {
            for (PlayerViewListener l : playerListeners) {
                l.onPlayProgress(progress);
            }
            
            MediaItem mediaItem = getCurrentMediaItem();
            if (mediaItem != null) {
                // The record position is saved by refUrl on every progress tick.
                PlayHelper.setRecordPosition(mediaItem.refUrl, progress);
            }
        }

        @Override
        public void onPlayerClosed() {
            for (PlayerViewListener l : playerListeners) {
                l.onPlayerClosed();
            }
            
        }
    };

    public void onBufferSlow() {
        Log.d(TAG, "onBufferSlow>>>");
        coverView.showBufferSlowCover();
        hideBufferViews();
    }
    
    public void onBufferTimeout() {
        Log.d(TAG, "onBufferTimeout>>>");
        coverView.hideCover();
    }
    
    protected void hideCoverWhenParseOrDecodeFail() {
        Log.d(TAG, "hideCoverWhenParseOrDecodeFail>>>");
        coverView.hideCover();
    }
    
    public void onNetworkLost() {
        Log.d(TAG, "onNetworkLost>>>");
        // The cover is hidden first, so the network-lost cover replaces whatever was showing.
        coverView.hideCover();
        coverView.showNetworkLostCover();
    }
    
    public void onNetworkConnected() {
        Log.d(TAG, "onNetworkConnected>>>");
        coverView.onNetworkConnected();
    }
    
    /**
     * Null-checked, so this is harmless before findViews has created the panels.
     */
    private void hideBufferViews() {
        if(portraitControlView != null) {
            portraitControlView.hideBufferViews();
        }
        
        if(landscapeControlView != null) {
            landscapeControlView.hideBufferViews();
        }
    }

    public void setPlayPrepared(boolean playPrepared) {
        this.playPrepared = playPrepared;
    }

    /**
     * Called with false when the proxy refuses a pause request.
     */
    protected abstract void stopVideo(boolean onVideoFinish);

    /**
     * Called when a permitted play cannot simply resume the proxy.
     */
    protected abstract void startVideo();

    /**
     * The stop report must read the item's position before the path is cleared and the player
     * stops. The stat then uses the full duration. restoreUi runs even when playerView is null.
     */
    public void onPlayCompleteInControlView(@SuppressWarnings("unused") int duration) {

        if (playerView != null) {
            Log.i(TAG, "onPlayCompleteInControlView>>>");
            fireVideoPlayerStopped();            
            resetMediaItemPath();
            playerView.requestStopVideo();

            triggerVideoPlayDurationStatEvent(true);
        }

        restoreUi();
    }
}
