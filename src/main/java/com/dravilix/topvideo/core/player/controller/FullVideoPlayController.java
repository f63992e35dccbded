/*
 * Landscape full-screen control layer over a VideoPlayer. Player listener callbacks set the
 * buffering covers, the play/pause icon and the progress bar. Taps, seek-bar drags and screen
 * gestures from ScreenGestureHelper go back to the player. A progress tick and an auto-hide timer
 * run through the inherited scheduler and return through onTask; isPlaying and controlsShowing
 * decide when the tick runs. setPlayController and createView must come before player callbacks or
 * taps, since those paths use playController and the views without null checks.
 */
package com.dravilix.topvideo.core.player.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.download.client.TaskCreator;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.player.PlayBufferData;
import com.dravilix.topvideo.core.player.PlayerEventSource;
import com.dravilix.topvideo.core.player.PlayerSettings;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.utils.ToastUtil;

public class FullVideoPlayController extends BasePlayController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ScreenGestureHelper.GestureCallback {
	private static final String TAG = "FullVideoPlayController";
	/**
	 * Milliseconds, compared with wall-clock time elapsed since buffering began: 10000 is 10
	 * seconds.
	 */
	private static final long SLOW_BUFFER_THRESHOLD = 10000;

	private Context context;
	private VideoPlayer playController;
	private ScreenGestureHelper gestureHelper;
	private PlayerEventSource coverCallback;
	private boolean controlsShowing = false;
	private boolean isPlaying = false;
	public VideoPlayBean playBean;

	private View controlView;
	private Animation hideTopAnim;
	private Animation showTopAnim;
	private Animation hideBottomAnim;
	private Animation showBottomAnim;
	private View topPanel;
	private View bottomPanel;
	private View guideView;
	private View bufferIndicator;
	private View networkCheckView;
	private View hardLoadingView;
	private ImageView playButton;
	private ImageView downloadButton;
	private ImageView shareButton;
	private EmojiTextView titleView;
	private TextView subtitleView;
	private TextView positionText;
	private TextView durationText;
	private SeekBar seekBar;

