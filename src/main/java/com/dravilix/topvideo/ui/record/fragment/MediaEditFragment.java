/*
 * Lets the user trim and rotate a chosen video before handing it off for transcoding. onCreate
 * reads the source path and record type from the arguments into a TranscodeInfo with a fresh
 * output path, and opens a NativePreviewRetriever on the source. onViewCreated sizes the player
 * square to the screen width and asks the retriever for evenly spaced thumbnails, which arrive
 * through onMultiCaptured and are posted to the range bar. Range and rotation callbacks write
 * start, end and flip values into the same TranscodeInfo. The Next menu item passes it to the
 * TranscodeListener, and onDestroy releases the retriever and deletes the output file unless
 * submit ran.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.app.Activity;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.recorder.core.config.MediaRecorderSetting;
import com.dravilix.recorder.core.preview.NativePreviewRetriever;
import com.dravilix.recorder.core.preview.PreviewCallback;
import com.dravilix.recorder.util.RecorderUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.record.stat.PublishStatEvent;
import com.dravilix.topvideo.core.record.stat.PublishStatListener;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.ui.record.widget.CropVideoViewController;
import com.dravilix.topvideo.ui.record.widget.DurationRangeSeekBar;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.utils.ToastUtil;

public class MediaEditFragment extends BaseFragment implements PreviewCallback, PublishStatListener,
		DurationRangeSeekBar.OnDurationRangeChangeListener, CropVideoViewController.RotationListener {
	/**
	 * Equals 52,428,800 bytes; checkAvailableSpace needs strictly more than this.
	 */
	protected static final long MIN_SPACE_BYTES = 50 * 1024 * 1024L; // 50MB
	private static final String TAG = "MediaEditFragment";
	private static final int FADE_DURATION_MS = 300;
	private static final int START_DELAY_MS = 300;

	private Handler handler;
	private TranscodeListener transcodeListener;
	private Activity hostActivity;
	private NativePreviewRetriever previewRetriever; // get thumb and seek
	private DurationRangeSeekBar rangeSeekBar;    // seek view
	private ImageView playerCover;
	private TextView durationText;
	private ObjectAnimator coverAnimator;

	private PublishStatEvent statEvent;
	private CropVideoViewController playerController;

	private TranscodeInfo transcodeInfo;

	/**
	 * Set by submit and cleared on every resume; onDestroy deletes the output file while it is
	 * false.
	 */
	private boolean submitted = false;
	/**
	 * Makes showPlayerCover start playback only once.
	 */
	private boolean firstResume = true;
	/**
	 * Keeps the first range report from being counted as a cut.
	 */
	private boolean firstRangeChange = true;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// setHasOptionsMenu(true) is called before initData so its effect is in place before arguments are read.
		setHasOptionsMenu(true);
		initData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.yf_frag_media_edit, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		setupView();
		startPreview();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.yf_menu_media_edit, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.yf_btn_next:
				submit();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	public void setTranscodeListener(TranscodeListener listener) {
		transcodeListener = listener;
	}

	public void setHostActivity(Activity activity) {
		this.hostActivity = activity;
	}

	private boolean checkAvailableSpace() {
		long availableSize = RecorderUtils.getAvailableStorageBytes();
		Log.d(TAG, "checkAvailableSpace availableSize=" + availableSize);
		boolean ok = availableSize > MIN_SPACE_BYTES;
		// Low space only shows a toast and returns false.
		if (!ok) {
			Log.e(TAG, "checkAvailableSpace availableSize=" + availableSize);
			ToastUtil.createToast(getActivity(), R.string.yf_media_edit_warn_min_space, 0);
		}
		return ok;
	}

	private void setupView() {
		Log.d(TAG, "setupView");
		View view = getView();
		playerCover = (ImageView) view.findViewById(R.id.yf_media_edit_player_cover);
		durationText = (TextView) view.findViewById(R.id.timer);
		// The player and its cover both get a height equal to the screen width, for example 1080
		// px on a 1080 px wide screen.
		int screenW = DisplayUtils.getScreenWidth(getActivity());

		MediaPlayerView videoView = (MediaPlayerView) view.findViewById(R.id.video_view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		params.height = screenW;
		videoView.setLayoutParams(params);
		params = (RelativeLayout.LayoutParams) playerCover.getLayoutParams();
		params.height = screenW;
		playerCover.setLayoutParams(params);

		// The controller reports rotations through onRotationChanged, and the range bar reports
		// trims through onDurationChanged.
		playerController = new CropVideoViewController(getActivity(), videoView);
		playerController.setListener(this);
		rangeSeekBar = (DurationRangeSeekBar) view.findViewById(R.id.yf_media_edit_duration_range_bar);
		rangeSeekBar.setOnDurationRangeChangeListener(this);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		showPlayerCover();
		// Playback is started on the first resume through showPlayerCover; later resumes play on
		// where onPause suspended it (a preview paused by the user stays paused).
		playerController.stop();
		// Because this is reset, coming back here after a submit means a later destroy deletes the
		// output again unless submit runs once more.
		submitted = false;
	}

	private String buildOutputPath(String src) {
		// Hashing the source path together with the current time gives a new file name for each
		// edit, even of the same source.
		String key = Md5Util.hashString(src + System.currentTimeMillis());
		return AppPaths.BAOLIAO_DIR + "baoliao_" + key + ".mp4";
	}

	private void initData() {
		Log.d(TAG, "initData start");
		checkAvailableSpace();

		handler = new Handler();
		Bundle args = getArguments();
		// getArguments must return a Bundle here, and both keys are read before the path is
		// checked.
		String srcPath = args.getString("edit_video_path");
		int type  = args.getInt("record_type");
		// An empty path returns early, leaving transcodeInfo and previewRetriever null; startPlay,
		// startPreview and onDestroy then skip them.
		if (TextUtils.isEmpty(srcPath)) {
			Log.e(TAG, "init Data  path is null");
			return;
		}
		Log.d(TAG, "initData path: " + srcPath + " videoSourceType=" + type);
		transcodeInfo = new TranscodeInfo();
		transcodeInfo.srcPath = srcPath;
		transcodeInfo.dstPath = buildOutputPath(srcPath);
		// A record_type of 2 gives cropType 1; any other value, including a missing key read as 0,
		// gives 0.
		transcodeInfo.cropType = type == 2 ? 1 : 0;
		// With transcode debug on, the bit rate, frame rate and target size come from the recorder
		// settings; otherwise TranscodeInfo keeps its own defaults.
		if (MediaRecorderSetting.isTranscodeDebug(getActivity())) {
			transcodeInfo.bitRate = MediaRecorderSetting.getTranscodeBitRate(getActivity());
			transcodeInfo.frameRate = MediaRecorderSetting.getTranscodeFrameRate(getActivity());
			transcodeInfo.expectSize = MediaRecorderSetting.getTranscodeVideoSize(getActivity());
		}
		// The retriever is opened last because it needs transcodeInfo.srcPath and writes the
		// source's flip type back into transcodeInfo.
		initPreviewRetriever();
	}

	private void startPlay() {
		Log.d(TAG, "startPlay");
		if (transcodeInfo == null || TextUtils.isEmpty(transcodeInfo.srcPath)) {
			return;
		}
		VideoPlayBean videoInfo = new VideoPlayBean();
		videoInfo.path = transcodeInfo.srcPath;
		videoInfo.cropType = transcodeInfo.cropType;
		videoInfo.flipType = transcodeInfo.flipType;
		Log.d(TAG, "startPlay cropType=" + transcodeInfo.cropType);
		// previewRetriever is non-null whenever transcodeInfo is, because initData creates both
		// under the same non-empty path check.
		playerController.setMaxSize(transcodeInfo.expectSize);
		playerController.setVideoSize(previewRetriever.getWidth(), previewRetriever.getHeight());
		playerController.setVideoPlayBean(videoInfo);
	}

	private void startPreview() {
		Log.d(TAG, "startPreview begin");
		if (previewRetriever != null) {
			// The retriever's duration is scaled by 1000 and truncated, so 12.5 becomes 12500; the
			// bar returns how many thumbnails fit, and that count is requested.
			int duration = (int) (previewRetriever.getDuration() * 1000.0);
			Log.d(TAG, "initData duration: " + duration);
			Log.d(TAG, "initData frameRate: " + (int) previewRetriever.getFrameRate());
			int previewCount = rangeSeekBar.setDuration((long) duration);
			Log.d(TAG, "startPreview previewCount=" + previewCount);
			previewRetriever.requestEvenPreviews(previewCount);
		}
	}

	private void updateDurationText(int duration) {
		durationText.setText(StringUtils.formatDuration((long) duration));
	}

	private void submit() {
		if (transcodeInfo == null ||
				TextUtils.isEmpty(transcodeInfo.srcPath) ||
				transcodeListener == null) {
			return;
		}
		// Marking the edit as submitted keeps onDestroy from deleting the output file that the
		// listener is about to use.
		submitted = true;
		statEvent.setEdit("1");
		Bundle result = new Bundle();
		result.putParcelable("transcode_info", transcodeInfo);
		transcodeListener.onTranscodeRequested(result);
	}

	@Override
	public boolean onBackPressed() {
		statEvent.setEdit("0");
		return super.onBackPressed();
	}

	private void showPlayerCover() {
		// Skipped unless isAdded() is true.
		if (!isAdded()) {
			return;
		}
		Log.d(TAG, "hidePlayerCover mIsFirstResume: " + firstResume);
		// The cover fades from opaque to transparent over 300 ms after a 300 ms delay,
		// accelerating, so it is gone about 600 ms after the resume.
		coverAnimator = ObjectAnimator.ofFloat(playerCover, View.ALPHA, 1.0f, 0f);
		coverAnimator.setDuration(FADE_DURATION_MS);
		coverAnimator.setInterpolator(new AccelerateInterpolator());
		coverAnimator.setStartDelay(START_DELAY_MS);
		coverAnimator.start();
		if (firstResume) {
			firstResume = false;
			startPlay();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		if (playerController != null) {
			// The player is released on every pause, and onDestroy still calls reset afterwards.
			playerController.release();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		releasePreviewRetriever();
		if (playerController != null) {
			playerController.reset();
		}
		// Without submit the output path is discarded; skipped when transcodeInfo is null after
		// an empty source path.
		if (!submitted && transcodeInfo != null) {
			FileUtils.deleteFile(transcodeInfo.dstPath);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private void releasePreviewRetriever() {
		if (previewRetriever != null) {
			// The callback is cleared first so no capture callbacks reach this fragment while the
			// retriever stops and releases.
			previewRetriever.setCallback(null);
			previewRetriever.stopMultiTask();
			previewRetriever.release();
		}
	}

	private void initPreviewRetriever() {
		Log.d(TAG, "initPreviewRetriever start");
		if (transcodeInfo != null && !TextUtils.isEmpty(transcodeInfo.srcPath)) {
			previewRetriever = new NativePreviewRetriever();
			previewRetriever.setCallback(this);
			previewRetriever.setDataSource(transcodeInfo.srcPath);
			// The flip type is read from the source, stored for transcoding and playback, and set
			// back on the retriever so the thumbnails use the same flip.
			transcodeInfo.flipType = previewRetriever.getFlipType();
			previewRetriever.setFlipType(transcodeInfo.flipType);
			Log.d(TAG, "initPreviewRetriever end originFlipType=" + transcodeInfo.flipType);
		} else {
			Log.e(TAG, "initPreviewRetriever path is null");
		}
	}

	@Override
	public void onMultiCaptured(final int index, double pts, Bitmap bmp) {
		Log.d(TAG, "onVideoMultiPreviewLoaded pos: " + pts + " bmp: " + bmp + " index=" + index);
        int size = rangeSeekBar.getThumbnailLayoutSize();
        Bitmap scaled = null;
        // The original bitmap is recycled only after a scaled copy exists. If scaling returns
        // null, the original is shown instead, and a null bmp is posted as null.
        if (bmp != null) {
            scaled = BitmapUtils.scaleBitmap(bmp, size, size);
			if (scaled != null) {
				bmp.recycle();
			}
		}
 		final Bitmap thumb = scaled != null ? scaled : bmp;
		// Posting through the handler built in onCreate moves the range bar update onto the main
		// thread, off the capture callback's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				rangeSeekBar.displayThumbnail(index, thumb);
			}
		});
	}

	@Override
	public void onMultiDone(int count) {
		Log.d(TAG, "onVideoMultiPreviewLoadFinish size: " + count);
	}

	@Override
	public void onSingleCaptured(double pts, Bitmap bmp) {
		Log.d(TAG, "onVideoOnePreviewLoaded pos: " + pts + " bmp: " + bmp);
	}

	@Override
	public void onDurationChanged(long startPos, long endPos) {
		Log.d(TAG, "onDurationRangeChanged startPos=" + startPos + " endPos=" + endPos);
		// The bar's long positions are narrowed to int before being stored and applied to the
		// player.
		transcodeInfo.startPos = (int) startPos;
		transcodeInfo.endPos = (int) endPos;
		playerController.setRange((long) transcodeInfo.startPos, (long) transcodeInfo.endPos);
		// The shown length is end minus start, so a range from 1500 to 6500 shows 5000.
		updateDurationText((int) (endPos - startPos));
		// Every report after the first marks the stat event as cut.
		if (!firstRangeChange) {
			statEvent.setCut("1");
		} else {
			firstRangeChange = false;
		}
	}

	@Override
	public void onTouchReleased() {
		Log.d(TAG, "onDurationRangeChangeDone");
	}

	@Override
	public void onRotationChanged(int flipType, int rotateAngle) {
		Log.d(TAG, "onRotated flipType: " + flipType + " rotateAngle: " + rotateAngle);
		// The new flip type replaces the one read from the source, so the transcode follows the
		// user's rotation.
		transcodeInfo.flipType = flipType;
		rangeSeekBar.rotateThumbnails(rotateAngle);
	}

	@Override
	public void onStorageUnavailable() {
		DialogHelper.DialogParams params = new DialogHelper.DialogParams();
		params.setMessage(getContext().getString(R.string.yf_external_dir_error))
				.setRecommendText(getContext().getString(R.string.i_know))
				.setDismissOnClick(true)
				.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the recommend button acts: it starts ACTION_DELETE for this app's
						// own package, which asks the system to uninstall the app, and any failure
						// to start it is ignored.
						if (which == R.id.btn_recommend) {
							try {
								Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
								Intent intent = new Intent(android.content.Intent.ACTION_DELETE, packageURI);
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					}
				});
		DialogHelper.create(getActivity(), params);
	}

	@Override
	public void onEvent(PublishStatEvent event) {
		// The stat event arrives here with cut reset to 0. submit, onBackPressed and
		// onDurationChanged all use statEvent, so this call has to come before any of them.
		statEvent = event;
		statEvent.setCut("0");
	}

	public interface TranscodeListener {
		void onTranscodeRequested(Bundle data);
	}
}
