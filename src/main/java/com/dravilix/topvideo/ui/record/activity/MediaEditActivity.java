/*
 * Lets the user choose a time window of a local video, watch it, and transcode that window into a
 * new file that is then opened on a preview screen. onCreate runs initViews, which builds the
 * views, player controller and transcoder. It then runs initData, which reads the intent, opens a
 * NativePreviewRetriever on the source, sets up the crop bar from the video's duration, requests
 * thumbnails and starts playback. Retriever callbacks fill the thumbnail strip and show single
 * frames, and crop bar callbacks seek the player and move its crop end. The next button starts a
 * transcode whose callbacks are posted to the main thread through handler; a DESCRIBE_COMPLETE
 * broadcast closes the activity, and each onResume deletes the output file.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.ScreenUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.recorder.core.preview.NativePreviewRetriever;
import com.dravilix.recorder.core.preview.PreviewCallback;
import com.dravilix.recorder.core.transcode.MediaTranscoder;
import com.dravilix.recorder.core.transcode.TranscodeListener;
import com.dravilix.recorder.core.transcode.TranscodeParams;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.StoragePaths;
import com.dravilix.topvideo.core.burst.model.BurstTopicModel;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.ui.record.adapter.PreviewAdapter;
import com.dravilix.topvideo.ui.record.model.PreviewItem;
import com.dravilix.topvideo.ui.record.widget.CropPreviewBar;
import com.dravilix.topvideo.ui.record.widget.PreviewPlayerController;
import com.dravilix.topvideo.ui.widget.dialog.ProgressDialogHelper;

public class MediaEditActivity extends Activity implements View.OnClickListener, PreviewCallback, TranscodeListener, CropPreviewBar.TrackListener, PreviewPlayerController.Listener {
	private static final String TAG = "MediaEditActivity";
	/** 最小裁剪时长 */
	private static final int MIN_DURATION_MS = 8000;
	/** 最大裁剪时长 */
	private static final int MAX_DURATION_MS = 3 * 60 * 1000;
	/** 默认显示的预览数量 */
	private static final int DEFAULT_PREVIEW_COUNT = 6;
	
	private PreviewAdapter previewAdapter;
	/**
	 * Side in pixels of one square thumbnail, taken from the crop bar in initViews.
	 */
	private int previewItemSize;
	private int previewLayoutWidth;
	/**
	 * Width in pixels that onMultiDone fills with blank thumbnail items; it is computed in
	 * startPreview and stays 0 when the video is too short.
	 */
	private int blackFillWidth;
	/**
	 * Forwarded to the preview screen together with recordCaller, and only when the intent carried
	 * it.
	 */
	private BurstTopicModel topicModel;
	private int recordCaller;
	private String topvUrl;
	
	private TextView timerView;
	private CropPreviewBar cropPreviewBar;

	private PreviewPlayerController playerController;

	/**
	 * Source of the duration, frame rate and thumbnails; it is created in openVideoInfo and
	 * released in onDestroy.
	 */
	private NativePreviewRetriever videoInfo;
	private String editVideoPath = null;
	/**
	 * Set only once, in initData, so every transcode in this activity writes to the same file.
	 */
	private String outputPath = null;
	private MediaTranscoder transcoder;
	private Dialog transcodeDialog;

	/**
	 * Blocks a second transcode while one runs; it is cleared on finish, on error and on dialog
	 * cancel.
	 */
	private boolean transcoding = false;
	private long transcodeStartTime;
	/**
	 * Created during onCreate on the main thread, so the runnables posted to it run there and may
	 * touch views.
	 */
	private Handler handler;

	private BroadcastReceiver receiver;
	
	/**
	 * Hashes the source path joined with the current time, so each activity instance gets a new
	 * file name under RECORD_DIR, with a fixed prefix and an .mp4 ending.
	 */
	private String buildOutputPath(String path){
		String md5 = Md5Util.hashString(path + System.currentTimeMillis());
		return StoragePaths.RECORD_DIR + "baoliao_" + md5 + ".mp4";
	}
	
	/**
	 * Opens the preview screen by action with the transcoded file, angle 0 and record type 1; the
	 * topic fields are added only when topicModel is set, and a failure to start is caught and
	 * ignored.
	 */
	private void openPreview(String path) {
		if(path != null) {
			try {
				Intent intent = new Intent("com.dravilix.topvideo.VIDEO_PREVIEW");
				intent.putExtra("video_path", path);
				intent.putExtra("rotate_angle", 0);
				if(topicModel != null) {
					intent.putExtra("topic_model", topicModel);
					intent.putExtra("record_caller", recordCaller);
				}
				intent.putExtra("record_type", 1);
				startActivity(intent);
			} catch (Exception ignore) {
			}
		}
	}
	
	private void initViews(){
		setContentView(R.layout.yf_act_media_edit);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		timerView = (TextView) findViewById(R.id.timer);
		cropPreviewBar = (CropPreviewBar) findViewById(R.id.croppreviewbar);
		previewAdapter = new PreviewAdapter(this);
		cropPreviewBar.setPreviewListAdapter(previewAdapter);
		cropPreviewBar.setOnTrackListener(this);
		
		int videoHeight = ScreenUtils.getVideoHeight(getApplicationContext());
		// The strip width and thumbnail size are read here and used later by startPreview and the
		// thumbnail callbacks.
		previewLayoutWidth = cropPreviewBar.getPreviewLayoutWidth();
		previewItemSize = cropPreviewBar.getPreviewItemSize();
		
		Log.d(TAG, "onCreate mPreviewLayoutWidth: " + previewLayoutWidth + " itemSize: " + previewItemSize);
		
		MediaPlayerView playerView = (MediaPlayerView) findViewById(R.id.video_view);
		//修改播放比例	
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playerView.getLayoutParams();
		lp.height = videoHeight;
		playerView.setLayoutParams(lp);
		playerController = new PreviewPlayerController(this, playerView);
		playerController.setListener(this);
		transcoder = new MediaTranscoder();
		transcoder.setListener(this);
	}

	/**
	 * Order matters: editVideoPath is set before openVideoInfo hands it to the retriever, and
	 * openVideoInfo runs before startPreview, which reads the duration from the retriever.
	 */
	private void initData(){
		handler = new Handler();
		final String path = getIntent().getStringExtra("edit_video_path");
		editVideoPath = path;
		outputPath = buildOutputPath(path);
		Intent intent = getIntent();
		topicModel = intent.getParcelableExtra("topic_model");
		recordCaller = intent.getIntExtra("record_caller", 0);
		topvUrl = intent.getStringExtra("topv_url");
		Log.d(TAG, "initData path: " + path);
		openVideoInfo();
		startPreview();
		loadVideo();
	}
	
	/**
	 * Uses crop type 1 and flip type 0, the same values openVideoInfo gives the retriever.
	 */
	private void loadVideo(){
		VideoPlayBean bean = new VideoPlayBean();
		bean.path = editVideoPath;
		bean.cropType = 1;
		bean.flipType = 0;
		playerController.play(bean);
	}
	
	private void startPreview(){
		int cropMax = MAX_DURATION_MS;
		Log.d(TAG, "startPreview begin");
		// The retriever's duration is multiplied by 1000 to get milliseconds, the unit of every
		// limit here; the frame rate below is only logged.
		int duration = (int)(videoInfo.getDuration() * 1000);
		Log.d(TAG, "initData duration: " + duration );
		int frameRate = (int)videoInfo.getFrameRate();
		Log.d(TAG, "initData frameRate: " + frameRate );
		int previewCount = DEFAULT_PREVIEW_COUNT;
		// At 8000 ms or less, the crop bar is not set up, no thumbnails are requested,
		// blackFillWidth stays 0, and only a toast is shown.
		if(duration > MIN_DURATION_MS){
			if(duration > MAX_DURATION_MS){
				// For a video longer than three minutes, the crop window is capped at 180000 ms
				// and the thumbnail count grows with the length, e.g. 600000 ms gives 600000 * 6 /
				// 180000 = 20.
				previewCount = duration * DEFAULT_PREVIEW_COUNT / MAX_DURATION_MS;
			} else {
				// Between 8 and 180 seconds, the whole video can be selected, with the default six
				// thumbnails.
				cropMax = duration;
			}
			cropPreviewBar.setCropMax(cropMax);
			cropPreviewBar.setCropMin(MIN_DURATION_MS);
			cropPreviewBar.setCropProgress(cropMax);
			cropPreviewBar.setPreviewMax(duration);
			cropPreviewBar.setPreviewCount(previewCount);
			
			//裁剪条的最大时长
			playerController.setCropEnd(cropMax);
			//计算预览缩略图前面黑色填充区域的宽度
			blackFillWidth = (cropMax - MIN_DURATION_MS) * previewLayoutWidth / cropMax;	
			// Example for the fill width: cropMax 90000 and a 1000 px strip give (90000 - 8000) *
			// 1000 / 90000 = 911 px after integer division.
			Log.d(TAG, "initData previewCount: " + previewCount + " mBlackFillWidth: " + blackFillWidth);
			// Thumbnails arrive one by one in onMultiCaptured, and the end is signalled by
			// onMultiDone.
			videoInfo.requestEvenPreviews(previewCount);
		} else {
			Toast.makeText(getApplicationContext(), "选择视频小于8秒钟", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void pausePlayback(){
		Log.d(TAG, "pausePlay");
		playerController.pause();
		// -1 is the same flash progress value that onPlayComplete sets when playback ends.
		cropPreviewBar.setFlashProgress(-1);
	}

	private void updateTimer(int position){
		// position is in milliseconds, as the crop bar reports it.
		timerView.setText(StringUtils.formatDuration((long) position));
	}
	
	/**
	 * Only one transcode can run at a time; the crop bar's start and end positions in milliseconds
	 * become the transcode range, and playback is paused and the screen kept on while it runs.
	 */
	private void startTranscode() {
		Log.d(TAG, "clickNext mTranscoding: " + transcoding);
		if(!transcoding) {
			transcoding = true;			
			transcodeDialog = ProgressDialogHelper.create(this, null, getString(R.string.yf_rc_transcoding, 0));
			transcodeDialog.setCancelable(true);
			// Cancelling the dialog stops the transcoder and allows a new start; the listener then
			// removes itself, so it runs once.
			transcodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d(TAG, "onCancel");
					transcoder.stop();
					transcoding = false;
					transcodeDialog.setOnCancelListener(null);
					Log.d(TAG, "onCancel end");
				}
			});
			pausePlayback();
			DisplayUtils.keepScreenOn(this);
			int startPos = cropPreviewBar.getStartPos();
			int endPos = cropPreviewBar.getEndPos();
			Log.d(TAG, "clickNext startPos: " + startPos + " endPos: " + endPos);
			transcodeStartTime = System.currentTimeMillis();
			TranscodeParams params = new TranscodeParams();
			params.srcPath = editVideoPath;
			params.dstPath = outputPath;
			params.startTimeMs = startPos;
			params.endTimeMs = endPos;
			transcoder.transcode(params);
		}
	}
	
	private void updateTranscodeProgress(int progress) {
		ProgressDialogHelper.update(transcodeDialog, 0, getString(R.string.yf_rc_transcoding, progress));
	}
	
	/**
	 * Reached on the main thread through onComplete; it dismisses the dialog, drops the screen-on
	 * flag, stops the transcoder and clears transcoding before opening the preview on outputPath.
	 */
	private void onTranscodeFinish() {
		Log.d(TAG, "transcodeFinish");
		if(transcodeDialog != null){
			transcodeDialog.dismiss();
			transcodeDialog = null;
		}
		DisplayUtils.clearKeepScreenOn(this);
		transcoder.stop();
		transcoding = false;
		openPreview(outputPath);
	}
	
	/**
	 * The same cleanup as a finish, but no preview is opened; whatever is at outputPath is deleted
	 * at the next onResume.
	 */
	private void onTranscodeError(){
		Log.d(TAG, "transcodeError");
		if(transcodeDialog != null){
			transcodeDialog.dismiss();
			transcodeDialog = null;
		}
		DisplayUtils.clearKeepScreenOn(this);
		transcoder.stop();
		transcoding = false;
	}
	
	/**
	 * Closes this activity when the DESCRIBE_COMPLETE action is broadcast; the filter admits only
	 * that action, and the equals check ignores a null intent or action.
	 */
	private void registerDescribeReceiver() {
		receiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = null;
				if(intent != null) {
					action = intent.getAction();
				}
				Log.d(TAG, "onReceive intent: " + intent + " action: " + action);
				if("com.dravilix.topvideo.DESCRIBE_COMPLETE".equals(action)) {
					Log.e(TAG, "ACTION_DESCRIBE_COMPLETE");
					finish();
				} 
			}
		};
		registerReceiver(receiver, new IntentFilter("com.dravilix.topvideo.DESCRIBE_COMPLETE"));
	}
	
	private void unregisterDescribeReceiver() {
		// The null check and reset mean a second call does nothing.
		if(receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Has no null check; it is called once, from onDestroy, after openVideoInfo has set videoInfo.
	 */
	private void releaseVideoInfo(){
		videoInfo.release();
		videoInfo = null;
	}
	
	/**
	 * Clip type 1 and flip type 0 match the values loadVideo puts in the bean.
	 */
	private void openVideoInfo(){
		videoInfo = new NativePreviewRetriever();
		videoInfo.setClipType(1);
		videoInfo.setFlipType(0);
		videoInfo.setCallback(this);
		videoInfo.setDataSource(editVideoPath);
	}

	public void onTranscodeStarted(){}

	@Override
	public void onMultiCaptured(int index, final double position, final Bitmap bitmap) {
		Log.d(TAG, "onVideoMultiPreviewLoaded pos: " + position + " bmp: " + bitmap);
		// A null bitmap still yields an item with no image, so each callback adds exactly one
		// item.
		final Bitmap scaled = bitmap != null ? Bitmap.createScaledBitmap(bitmap, previewItemSize, previewItemSize, true) : null;
		//缩放时可能直接返回原图，此时不能回收
		if(bitmap != null && scaled != bitmap) {
			bitmap.recycle();
		}
		// The adapter is changed only on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				previewAdapter.addItem(new PreviewItem(previewItemSize, previewItemSize, scaled));
				previewAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onProgress(final int progress) {
		// Transcode events come from the codec's thread; the dialog is updated on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateTranscodeProgress(progress);
			}
		});
	}

	/**
	 * Transcode completion is moved to the main thread before the dialog and preview are touched.
	 */
	@Override
	public void onComplete() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onTranscodeFinish();
			}
		});
	}

	/**
	 * Playback pauses as soon as the user starts dragging a crop handle.
	 */
	@Override
	public void onCropStart() {
		Log.d(TAG, "onStartTracking");
		pausePlayback();
	}
	
	/**
	 * Shows the frame requested by onTrackSettled or onCropEnd over the player, on the main
	 * thread.
	 */
	@Override
	public void onSingleCaptured(final double position, final Bitmap bitmap) {
		Log.d(TAG, "onVideoOnePreviewLoaded pos: " + position + " bmp: " + bitmap);
		handler.post(new Runnable() {			
			@Override
			public void run() {
				playerController.showPreview(bitmap);	
			}
		});
	}

	/**
	 * Treated as a transcode failure: a toast on the main thread, then onTranscodeError resets the
	 * transcode state.
	 */
	@Override
	public void onError(int errorCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MediaEditActivity.this, R.string.yf_rc_transform_error, Toast.LENGTH_SHORT).show();
				onTranscodeError();
			}
		});
	}

	@Override
	public void onPlayComplete() {
		cropPreviewBar.setFlashProgress(-1);
	}
	
	/**
	 * 多预览图加载完毕
	 */
	@Override
	public void onMultiDone(final int size) {
		Log.d(TAG, "onVideoMultiPreviewLoadFinish size: " + size); 
		//修改播放起始是通过添加一个黑色图片
		handler.post(new Runnable() {					
			@Override
			public void run() {
				//计算缩略图大小
				final int previewSize = previewItemSize;
				// Splits blackFillWidth into full square blank items and one narrower last item,
				// e.g. 911 px with 100 px items gives 9 full items and one that is 11 px wide.
				final int zeroCount = blackFillWidth / previewSize;
				final int lastSize = blackFillWidth % previewSize;					
				Log.d(TAG, "onVideoMultiPreviewLoadFinish mBlackFillWidth: " + blackFillWidth + " itemSize: " + previewSize + " count: " + zeroCount + " lastItemWidth: " + lastSize);
				for (int i = 0; i < zeroCount; i++) {
					previewAdapter.addItem(new PreviewItem(previewSize, previewSize, null));
				}
				if(lastSize > 0){
					previewAdapter.addItem(new PreviewItem(lastSize, previewSize, null));
				}
				previewAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The position is in milliseconds; the retriever gets whole seconds by integer division, e.g.
	 * 12500 gives 12, while the player seeks to the exact position.
	 */
	@Override
	public void onTrackSettled(final int position){
		videoInfo.requestPreviewAt(position / 1000);
		playerController.seekTo(position);
	}
	
	@Override
	public void onCropChanged(int position){
		updateTimer(position);
	}
	
	/**
	 * Moving the end handle requests the frame at the new end and sets the player's crop end, the
	 * same call startPreview made with cropMax.
	 */
	@Override
	public void onCropEnd(int position){
		videoInfo.requestPreviewAt(position / 1000);
		playerController.setCropEnd(position);
	}
	
	/**
	 * The player's progress percent is mirrored on the crop bar.
	 */
	@Override
	public void onProgressUpdate(final int percent) {
		cropPreviewBar.setFlashProgress(percent);	
    }
	
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		super.onBackPressed();
	}
	
	/**
	 * The back button acts like the system back key, and next starts the transcode.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			onBackPressed();
			break;
		case R.id.next:
			startTranscode();
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Views come before data because startPreview and loadVideo in initData use the crop bar and
	 * player controller that initViews builds; the receiver is registered last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
		registerDescribeReceiver();
	}	
	
	/**
	 * Releases the thumbnails, receiver, retriever, player and transcoder; releaseVideoInfo
	 * assumes initData has run.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		previewAdapter.release();
		unregisterDescribeReceiver();
		releaseVideoInfo();
		if(playerController != null){
			playerController.release();
		}
		if(transcoder != null){
			transcoder.release();
			transcoder = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		if (playerController != null) {
			playerController.onPause();
		}
	}
	
	/**
	 * Runs on the first start and on every return, including from the preview screen, so a
	 * transcoded file does not outlast a return to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume mTranscoding: " + transcoding);
		playerController.onResume();
		//删除转码输出的文件
		FileUtils.deleteFile(outputPath);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}
}
