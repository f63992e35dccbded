/*
 * Full-window video player started with a MediaItem intent extra, keeping at most one live
 * instance through a static reference. onCreate reads the media item, caller tag, category id,
 * play-condition flag and task status from the intent, and resumes from a recorded position when
 * the earlier play was not complete. It then fires a stat event chosen by the caller, sets up the
 * ApplicableVideoView and starts playback, and it finishes at once when no media item is given.
 * Key events go to the video view first; onPause pauses the last video view and onDestroy stops
 * playback.
 */
package com.dravilix.topvideo.ui.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.dravilix.base.utils.Log;
import com.dravilix.download.core.task.TaskSchedulerStatus;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.video.PlayerFactory;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.ui.player.widget.ApplicableVideoView;

public class LandscapePlayerActivity extends FragmentActivity {

    private static final String TAG = "LandscapePlayerActivity";

	/**
	 * Sentinel for a missing category id; only other values reach the video view.
	 */
	private static final int INVALID_ID = -1;

	/**
	 * The previously opened instance; it is finished when a new one is created.
	 */
	private static Activity lastActivity = null;

	private ApplicableVideoView videoView;
    private MediaItem mediaItem = null;

    private DisplayImageOptions displayOptions;

	private boolean isFullScreen = false;

	/**
	 * Used when the intent has no KEY_CALLER extra; the caller tag picks the full-screen flag and
	 * the stat event.
	 */
	private String caller = "VALUE_CALLER_SMALL_VIEW";
	/**
	 * Passed unchanged to playVideo, and stays 0 when the extra is missing.
	 */
	private int playConditionFlag=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate>>> mLastActivity " + lastActivity);
		super.onCreate(savedInstanceState);
		{
			// Finishes the previous instance before this one takes its place; any exception is
			// logged so creation goes on.
			if (lastActivity != null) {
				try {
					Log.d(TAG, "onCreate>>>mLastActivity.finish");
					lastActivity.finish();
				} catch (Exception e) {
					Log.e(TAG, "onCreate>>>e=" + e.toString());
					e.printStackTrace();
				}
			}

			lastActivity = this;
		}

		// Runs before the layout holding the video view is inflated below.
		PlayerFactory.init(getApplicationContext());