	public FullVideoPlayController(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View createView(ViewGroup parent) {
		// Inflated only once and reused on later calls, as in the end cover.
		if (controlView == null) {
			controlView = LayoutInflater.from(context).inflate(R.layout.yf_sub_controlview_landscape, null);
			initViews(controlView);
		}
		return controlView;
	}

	private void initViews(View rootView) {
		Log.i(TAG, "setupViews>>>");
		this.hideTopAnim = AnimationUtils.loadAnimation(context, R.anim.yf_tv_hide_top);
		this.showTopAnim = AnimationUtils.loadAnimation(context, R.anim.yf_tv_show_top);
		this.hideBottomAnim = AnimationUtils.loadAnimation(context, R.anim.yf_tv_hide_bottom);
		this.showBottomAnim = AnimationUtils.loadAnimation(context, R.anim.yf_tv_show_bottom);

		this.topPanel = rootView.findViewById(R.id.yf_tv_topPanel);
		this.bottomPanel = rootView.findViewById(R.id.yf_tv_bottomPanel);
		this.guideView = rootView.findViewById(R.id.yf_tv_guide);
		this.playButton = (ImageView) rootView.findViewById(R.id.yf_mp_btn_play);
		this.downloadButton = (ImageView) rootView.findViewById(R.id.yf_tv_btn_download);
		this.shareButton = (ImageView) rootView.findViewById(R.id.yf_tv_btn_share);
		this.titleView = (EmojiTextView) rootView.findViewById(R.id.yf_mp_txt_title);
		this.subtitleView = (TextView) rootView.findViewById(R.id.yf_tv_txt_subtitle);
		this.positionText = (TextView) rootView.findViewById(R.id.yf_mp_txt_position);
		this.durationText = (TextView) rootView.findViewById(R.id.yf_mp_txt_duration);
		this.bufferIndicator = rootView.findViewById(R.id.yf_tv_buffer_indicator);
		this.seekBar = (SeekBar) rootView.findViewById(R.id.yf_tv_progress);

		this.hardLoadingView = rootView.findViewById(R.id.yf_tv_cover_hard_loading);
		this.networkCheckView = rootView.findViewById(R.id.yf_tv_cover_check_network);

		this.seekBar.setOnSeekBarChangeListener(this);
		this.shareButton.setOnClickListener(this);
		this.downloadButton.setOnClickListener(this);
		this.playButton.setOnClickListener(this);
		rootView.findViewById(R.id.yf_tv_btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.yf_tv_guide_close).setOnClickListener(this);
		rootView.findViewById(R.id.yf_portrait_screen).setOnClickListener(this);

		// The context is cast to Activity, so it must be one. The helper drives the brightness,
		// volume and position indicators and calls back into onSingleTap, seekTo and
		// getCurrentPosition.
		gestureHelper = new ScreenGestureHelper((Activity) context, rootView);
		gestureHelper.setCallback(this);
		gestureHelper.bindViews(rootView.findViewById(R.id.yf_tv_brightness_indicator),
				(ProgressBar) rootView.findViewById(R.id.yf_tv_brightness_progressbar),
				rootView.findViewById(R.id.yf_tv_volume_indicator),
				(ProgressBar) rootView.findViewById(R.id.yf_tv_volume_progressbar),
				(TextView) rootView.findViewById(R.id.yf_tv_position_indicator));

		// The guide stays visible on each inflation until the user closes it, and hideGuide stores
		// the setting as false.
		boolean shouldShowGuide = PlayerSettings.isGuideNeedShow(context);
		this.guideView.setVisibility(shouldShowGuide ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isControlViewShowing() {
		return controlsShowing;
	}

	@Override
	public void showControlView(boolean anim) {
		Log.d(TAG, "showControlView anim: " + anim + " mShowing：" + controlsShowing);
		// Calls made while the controls are already showing do nothing, so they don't schedule
		// another hide.
		if (!controlsShowing) {
			controlsShowing = true;
			if (anim) {
				topPanel.startAnimation(showTopAnim);
				bottomPanel.startAnimation(showBottomAnim);
			}
			topPanel.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			// Share and download visibility are worked out again each time the controls appear, so
			// a task created in the meantime hides the download button.
			shareButton.setVisibility(isShareEnabled() ? View.VISIBLE : View.GONE);
			updateDownloadButton();
			// The hide timer returns as MSG_HIDE_CONTROLS in onTask, which calls
			// hideControlView(true).
			sendDelayedMessage(MSG_HIDE_CONTROLS, hideDelay);
			if (isPlaying) {
				replaceDelayedMessage(MSG_UPDATE_PROGRESS, progressInterval);
			}
		}
	}

	@Override
	public void hideControlView(boolean anim) {
		Log.d(TAG, "hideControlView anim: " + anim + " mShowing：" + controlsShowing);
		if (controlsShowing) {
			DisplayUtils.setFullScreen(controlView);
			if (anim) {
				topPanel.startAnimation(hideTopAnim);
				bottomPanel.startAnimation(hideBottomAnim);
			}
			topPanel.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			// Hiding stops the progress tick but leaves any pending hide message; when that
			// message fires, controlsShowing is already false, so it does nothing.
			removeMessage(MSG_UPDATE_PROGRESS);
			controlsShowing = false;
		}
	}

	@Override
	public void release() {
		super.release();
		// gestureHelper is created in initViews, so release needs createView to have run first.
		gestureHelper.release();
	}

	@Override
	public void setPlayBean(VideoPlayBean bean) {
		super.setPlayBean(bean);
		playBean = bean;
		if (bean != null) {
			titleView.setEmojiText(bean.title);
			// The subtitle line shows the source refUrl.
			subtitleView.setText(bean.refUrl);
		}
	}

	@Override
	public void setPlayController(VideoPlayer playController) {
		this.playController = playController;
	}

	@Override
	public void setCoverCallback(PlayerEventSource callback) {
		this.coverCallback = callback;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		// Brings a newly attached view up to date with the player's current buffer state and
		// position.
		PlayBufferData bufferData = playController != null ? playController.getBufferData() : null;
		updateBufferView(bufferData);
		updateProgress();
	}

	private void updateBufferView(PlayBufferData bufferData) {
		Log.d(TAG, "updateBufferView bufferData: " + bufferData);
		if (bufferData != null) {
			// With no network or an unknown network, only the network-check cover shows; whenever
			// bufferData is non-null, exactly one of the three covers is visible.
			if (NetworkUtils.getNetworkType(context) == NetworkType.NETWORK_NULL || NetworkUtils.getNetworkType(context) == NetworkType.NETWORK_UNKNOWN) {
				networkCheckView.setVisibility(View.VISIBLE);
				hardLoadingView.setVisibility(View.GONE);
				bufferIndicator.setVisibility(View.GONE);
			} else {
				// Buffering that has lasted past the threshold shows the hard-loading cover
				if (bufferData.bufferBeginTime > 0 && System.currentTimeMillis() - bufferData.bufferBeginTime >= SLOW_BUFFER_THRESHOLD) {
					hardLoadingView.setVisibility(View.VISIBLE);
					networkCheckView.setVisibility(View.GONE);
					bufferIndicator.setVisibility(View.GONE);
				} else {
					// For example, buffering that began 4000 ms ago, or a bufferBeginTime of 0,
					// shows the plain spinner here; 12000 ms ago would have shown hard loading.
					bufferIndicator.setVisibility(View.VISIBLE);
					networkCheckView.setVisibility(View.GONE);
					hardLoadingView.setVisibility(View.GONE);
				}
			}
		} else {
			// Null buffer data means nothing is buffering, so all three covers are hidden.
			networkCheckView.setVisibility(View.GONE);
			hardLoadingView.setVisibility(View.GONE);
			bufferIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBufferStart(VideoPlayBean bean, PlayBufferData data) {
		// The start of buffering always shows the plain spinner; only onBufferUpdate can switch to
		// the hard-loading or network-check cover.
		bufferIndicator.setVisibility(View.VISIBLE);
		hardLoadingView.setVisibility(View.GONE);
		networkCheckView.setVisibility(View.GONE);
	}

	@Override
	public void onBufferUpdate(VideoPlayBean bean, PlayBufferData data) {
		updateBufferView(data);
	}

	@Override
	public void onBufferEnd(VideoPlayBean bean, PlayBufferData data) {
		bufferIndicator.setVisibility(View.GONE);
		hardLoadingView.setVisibility(View.GONE);
		networkCheckView.setVisibility(View.GONE);
	}

	@Override
	public void onError(VideoPlayBean bean, int errorCode, int errorExtra) {
		// Error, pause, stop and completion each stop the tick and clear isPlaying, so a later
		// showControlView won't restart it; an error sets a different play icon.
		removeMessage(MSG_UPDATE_PROGRESS);
		isPlaying = false;
		playButton.setImageResource(R.drawable.yf_tv_sel_fullscreen_play);
	}

	@Override
	public void onParseBegin(VideoPlayBean bean) {
	}

	@Override
	public void onParseFinish(VideoPlayBean bean, ParseState parseState) {
	}

	@Override
	public void onPrepare(VideoPlayBean bean) {
		// The duration becomes the seek-bar maximum, so bar progress, seekTo and
		// getCurrentPosition all use the player's position units.
		int duration = playController.getDuration();
		Log.d(TAG, "onStarted duration: " + duration);
		seekBar.setMax(duration);
		gestureHelper.setDuration(duration);
		durationText.setText(StringUtils.formatDuration(duration));
	}

	@Override
	public void onStart(VideoPlayBean bean) {
		// The tick starts even while the controls are hidden; the next hide, pause, stop, error or
		// completion stops it.
		replaceDelayedMessage(MSG_UPDATE_PROGRESS, progressInterval);
		isPlaying = true;
		playButton.setImageResource(R.drawable.yf_btn_pause_big);
	}

	@Override
	public void onPaused(VideoPlayBean bean) {
		removeMessage(MSG_UPDATE_PROGRESS);
		isPlaying = false;
		playButton.setImageResource(R.drawable.yf_btn_play_big);
	}

	@Override
	public void onStopped(VideoPlayBean bean) {
		removeMessage(MSG_UPDATE_PROGRESS);
		isPlaying = false;
		playButton.setImageResource(R.drawable.yf_btn_play_big);
	}

	@Override
	public void onCompleted(VideoPlayBean bean) {
		removeMessage(MSG_UPDATE_PROGRESS);
		// One last update before stopping, so the bar shows the final position.
		updateProgress();
		isPlaying = false;
		playButton.setImageResource(R.drawable.yf_btn_play_big);
	}

	private void updateProgress() {
		int position = playController.getCurrentPosition();
		int duration = playController.getDuration();
		// The duration is checked on every tick, so a duration the player reports after onPrepare
		// still updates the bar, the gesture helper and the label; for example, a max of 0 against
		// a duration of 95000 is reset to 95000.
		if (seekBar.getMax() != duration) {
			seekBar.setMax(duration);
			gestureHelper.setDuration(duration);
			durationText.setText(StringUtils.formatDuration(duration));
		}
		seekBar.setProgress(position);
		positionText.setText(StringUtils.formatDuration(position));
	}

	@Override
	public void onTask(int what) {
		switch (what) {
		case MSG_UPDATE_PROGRESS:
			updateProgress();
			break;
		case MSG_HIDE_CONTROLS:
			hideControlView(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_tv_btn_share:
			onShareClick();
			break;
		case R.id.yf_mp_btn_play:
			onPlayClick();
			break;
		case R.id.yf_tv_btn_back:
		// The back button and the portrait toggle both leave full screen through the callback.
		case R.id.yf_portrait_screen:
			onBackClick();
			break;
		case R.id.yf_tv_btn_download:
			onDownloadClick();
			break;
		case R.id.yf_tv_guide_close:
			hideGuide();
			break;
		}
	}

	private void hideGuide() {
		guideView.setVisibility(View.GONE);
		PlayerSettings.setGuideNeedShow(context, false);
	}

	private void onBackClick() {
		if (coverCallback != null) {
			coverCallback.toPortraitMode();
		}
	}

	private void onPlayClick() {
		// The toggle relies on isPlaying, which only the player callbacks update, rather than
		// asking the player.
		if (isPlaying) {
			playController.pause();
		} else {
			playController.start();
		}
	}

	/**
	 * Outside the "free" source, the button shows only when the control-buttons tag is set, the
	 * video can be downloaded, no task exists and there is no local path. With "free" and no path,
	 * the path test is dropped. With "free" and a path, it shows the collect icon unless a task
	 * exists. Without a bean it is hidden.
	 */
	private void updateDownloadButton() {
		boolean buttonEnabled = true;
		if (playBean != null) {
			String source = playBean.statInfo != null ? playBean.statInfo.page : "";
			String localUrl = playBean.path;
			// A missing tag defaults to true, and a missing detailInfo counts as downloadable.
			boolean showControlButtons = playBean.getBooleanTag("vpb_args_show_control_buttons", true);
			boolean canDownload = playBean.detailInfo != null ? playBean.detailInfo.download : true;
			boolean taskCreated = TaskServiceProxy.getInstance(context).containsRefUrl(playBean.refUrl);
			if ("free".equals(source)) {
				if (StringUtils.isEmpty(localUrl)) {
					downloadButton.setImageResource(R.drawable.yf_tv_sel_fullscreen_download);
					buttonEnabled = showControlButtons && canDownload && !taskCreated;
				} else {
					downloadButton.setImageResource(R.drawable.yf_tv_sel_fullscreen_collect);
					buttonEnabled = !taskCreated;
				}
			} else {
				downloadButton.setImageResource(R.drawable.yf_tv_sel_fullscreen_download);
				buttonEnabled = showControlButtons && canDownload && !taskCreated && StringUtils.isEmpty(localUrl);
			}
		} else {
			buttonEnabled = false;
		}
		downloadButton.setVisibility(buttonEnabled ? View.VISIBLE : View.GONE);
	}

	private boolean isShareEnabled() {
		// Sharing needs all four fields non-empty.
		return playBean != null && !StringUtils.isEmpty(playBean.md) && !StringUtils.isEmpty(playBean.picUrl) && !StringUtils.isEmpty(playBean.refUrl)
				&& !StringUtils.isEmpty(playBean.title);
	}

	private void onDownloadClick() {
		if (playBean == null || StringUtils.isEmpty(playBean.refUrl)) {
			return;
		}

		// Checked again at click time, because a task may have been created after the button was
		// shown.
		boolean taskCreated = TaskServiceProxy.getInstance(context).containsRefUrl(playBean.refUrl);
		Log.d(TAG, "clickDownload taskCreated: " + taskCreated);
		if (!taskCreated) {
			String source = playBean.statInfo != null ? playBean.statInfo.page : "";
			// Same branching as the end cover's collect button: a local path retains the auto task
			// only for the "free" source, and no path creates a new download task.
			if (!StringUtils.isEmpty(playBean.path)) {
				if ("free".equals(source)) {
					downloadButton.setVisibility(View.GONE);
					TaskServiceProxy.getInstance(context).retainAutoTask(playBean.refUrl);
					ToastUtil.createToast(context, R.string.yf_download_auto_task_retain_success, Toast.LENGTH_SHORT);
					StatEventFactory.triggerInteractionEvent(context, playBean.md, "fullscreen", playBean.md, "collect");
				}
			} else {
				downloadButton.setVisibility(View.GONE);
				TaskCreator.createTask((Activity) context, playBean.refUrl, playBean.md, playBean.title, playBean.duration, playBean.picUrl);
				StatEventFactory.triggerInteractionEvent(context, playBean.md, "fullscreen", playBean.md, "download");
			}
		}
	}

	private void onShareClick() {
		VideoPlayBean pb = playBean;
		Context ctx = context;
		if (pb == null || ctx == null) {
			return;
		}
		SharePrepareInfo prepareInfo = ShareHelper.createVideoPlayShareInfo(context, pb, StatEventFactory.SHARE_SOURCE_FULL_SCREEN);
		ShareHelper.share(context, prepareInfo, 1);
		StatEventFactory.triggerInteractionEvent(context, playBean.md, "fullscreen", playBean.md, "share");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Auto-hide is cancelled while the user drags; on release it is scheduled again and the
		// player seeks to the bar's final position.
		removeMessage(MSG_HIDE_CONTROLS);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		sendDelayedMessage(MSG_HIDE_CONTROLS, hideDelay);
		playController.seekTo(seekBar.getProgress());
	}

	@Override
	public void onSingleTap() {
		Log.d(TAG, "onSingleTap mShowing： " + controlsShowing);
		if (controlsShowing) {
			hideControlView(true);
		} else if (bufferIndicator.getVisibility() != View.VISIBLE && hardLoadingView.getVisibility() != View.VISIBLE && networkCheckView.getVisibility() != View.VISIBLE) {
			showControlView(true);
		}
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void seekTo(int position) {
		// Moves the bar at the same moment as the player, so it doesn't wait for the next tick.
		playController.seekTo(position);
		seekBar.setProgress(position);
	}

	@Override
	public int getCurrentPosition() {
		// Returns 0 until a player has been set.
		return playController != null ? playController.getCurrentPosition() : 0;
	}

}
