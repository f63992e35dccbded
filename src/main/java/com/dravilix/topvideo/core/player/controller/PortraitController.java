package com.dravilix.topvideo.core.player.controller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.SimpleProgressBar;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayBufferData;
import com.dravilix.topvideo.core.player.PlayerEventSource;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

public class PortraitController extends BasePlayController implements GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener, Animation.AnimationListener,
        SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "PortraitController";

    private PlayerEventSource listener;

    private static final long BUFFER_TIMEOUT_MS = 10 * 1000;

    private Context context;
    private View rootView;

    private View bottomPanel; // 底部面板
    private SeekBar progressBar;// 播放进度
    private TextView durationText, positionText;
    private ImageButton playButton;
    private SimpleProgressBar simpleProgress; // 归属Root

    private View bufferView; // 缓冲Cover
    private View hardLoadingCover; // 长时间缓冲Cover
    private View checkNetworkCover; // 无可用网络Cover

    private Animation showTopAnim, hideTopAnim;
    private Animation showBottomAnim, hideBottomAnim;

    private boolean visibleFlag = true;

    // title显示状态
    private boolean titleVisible = false;
    private boolean playing = false;

    private EmojiTextView titleView;// 标题
    private GestureDetector gestureDetector;
    private VideoPlayer playerController;
    private View fullScreenButton;// 全屏按钮

    public PortraitController(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createView(ViewGroup parent) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.yf_sub_controlview_portrait,
                    null);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        hideBottomAnim = AnimationUtils.loadAnimation(context, R.anim.yf_tv_hide_bottom);
        showBottomAnim = AnimationUtils.loadAnimation(context, R.anim.yf_tv_show_bottom);
        hideTopAnim = AnimationUtils.loadAnimation(context, R.anim.yf_tv_hide_top);
        showTopAnim = AnimationUtils.loadAnimation(context, R.anim.yf_tv_show_top);

        hideBottomAnim.setAnimationListener(this);

        simpleProgress = (SimpleProgressBar) view.findViewById(R.id.yf_simple_play_progress);

        bottomPanel = view.findViewById(R.id.yf_tv_bottomPanel);
        progressBar = (SeekBar) bottomPanel.findViewById(R.id.yf_play_progress);
        durationText = (TextView) bottomPanel.findViewById(R.id.yf_mp_txt_duration);
        positionText = (TextView) bottomPanel.findViewById(R.id.yf_mp_txt_position);

        playButton = (ImageButton) view.findViewById(R.id.yf_mp_btn_play);
        titleView = (EmojiTextView) view.findViewById(R.id.title);

        bufferView = view.findViewById(R.id.yf_tv_ic_buffer);
        hardLoadingCover = view.findViewById(R.id.yf_tv_cover_hard_loading);
        checkNetworkCover = view.findViewById(R.id.yf_tv_cover_check_network);

        gestureDetector = new GestureDetector(context, this);
        progressBar.setOnSeekBarChangeListener(this);

        view.setOnTouchListener(this);
        fullScreenButton = bottomPanel.findViewById(R.id.yf_full_screen);
        fullScreenButton.setVisibility(visibleFlag ? View.VISIBLE : View.GONE);
        fullScreenButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        hideControlView(false);
    }

    public void setFullScreenVisible(boolean visible) {
        visibleFlag = visible;
        if (fullScreenButton != null)
            fullScreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPlayBean(VideoPlayBean playBean) {
        super.setPlayBean(playBean);
        titleView.setEmojiText(playBean != null ? playBean.title : "");
    }

    @Override
    public void setPlayController(VideoPlayer player) {
        super.setPlayController(player);
        playerController = player;
    }

    @Override
    public void onControlsVisibility(boolean visible) {
        super.onControlsVisibility(visible);
        Log.d(TAG, "setTitleVisible visible: " + visible + " mRootView: " + rootView);
        titleVisible = visible;
        if (rootView != null) {
            boolean controlVisible = isControlViewShowing();
            Log.d(TAG, "setTitleVisible controlVisible: " + controlVisible);
            if (visible) {
                if ((controlVisible) && (titleView.getVisibility() != View.VISIBLE)) {
                    titleView.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isControlViewShowing() {
        return bottomPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showControlView(boolean anim) {
        Log.d(TAG, "showControlView getVisibility: " + bottomPanel.getVisibility()
                + " anim: " + anim + " mTitleVisible: " + titleVisible);
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            return;
        }
        if (anim) {
            Log.d(TAG, "showControlView startShow ");
            bottomPanel.startAnimation(showBottomAnim);
        }
        bottomPanel.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        simpleProgress.setVisibility(View.GONE);
        if ((titleVisible) && (titleView.getVisibility() != View.VISIBLE)) {
            if (anim) {
                titleView.startAnimation(showTopAnim);
            }
            titleView.setVisibility(View.VISIBLE);
        }
        updateProgress(true, playerController.getCurrentPosition(), playerController.getDuration());
        sendDelayedMessage(MSG_HIDE_CONTROLS, hideDelay);
        if (playing) {
            replaceDelayedMessage(MSG_UPDATE_PROGRESS, progressInterval);
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        updateBufferView(playerController != null ? playerController.getBufferData() : null);
        if (playerController != null)
            updateProgress(true, playerController.getCurrentPosition(), playerController.getDuration());
    }

    private void updateBufferView(PlayBufferData data) {
        Log.d(TAG, "updateBufferView bufferData: " + data);
        if (data != null) {
            if (NetworkUtils.getNetworkType(context) == NetworkType.NETWORK_NULL
                    || NetworkUtils.getNetworkType(context) == NetworkType.NETWORK_UNKNOWN) {
                checkNetworkCover.setVisibility(View.VISIBLE);
                hardLoadingCover.setVisibility(View.GONE);
                bufferView.setVisibility(View.GONE);
            } else {
                if (data.bufferBeginTime > 0
                        && System.currentTimeMillis() - data.bufferBeginTime >= BUFFER_TIMEOUT_MS) {
                    hardLoadingCover.setVisibility(View.VISIBLE);
                    checkNetworkCover.setVisibility(View.GONE);
                    bufferView.setVisibility(View.GONE);
                } else {
                    bufferView.setVisibility(View.VISIBLE);
                    checkNetworkCover.setVisibility(View.GONE);
                    hardLoadingCover.setVisibility(View.GONE);
                }
            }
        } else {
            checkNetworkCover.setVisibility(View.GONE);
            hardLoadingCover.setVisibility(View.GONE);
            bufferView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideControlView(boolean anim) {
        Log.d(TAG, "hideControlView getVisibility: " + bottomPanel.getVisibility());
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            if (anim) {
                Log.d(TAG, "hideControlView startHide ");
                bottomPanel.startAnimation(hideBottomAnim);
            } else {
                simpleProgress.setVisibility(View.VISIBLE);
            }
            if (titleView.getVisibility() == View.VISIBLE) {
                if (anim) {
                    titleView.startAnimation(hideTopAnim);
                }
                titleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCoverCallback(PlayerEventSource callback) {
        listener = callback;
    }

    @Override
    public void onBufferStart(VideoPlayBean playbean, PlayBufferData bufferData) {
        Log.d(TAG, "onBufferStart");
        bufferView.setVisibility(View.VISIBLE);
        hardLoadingCover.setVisibility(View.GONE);
        checkNetworkCover.setVisibility(View.GONE);
    }

    @Override
    public void onBufferUpdate(VideoPlayBean playbean, PlayBufferData bufferData) {
        updateBufferView(bufferData);
    }

    @Override
    public void onBufferEnd(VideoPlayBean playbean, PlayBufferData bufferData) {
        Log.d(TAG, "onBufferEnd");
        bufferView.setVisibility(View.GONE);
        hardLoadingCover.setVisibility(View.GONE);
        checkNetworkCover.setVisibility(View.GONE);
    }

    @Override
    public void onError(VideoPlayBean playBean, int errorCode, int extra) {
        Log.d(TAG, "onError playBean: " + playBean + " errorCode : " + errorCode + " extra: "
                + extra);
        removeMessage(MSG_UPDATE_PROGRESS);
        playing = false;
        playButton.setImageResource(R.drawable.yf_btn_list_play);
    }

    @Override
    public void onParseBegin(VideoPlayBean playBean) {
        Log.d(TAG, "onParseStart");
    }

    @Override
    public void onParseFinish(VideoPlayBean playBean, ParseState state) {
        Log.d(TAG, "onParsed state: " + state);
    }

    @Override
    public void onPrepare(VideoPlayBean playBean) {
        int duration = playerController.getDuration();
        Log.d(TAG, "onStarted duration: " + duration);
        progressBar.setMax(duration);
        simpleProgress.setMax(duration);
        durationText.setText(StringUtils.formatDuration(duration));
    }

    @Override
    public void onStart(VideoPlayBean playBean) {
        Log.d(TAG, "onPlayed mBtnPlay: " + playButton);
        replaceDelayedMessage(MSG_UPDATE_PROGRESS, progressInterval);
        playing = true;
        playButton.setImageResource(R.drawable.yf_btn_pause);
    }

    @Override
    public void onPaused(VideoPlayBean playBean) {
        Log.d(TAG, "onPaused");
        removeMessage(MSG_UPDATE_PROGRESS);
        playing = false;
        playButton.setImageResource(R.drawable.yf_btn_play);
    }

    @Override
    public void onStopped(VideoPlayBean playBean) {
        Log.d(TAG, "onStoped");
        hideControlView(false);
        progressBar.setProgress(0);
        simpleProgress.setProgress(0);
    }

    @Override
    public void onCompleted(VideoPlayBean playBean) {
        Log.d(TAG, "onCompleted");
        removeMessage(MSG_UPDATE_PROGRESS);
        int position = playerController.getCurrentPosition();
        updateProgress(true, position, position);
        playing = false;
        playButton.setImageResource(R.drawable.yf_btn_play);
    }

    private void togglePlay() {
        if (playing) {
            playerController.pause();
        } else {
            playerController.start();
        }
    }

    private void toggleFullScreen() {
        if (listener != null) {
            listener.toFullScreenPlayMode();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yf_mp_btn_play:
                togglePlay();
                break;
            case R.id.yf_full_screen:
                toggleFullScreen();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean showing = isControlViewShowing();

        Log.d(TAG, "onSingleTap mShowing： " + showing);
        if (showing) {
            hideControlView(true);
        } else {
            if (bufferView.getVisibility() != View.VISIBLE
                    && hardLoadingCover.getVisibility() != View.VISIBLE
                    && checkNetworkCover.getVisibility() != View.VISIBLE) {
                showControlView(true);
            }
        }
        return true;
    }

    private void updateProgress(boolean force, int position, int duration) {
        if (simpleProgress.getMax() != duration) {
            simpleProgress.setMax(duration);
        }
        simpleProgress.setProgress(position);

        positionText.setText(StringUtils.formatDuration(position));
        if (force || bottomPanel.getVisibility() == View.VISIBLE) {
            if (progressBar.getMax() != duration) {
                progressBar.setMax(duration);
            }
            progressBar.setProgress(position);
        }
    }

    @Override
    public void onTask(int msg) {
        switch (msg) {
            case MSG_UPDATE_PROGRESS:
                updateProgress(false, playerController.getCurrentPosition(),
                        playerController.getDuration());
                break;
            case MSG_HIDE_CONTROLS:
                hideControlView(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        removeMessage(MSG_HIDE_CONTROLS);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        sendDelayedMessage(MSG_HIDE_CONTROLS, hideDelay);
        playerController.seekTo(seekBar.getProgress());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.d(TAG, "onTouch: " + event.getAction());
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.d(TAG, "onAnimationStart: " + animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d(TAG, "onAnimationEnd: " + animation);
        if (animation.equals(hideBottomAnim)) {
            simpleProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