		TaskSchedulerStatus taskStatus = null;
		int categoryId = INVALID_ID;
		if (getIntent() != null) {
			mediaItem = (MediaItem) getIntent().getParcelableExtra("KEY_MEDIA_ITEM");
			if (mediaItem != null) {
				MediaItem recordItem = PlayHelper.getRecordItem(mediaItem.refUrl);
				// Only a record that is not complete sets the start position, so a video watched
				// to the end starts over from its default position.
				if(recordItem != null && !recordItem.isComplete()) {
					mediaItem.setStartPosition(recordItem.getPosition());
				}
			}


			final String caller = getIntent().getStringExtra("KEY_CALLER");
			if (caller != null) {
				this.caller = caller;
			}

			categoryId = getIntent().getIntExtra("KEY_CATEGORY_ID", INVALID_ID);

			playConditionFlag = getIntent().getIntExtra("check_play_condition_flag",playConditionFlag);
			
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// The task status is used only by the offline full-screen stat event.
				taskStatus = bundle.getParcelable("EXTRA_TASK_STATUS");
			}

		}

		// With no media item, the activity finishes and the else branch is skipped, so videoView
		// stays null.
		if (mediaItem == null) {
			Log.w(TAG, "onCreate>>>mMediaItem is null, finish & return.");
			finish();
		} else {
			displayOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new SimpleBitmapDisplayer())
					.showImageForEmptyUri(R.drawable.yf_bg_video_default)
					.showImageOnFail(R.drawable.yf_bg_video_default)
					.imageScaleType(ImageScaleType.EXACTLY)
					.showImageOnLoading(R.drawable.yf_bg_video_default).build();

			// Set only for the push caller; it later reorients the previous video view and flags
			// the new one.
			boolean isPushMsgCase = false;

			// A caller matching no branch leaves isFullScreen false and fires no stat event.
			if ("VALUE_CALLER_SMALL_VIEW"
					.equals(caller)) {
				isFullScreen = false;
			} else if ("VALUE_CALLER_OFFLINE_FULL"
					.equals(caller)) {
				isFullScreen = true;

				if(taskStatus == null) {
					Log.w(TAG, "onCreate>>>taskStatus is null, can NOT stat");
				} else {
					StatEventFactory.triggerVideoOnDemandInOfflineList(getApplicationContext(), mediaItem.md,
							taskStatus, mediaItem.vs);
				}


			} else if ("VALUE_CALLER_OFFLINE_SMALL"
					.equals(caller)) {
				isFullScreen = false;
			} else if ("VALUE_CALLER_PUSH_MSG"
					.equals(caller)) {
				isFullScreen = true;
				isPushMsgCase = true;
				StatEventFactory.triggerVideoOnDemandInPush(getApplicationContext(), mediaItem.md, mediaItem.vs);
			} else if ("VALUE_CALLER_USER_PLAY_HISTORY"
					.equals(caller)) {
				isFullScreen = false;
				StatEventFactory.triggerVideoOnDemandInPlayHistory(getApplicationContext(), mediaItem.md,
						mediaItem.vs);
			} else if ("VALUE_CALLER_USER_COMMNET"
					.equals(caller)) {
				isFullScreen = false;
				StatEventFactory.triggerVideoOnDemandInComment(getApplicationContext(), mediaItem.md);
			} else if("VALUE_CALLER_MY_UPLOAD".equals(caller)){
				categoryId = 10001;
				isFullScreen = false;
				StatEventFactory.triggerVideoOnDemandInComment(getApplicationContext(), mediaItem.md);
			}

			if(isPushMsgCase) {
				final ApplicableVideoView lastVideoView = ApplicableVideoView
						.getLastVideoView();
				if (lastVideoView != null) {
					final int where = lastVideoView.getWhere();
					// The where values are those passed to setWhere; a landscape last view with
					// value 1 is switched to portrait, and this activity's own view sets 2 below.
					if (where == 1) {
						final boolean isLandscapeStatus = lastVideoView
								.isLandscape();
						if (isLandscapeStatus) {
							lastVideoView.requestOrientationPortrait();
							lastVideoView
									.setPortraitOrLandscapeViewSize(true);

						}
					}
				}
			}

			setContentView(R.layout.yf_tv_activity_landscape_player);
			videoView = (ApplicableVideoView) findViewById(R.id.yf_tv_videoview);
			videoView.setWhere(2);
			videoView.showPortraitOrLandscapeView(false);

			videoView.setIsBtnBackToFinish(true);
			if(isPushMsgCase) {
				videoView.setIsPushMsgCase(true);
			}
			
			if(mediaItem != null){
				Log.d(TAG, "onCreate>>>" + mediaItem.md + "," + mediaItem.refTitle + "," + mediaItem.refUrl);

				// The category is applied only when the intent supplied one or the upload branch
				// set it.
				if(categoryId != INVALID_ID) {
					videoView.setBelongCategoryId(categoryId);
				}

				videoView.setupMediaItem(mediaItem);

				// Per displayOptions, the thumbnail shows the default video drawable while
				// loading, on an empty URL or on failure.
				ImageLoader.getInstance().displayImage(mediaItem.imageUrl, videoView.getFsThumbnailView(),
						displayOptions);

				videoView.showControlView();
				videoView.playVideo(playConditionFlag);
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
	    Log.d(TAG, "onNewIntent>>>");
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown>>>");
		boolean processed = false;

		// The video view gets the key first, and the superclass sees it only when the view
		// declines.
		if(videoView != null && videoView.onKeyDown(keyCode, event)) {
			processed = true;
		}

		if(!processed) {
			processed = super.onKeyDown(keyCode, event);
		}

		return processed;
	}

	@Override
	protected void onPause() {
		Log.w(TAG, "onPause>>>");
		// Pauses the static last video view, which is not necessarily this activity's videoView
		// field.
		ApplicableVideoView.pauseLastVideoView(true,true);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy>>>");
		
		// videoView is null when onCreate finished early for lack of a media item.
		if (videoView != null) {
			Log.e(TAG, "onDestroy>>>stopVideo");
			videoView.stopVideoWithoutUi();
		}
		
		// Cleared only if it still points here, so a newer instance that has already replaced it
		// keeps its own reference.
		if (lastActivity == this) {
			lastActivity = null;
		}
		
		
		super.onDestroy();
	}
}
