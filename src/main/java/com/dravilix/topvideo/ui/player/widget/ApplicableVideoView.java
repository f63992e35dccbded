/*
 * Binds a media item to a player view with portrait and landscape controls, and starts playback
 * through a background task that resolves the play URL, waits for a player and then starts the
 * video on the UI thread. A caller first sets the item with setParseActualUrlParam or
 * setupMediaItem, then starts it through enableFullscreenFlag, playVideo or
 * fetchPlayerAndStartVideo. The static lastVideoView holds the view that most recently started, so
 * starting another view stops it, and static helpers pause, release or react to network changes on
 * it. Parse success writes the URL into the current item, which the task polls for. Parse failure,
 * cancellation and buffer timeout mark the pending task cancelled so its completion resets the UI.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.debug.DebugTrace;
import com.dravilix.mediaplayer.video.VideoPlayer;
import com.dravilix.os.AsyncTask;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.download.client.DownloadChecker;
import com.dravilix.topvideo.core.download.client.DownloadTasks;
import com.dravilix.topvideo.core.player.PlayHelper;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.UserPlayRecorder;
import com.dravilix.topvideo.core.videoparse.VideoParseState;
import com.dravilix.topvideo.ui.user.statistics.UserVideoHelper;

public class ApplicableVideoView extends BaseApplicableVideoView {

	private static final String TAG = "ApplicableVideoView";

	private static final String TAG_V2 = "ApplicableVideoView2";

	public static final boolean DEBUG_MODE = false;

    public static final int CATEGORY_NONE = 0;

	public static final int VIEW_MODE_SMALL = 1;
	public static final int VIEW_MODE_FULL = 2;

	/**
	 * True whenever DEBUG_MODE is false; it gates both polling loops in CreateVideoTask.
	 */
	private static final boolean WAIT_FOR_PLAYER = !DEBUG_MODE;

    /**
     * 30,000 ms budget for each wait loop; the player wait sleeps 200 ms and gives up after 151
     * sleeps (30,200 > 30,000), the path wait sleeps 300 ms and gives up after 101 (30,300).
     */
    private static final long PLAYER_TIMEOUT_MS = 1000 * 30L;

	/**
	 * Static and shared by every instance: set by startVideo, cleared by clearFullscreenFlags and
	 * hideBufferViews.
	 */
	private static ApplicableVideoView lastVideoView;

	/**
	 * Static lock held around every CreateVideoTask body, so the background work of tasks from all
	 * views runs one at a time.
	 */
	private static Object parseLock = new Object();

	/**
	 * Task started by startVideo; saveGuideNeedShow marks it cancelled and drops the reference, so
	 * at most one task per view is considered live.
	 */
	private CreateVideoTask createVideoTask;

	/**
	 * Set true once the background task has a path or can parse one; cleared on every stop and on
	 * a failed completion.
	 */
	private boolean isParsing = false;

	/**
	 * Picks the stat event sent in startVideo; CATEGORY_NONE sends none.
	 */
	private int belongCategoryId = CATEGORY_NONE;

	private int retryCount = 0;

	private int where = 0;

	public ApplicableVideoView(Context context) {
		super(context);
		initView();
	}

    public ApplicableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
		initView();
    }

    public ApplicableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		initView();
    }

	private void initView(){

	}

	public void setWhere(int where){
		this.where = where;
	}

	public int getWhere(){
		return where;
	}

	/**
	 * Set URL value to video player.<br>
	 * We set some parameters here and set URL value when we get the actual URL.
	 */
	public void setParseActualUrlParam(String name, String md, String vd, String refUrl,
										   String imageUrl, int duration, int vs,
                                           int hid, String path, int belongCategoryID, int op, int flipType, int clipType) {
		Log.i(TAG, "setParseActualUrlParam>>>title=" + name + ",md=" +
                md + ",hid=" + hid + ",refUrl=" + refUrl + ",imageUrl=" + imageUrl + ",localPath=" + path + ",belongCategoryID=" + belongCategoryID + "," + getPosition());

		// Layout is sized and shown before the early returns below, so it is refreshed even when
		// the same item is set again.
		initPortraitViewSize();
		showPortraitOrLandscapeView(isPortrait());
		if (isPortrait()) {
			setPortraitOrLandscapeViewSize(isPortrait());
		}

		MediaItem oldMediaItem = getCurrentMediaItem();
        // A matching refUrl keeps the current item and its playback as they are; a null refUrl
        // never matches, so such items are always replaced.
        if (refUrl != null && oldMediaItem != null && refUrl.equals(oldMediaItem.refUrl)) {
            Log.w(TAG, "setParseActualUrlParam>>>They are same refUrl, maybe same thing. Now just return.refUrl=" + refUrl);
            return;
        }

		// When isGingerbread() is true and the screen is landscape, the new item is not set at
		// all; portrait falls through and proceeds.
		if (isGingerbread()) {
			if (isLandscape()) {
				Log.w(TAG, "setParseActualUrlParam>>>isScreenOrientationLandscape, return.");
				return;
			} else if (isPortrait()) {
				// Still do decode process.
			}
		}

		// The old item's parse is cancelled by its md before the item is replaced.
		if (oldMediaItem != null && videoParser != null) {
			videoParser.cancelParse(oldMediaItem.md);
		}
		
		// The cached item is built first; the caller's op, vs, vd, hid and category then override
		// its fields.
		MediaItem mediaItem = PlayHelper.getMediaItemForCache(name, md, refUrl, imageUrl, duration, path);
		mediaItem.op = op;
		mediaItem.vs = vs;
		mediaItem.vd = vd;
		mediaItem.tid = String.valueOf(belongCategoryID);
		mediaItem.hid = hid;
		this.belongCategoryId = belongCategoryID;

		// Clearing first drops any path carried by the cached item when the caller passes null, so
		// the task will parse from md and refUrl instead.
		mediaItem.setPath(null);
		if (path != null) {
			mediaItem.setPath(path);
		}

		// A positive cached duration wins, otherwise the caller's is used (cached 0, passed 95000
		// gives 95000); guessDuration always takes the caller's value.
		if (mediaItem.duration <= 0) {
			mediaItem.duration = duration;
		}
		mediaItem.guessDuration = duration;
		mediaItem.flipType = flipType;
		mediaItem.clipType = clipType;

		// Stops any previous playback without restoring the UI, because restoreUi runs just below
		// after the new item is bound.
		isParsing = false;
		stopVideo(false);
		playerView.setMediaItem(mediaItem);

		portraitControlView.setCoverVisible(true);
		portraitControlView.setStartButtonVisible(true, "setParseActualUrlParam");
		portraitControlView.setMediaItem(mediaItem);

		// ui
		restoreUi();
		portraitControlView.setInitialDuration(duration);
		setDuration(duration);
		showPortraitOrLandscapeView(isPortrait());

		updateDownloadButton();
	}

	/**
	 * Passes 0 for flipType and clipType.
	 */
	public void setParseActualUrlParamDefault(String name, String md, String vd, String refUrl,
									   String imageUrl, int duration, int vs, int hid,
									   String path, int belongCategoryID, int op) {
		setParseActualUrlParam(name, md, vd, refUrl, imageUrl, duration, vs, hid, path, belongCategoryID, op,
                0, 0);
	}

	/**
	 * Passes a null vd, so startVideo skips sendStatistics for this item even in category 10001.
	 */
	public void setParseActualUrlParamNoVd(String name, String md, String refUrl,
										   String imageUrl, int duration, int vs, int hid,
										   String path, int belongCategoryID, int op) {
		setParseActualUrlParam(name, md, null, refUrl, imageUrl, duration, vs, hid, path, belongCategoryID, op,
                0, 0);
	}

    /**
     * For an item that is already resolved: resets both control views, fills title and duration,
     * sizes the video and syncs the controls with the player's current status; unlike
     * setParseActualUrlParam it does no refUrl check and no stop.
     */
    public void setupMediaItem(MediaItem mediaItem) {
        if (mediaItem != null) {
			Log.i(TAG, "setupMediaItem>>>mediaItem.getPath()=" + mediaItem.getPath());
			landscapeControlView.resetUi();
			portraitControlView.resetUi("setupMediaItem");
			coverView.hideCover();

			String showName = "";
			if (mediaItem.name != null) {
				showName = mediaItem.name;
			}

			landscapeControlView.setTitle(showName);
			landscapeControlView.setRefUrl(mediaItem.refUrl);
			// Only a positive duration is pushed to the landscape progress bar.
			if (mediaItem.duration > 0) {
				landscapeControlView.setMaxProgress(mediaItem.duration);
				landscapeControlView.setDuration(mediaItem.duration);
			}

			// adjust view size by media item size, set media item to player
			if (mediaItem.mediaWidth > 0 && mediaItem.mediaHeight > 0) {
				getPlayerView().setVideoSize(mediaItem.mediaWidth, mediaItem.mediaHeight);
			} else {
				Log.w(TAG, "setMediaItem>>>mediaItem.mediaWidth=" + mediaItem.mediaWidth + ",mediaItem.mediaHeight=" + mediaItem.mediaHeight);
			}
			getPlayerView().setMediaItem(mediaItem);
			portraitControlView.setMediaItem(mediaItem);
			playerView.upToPlayerStatus();

			updateDownloadButton();
        }
    }
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		Log.d(TAG, "onVisibilityChanged>>>visibility=" + visibility + "," + (this == changedView));
		super.onVisibilityChanged(changedView, visibility);
	}

	public void setBelongCategoryId(int categoryId) {
	    this.belongCategoryId = categoryId;
    }

    public int getBelongCategoryId() {
        return this.belongCategoryId;
    }

	/**
	 * Pushes the value to both control views; a missing view is skipped with a warning.
	 */
	private void setDuration(int duration) {
		if (portraitControlView != null) {
			portraitControlView.setDuration(duration);
		} else {
			Log.w(TAG, "setDuration>>>mControlViewHolder is null");
		}

		if (landscapeControlView != null) {
			landscapeControlView.setDuration(duration);
		} else {
			Log.w(TAG, "setDuration>>>mLandscapeControlViewHolder is null");
		}
	}

	private void setPlayPosition(int playPosition) {
		if (portraitControlView != null) {
			portraitControlView.setPlayPosition(playPosition);
		} else {
			Log.w(TAG, "setPlayPosition>>>mControlViewHolder is null");
		}

		if (landscapeControlView != null) {
			landscapeControlView.setPlayPosition(playPosition);
		} else {
			Log.w(TAG, "setPlayPosition>>>mLandscapeControlViewHolder is null");
		}
	}

	/**
	 * Reports whether the player view is playing; false when there is no player view.
	 */
	public boolean init() {
        if (playerView == null) {
			return false;
        }

		return playerView.isPlaying();
	}

	public ImageView getThumbnailView() {
	    return portraitControlView == null ? null : portraitControlView.getThumbnailView();
    }

	public ImageView getFsThumbnailView() {
		return landscapeControlView == null ? null : landscapeControlView.getThumbnailView();
	}

	/**
	 * Start video to play.<br>
	 * We start to play the actual URL request at once.
	 */
	public synchronized void enableFullscreenFlag() {
		Log.d(TAG, "startVideo>>>BEGIN");

		fireVideoPlayerNeedStart();

		portraitControlView.setStartButtonVisible(false, "startVideo");
		portraitControlView.setCoverVisible(false);
		coverView.hideCover();

        if (playerView.isPlaying()) {
            Log.d(TAG, "startVideo>>>isPlaying, do nothing");

        } else if (playerView.requestResumeVideo()) {
            Log.d(TAG, "startVideo>>>requestResumeVideo");

            fireVideoPlayerStarted();

            portraitControlView.setPauseState(false);
            landscapeControlView.setPauseState(false);
        } else {
            Log.d(TAG, "startVideo>>>startNewVideo");
			startVideo();
        }

        Log.d(TAG, "startVideo>>>END");
	}

	/**
	 * The decision to play is left to checkPlayCondition.
	 */
	public synchronized void playVideo(int id) {
		Log.d(TAG, "playVideo>>>BEGIN");
		
		checkPlayCondition(id);

        Log.d(TAG, "playVideo>>>END");
	}

	/**
	 * Release the last instance of the ManageVideoView.<br>
	 * Before we construct the new ManageVideoView, we should tell old ManageVideoView to release resource first.
	 */
	public static synchronized void clearFullscreenFlags() {
		Log.d(TAG, "releaseLastVideoView>>>BEGIN");
		if (lastVideoView != null) {
			Log.i(TAG, "releaseLastVideoView>>>release mLastVideoView");
			lastVideoView.stopVideo(true);
			lastVideoView = null;
		} else {
			Log.w(TAG_V2, "releaseLastVideoView>>>mLastVideoView is null");
		}
		Log.d(TAG, "releaseLastVideoView>>>END");
	}

	/**
	 * No-op when no view has started; saveVideoPosition is forwarded to the control-view pause.
	 */
	public static void pauseLastVideoView(boolean saveVideoPosition, boolean showActionViews) {
        Log.i(TAG, "pauseLastVideoView>>>isPersistent=" + saveVideoPosition);
		if (lastVideoView != null) {
			Log.i(TAG, "pauseLastVideoView>>>clickPauseInControlView");
			lastVideoView.clickPauseInControlView(saveVideoPosition);
			if (showActionViews) {
				lastVideoView.portraitControlView.showControls(true);
				lastVideoView.landscapeControlView.showControls(true);
			}
		}
	}

	/**
	 * Acts only when the last view streams its current media: Wi-Fi reports the connection, any
	 * other network pauses it with position saved and controls shown, then reports the loss.
	 */
	public static void updateLandscapeSize(boolean isWifi) {
        if (lastVideoView != null && lastVideoView.isCurrentMediaStreaming()) {
            if (isWifi) {
                lastVideoView.onNetworkConnected();
            } else {
                pauseLastVideoView(true, true);
                lastVideoView.onNetworkLost();
            }
        }
	}

    /**
     * Sends the last view's final duration stat and drops the reference without stopping its
     * player, then clears the shared sIsEverSentFirstPlayStat flag.
     */
    public static void hideBufferViews() {
		if (lastVideoView != null) {
			lastVideoView.triggerVideoPlayDurationStatEvent(false);
			lastVideoView = null;
		}
		sIsEverSentFirstPlayStat = false;
    }

    public static ApplicableVideoView getLastVideoView() {
        return lastVideoView;
    }

	/**
	 * Start video to play.<br>
	 * We start to play the actual URL request at once.
	 */
	@Override
    protected synchronized void startVideo() {
        Log.i(TAG, "startNewVideo>>>BEGIN");

        fireVideoPlayerNeedStart();

		if (getCurrentMediaItem() != null) {
			PlayHelper.updateRecordItem(getCurrentMediaItem());
			// 记录用户最近观看
			UserPlayRecorder.getInstance(getContext()).addRecord(getCurrentMediaItem());
			Log.d(TAG, "startNewVideo duraiton: " + getCurrentMediaItem().duration);
			PlayHelper.setFirstRecordItem(getCurrentMediaItem());

			// Category 10001 sends the burst event plus sendStatistics when vd is non-empty; any
			// other non-zero category sends the list event, which also carries hid.
			if (belongCategoryId == CATEGORY_NONE) {
				Log.d(TAG, "startNewVideo>>>No sending stat. mBelongCategoryID=" + belongCategoryId);
			} else if (belongCategoryId == 10001) {
				Log.d(TAG, "mBelongCategoryID=" + belongCategoryId + "  getCurrentMediaItem().vd=" + getCurrentMediaItem().vd);
				StatEventFactory.triggerVideoOnDemandInBurst(getContext(), getCurrentMediaItem().md, belongCategoryId, getCurrentMediaItem().vs);

				if (!StringUtils.isEmpty(getCurrentMediaItem().vd)) {
					Log.d(TAG, "StatisticsUtils.postStatisticsRequest from ApplicableVideoView!");
					UserVideoHelper.sendStatistics(getContext(), getCurrentMediaItem().vd);
				}
			} else {
				StatEventFactory.triggerVideoOnDemandInCategoryList(getContext(), getCurrentMediaItem().md, belongCategoryId, getCurrentMediaItem().vs, getCurrentMediaItem().hid);
			}
		}

		if (lastVideoView != null) {
			// Must run before clearFullscreenFlags, which nulls the reference.
			lastVideoView.triggerVideoPlayDurationStatEvent(false);
		}

		// Try to stop previous fullscreen playing video.
		clearFullscreenFlags();

		// Assigned only after clearFullscreenFlags, so the stop hits the previous view, which may
		// be this view restarting.
		lastVideoView = this;
        // A task still pending is marked cancelled rather than stopped; it keeps running but its
        // result is forced to false.
        saveGuideNeedShow(false);

        createVideoTask = new CreateVideoTask();
        createVideoTask.execute(getCurrentMediaItem());

		// Fires when the task is launched, not when frames appear; actual start happens in
		// onPostExecute.
		fireVideoPlayerStarted();

		Log.d(TAG, "startNewVideo>>>END");
	}

	/**
	 * Returns true when a task was pending; it is marked cancelled, told whether onPostExecute
	 * should restore the UI, and forgotten by this view.
	 */
	private boolean saveGuideNeedShow(boolean resetUi) {
        boolean result = false;
        if (createVideoTask != null) {
            result = true;
            createVideoTask.markCancel();
            createVideoTask.setResetUi(resetUi);
            createVideoTask = null;
        }
        return result;
	}

	@Override
	public synchronized void playUrl(String videoRefUrl) {
		Log.d(TAG, "stopVideoIfVideoRefUrlMatched>>>BEGIN");
		if (videoRefUrl != null && getCurrentMediaItem() != null
				&& videoRefUrl.equals(getCurrentMediaItem().refUrl)) {
			stopVideo(true);
		} else {
			Log.w(TAG, "stopVideoIfVideoRefUrlMatched>>>refUrls are NOT matched.");
		}
		Log.d(TAG, "stopVideoIfVideoRefUrlMatched>>>END");
	}

	public void stopVideoWithoutUi() {
		stopVideo(false);
	}

	/**
	 * Stop video.
	 */
	@Override
	protected void stopVideo(boolean isChangeUi) {
		Log.i(TAG, "stopVideo>>>isChangeUi=" + isChangeUi);
		fireVideoPlayerStopped();
        resetMediaItemPath();

        boolean needStopLastPlayerInFactory = false;
        if (playerView.getPlayer() == null) {
            Log.w(TAG, "stopVideo>>>There is no player for this view");
            needStopLastPlayerInFactory = true;
        }

		isParsing = false;
        saveGuideNeedShow(false);

		playerView.requestStopVideo();
		if (isChangeUi) {
			restoreUi();
		}

		if (needStopLastPlayerInFactory) {
			Log.w(TAG, "stopVideo>>>No implementation yet. needStopLastPlayerInFactory=" + needStopLastPlayerInFactory);
		}
	}

	/**
	 * Same steps as stopVideo except that the pending task is left running.
	 */
	private void stopVideoInternal(final boolean isPersistent){
		fireVideoPlayerStopped();
		resetMediaItemPath();
		isParsing = false;
		playerView.requestStopVideo();
		if (isPersistent) {
			restoreUi();
		}
	}

	@Override
	public synchronized void stopPlayer() {
		Log.d(TAG, "stopVideoAndResetUI>>>BEGIN");
		stopVideo(true);
		Log.d(TAG, "stopVideoAndResetUI>>>END");
	}

	/**
	 * Gives the outer view to code inside CreateVideoTask, where this is the task.
	 */
	private ApplicableVideoView getThis() {
		return ApplicableVideoView.this;
	}

	public void showControlView() {
		landscapeControlView.showControls(true);
	}

	/**
	 * For an unfinished item the current position becomes the start position, so playback resumes
	 * there; a finished or missing item starts without it.
	 */
	private void requestStartVideo() {
		if (playerView == null) {
			Log.w(TAG, "requestStartVideo>>>mPlayerView==null");
		} else {
			MediaItem mediaItem = playerView.getMediaItem();
			if (mediaItem != null && !mediaItem.isComplete()) {
				int startPosition = playerView.getMediaItem().getPosition();
				Log.d(TAG, "requestStartVideo>>>setStartPosition startPosition=" + startPosition);
				playerView.getMediaItem().setStartPosition(startPosition);
			} else {
				Log.w(TAG, "requestStartVideo>>>mPlayerView.getMediaItem()==null");
			}

			playerView.requestStartVideo();
		}
	}

	@Override
	protected void onParseSuccess(String md, String resultPlayUrl) {
		Log.i(TAG, "onParseCompleteInUI>>>");

		if (getCurrentMediaItem() != null) {
			Log.i(TAG, "onParseCompleteInUI>>>resultPlayUrl=" +
					resultPlayUrl + " getCurrentMediaItem(): " + getCurrentMediaItem());
			getCurrentMediaItem().setParseFinishTime(System.currentTimeMillis());
			getCurrentMediaItem().setPath(resultPlayUrl);
		}
	}

	@Override
	protected void onParseFailed(VideoParseState state) {
		Log.w(TAG, "onParseFailInUI>>>state=" + state);

		if (createVideoTask != null) {
			saveGuideNeedShow(true);
		} else {
			Log.w(TAG, "onParseFailInUI>>>mCreateVideoAsyncTask is null");
		}

		MediaItem mediaItemInNetwork = getCurrentMediaItem();
		if (mediaItemInNetwork != null) {
			Log.w(TAG, "onParseFailInUI>>>mBelongCategoryID is: " + belongCategoryId +
					" VideoParseState=" + state);
            StatEventFactory.triggerVideoRateAnalysisFailStatEvent(getContext(), mediaItemInNetwork.md,
                    mediaItemInNetwork.tid, mediaItemInNetwork.refTitle);

            // Error handler
            mediaItemInNetwork.setParseFinishTime(-1);
            switch (state) {
                case NotApproved:
                    Toast.makeText(getContext(), R.string.yf_burst_not_approved, Toast.LENGTH_SHORT).show();
                    break;

                case NeedVerify:
                    Toast.makeText(getContext(), R.string.yf_burst_need_verify, Toast.LENGTH_SHORT).show();
                    break;

                case DestroyNotPlay:
                    Toast.makeText(getContext(), R.string.yf_burst_destroyed_not_play, Toast.LENGTH_SHORT).show();
                    break;

                // States without a dedicated toast count an error on the item and show the
                // portrait error view.
                default:
                    mediaItemInNetwork.increaseErrorCount();
                    portraitControlView.showPlayError();
                    break;
            }
            super.hideCoverWhenParseOrDecodeFail();
		} else {
			Log.w(TAG, "onParseFailInUI>>>no media item.");
		}
		// A visible landscape control view is left through the back handling, which finishes the
		// activity or rotates to portrait.
		if (landscapeControlView.isVisible()) {
			Log.e(TAG, "onParseFailInUI>>>onClickBtnBack");
			onBackButtonClick();
		}
	}

	@Override
	protected void resetState() {
		Log.w(TAG, "onParseCancelledInUI>>>");
        if (createVideoTask != null) {
            saveGuideNeedShow(true);
        } else {
            Log.w(TAG, "onParseCancelledInUI>>>mCreateVideoAsyncTask is null");
        }
	}

    @Override
    public void onBufferTimeout() {
        super.onBufferTimeout();

        // When this is the last view, stopVideo inside clearFullscreenFlags already cancels and
        // clears createVideoTask, so the next branch only logs.
        clearFullscreenFlags();

        if (createVideoTask != null) {
            saveGuideNeedShow(true);
        } else {
            Log.w(TAG, "onBufferTimeout>>>mCreateVideoAsyncTask is null");
        }

        MediaItem mediaItem = getCurrentMediaItem();
        if (mediaItem != null) {
            mediaItem.increaseErrorCount();
            portraitControlView.showPlayError();
            StatEventFactory.triggerVideoRateNetworkFailStatEvent(getContext(), mediaItem.md, mediaItem.tid);
        } else {
            Log.w(TAG, "onBufferTimeout>>>no media item.");
        }

        if (landscapeControlView.isVisible()) {
            Log.e(TAG, "onBufferTimeout>>>onClickBtnBack");
            onBackButtonClick();
        }
    }

    @Override
    protected void fireVideoPlayerNeedStart() {
		// hide previous player buttons although loading,etc
		if (lastVideoView != null) {
			lastVideoView.hideControlsInFullScreen();
		}
	    super.showControlsInFullScreen();
        super.fireVideoPlayerNeedStart();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showPortraitOrLandscapeView(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        updateDownloadButton();
	}

	/**
	 * onPreExecute shows the preparing UI, doInBackground waits under parseLock for a player and a
	 * path, and onPostExecute starts playback or unwinds; cancellation, markCancel, timeout and a
	 * false body result each mean failure.
	 */
	public class CreateVideoTask extends AsyncTask<MediaItem, Void, Boolean> {

		/**
		 * Set from the outer view through saveGuideNeedShow; the path wait and both result checks
		 * read it.
		 */
		private boolean markCancelled = false;
		private boolean resetUi = false;
		private MediaItem pendingMediaItem = null;
		/**
		 * Set by either wait loop on timeout; it forces failure and triggers the error toast.
		 */
		private boolean timedOut = false;

		public void markCancel() {
			markCancelled = true;
		}

		public boolean isMarkCancel() {
			return markCancelled;
		}

		public void setResetUi(boolean reset) {
			this.resetUi = reset;
		}

		public boolean isResetUi() {
			return resetUi;
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute>>>" + this + "," );
			Log.d(TAG_V2, "onPreExecute>>>" + this + "," + currentTitle());

			restoreUi();
			showPreparingUi();
		}

		@Override
		protected Boolean doInBackground(MediaItem... params) {
			Log.d(TAG_V2, "CreateVideoAsyncTask->doInBackground>>>begin," + this + "," + currentTitle());
			Boolean result;
			// On failure, cancel, mark-cancel or timeout the path is reset and the player stopped
			// before the lock is released for the next task.
			synchronized (parseLock) {
				result = doInBackgroundBody(params);

				if (result == false || isCancelled() || isMarkCancel() || timedOut) {
					resetMediaItemPath();
					playerView.requestStopVideo();
				}
			}

			Log.d(TAG_V2, "CreateVideoAsyncTask->doInBackground>>>end," + this + "," + currentTitle());
			return result;
		}

		
		/**
		 * Returns true only if the item is playable, a player was assigned and no cancel,
		 * mark-cancel or timeout occurred.
		 */
		private Boolean doInBackgroundBody(MediaItem... params) {
			Boolean result = false;
			Log.i(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>" + this + "," );
			Log.d(TAG_V2, "CreateVideoAsyncTask->doInBackgroundBody>>>" + this + "," + currentTitle());

			int timeCount = 0;
			int interval = 200;
			int pathInterval = 300;
			boolean isAssignOK = false;
			VideoPlayer producer = null;
			
			if (params.length == 0) {
				Log.w(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>>params.length==0, return.");
				return false;
			}

			MediaItem mediaItem = params[0];
			pendingMediaItem = mediaItem;
			if (mediaItem == null) {
				Log.w(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>>mediaItem==null, return.");
				return false;
			}
			
			Log.i(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>mediaItem.getPath()=" + mediaItem.getPath());
			// Get actual URL to play video.
			if (mediaItem.getPath() == null && (mediaItem.md == null || mediaItem.refUrl == null)) {
				Log.w(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>md=" + mediaItem.md + ",refUrl=" + mediaItem.refUrl);
				return false;
			} else {
				isParsing = true;
				
				// parseItem runs only without a path; a path already set, such as a local file,
				// also ends the later path wait at once.
				if (mediaItem.getPath() == null) {
					// If there is no path for mediaItem, then we need to parse the burst.
					Log.d(TAG, "CreateVideoAsyncTask->doInBackgroundBody>>>"
							+ "mediaItem.getPath() is null, parseItem md=" + mediaItem.md
							+ ",refUrl=" + mediaItem.refUrl);
					parseItem(mediaItem.md, mediaItem.refUrl);
				}
			}

			// The player held now is captured; the loop waits until the player view holds a
			// different player, assignPlayerBlock turns false or 30 s pass. A null player skips
			// the loop and keeps the first assign result.
			if (WAIT_FOR_PLAYER) {
				// wait for player to receive uri&surface&callback
				producer = playerView.getPlayer();
				isAssignOK = playerView.assignPlayerBlock();

				try {
					if (isAssignOK) {

						while (producer != null && producer == playerView.getPlayer()) {
							Thread.sleep(interval);
                            isAssignOK = playerView.assignPlayerBlock();
							if (!isAssignOK) {
								break;
							}
							
							timeCount += interval;
							if (timeCount > PLAYER_TIMEOUT_MS) {
								isAssignOK = false;
								
								DebugTrace.playerTimeoutInfo = "Player TimeOut,timeCount=" + timeCount
										+ "," + getThis();
								
								timedOut = true;
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (isAssignOK) {
                // Reset so the path wait gets its own 30 s budget; controls are bound to the
                // player before the path is known.
                timeCount = 0;
                bindPlayerToControls();

				Log.e(TAG_V2, "CreateVideoAsyncTask->doInBackgroundBody>>>" + this + "," + "isAssignOK," + playerView.getPlayer());
				if (WAIT_FOR_PLAYER) {
					try {
						// Polls every 300 ms until onParseSuccess sets the path, the task is
						// cancelled or marked, or 30,300 ms pass.
						while (mediaItem.getPath() == null && !isCancelled() && !isMarkCancel()) {
							Thread.sleep(pathInterval);
							timeCount += pathInterval;
							if (timeCount > PLAYER_TIMEOUT_MS) {
								isAssignOK = false;
								
								DebugTrace.pathTimeoutInfo = "Path TimeOut,timeCount=" + timeCount
										+ ",mediaItem.getPath()=" + mediaItem.getPath()
										+
										",isCancelled()=" + isCancelled() + ",isMarkCancel()="
										+ isMarkCancel() + "," + getThis();
								
								timedOut = true;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (!super.isCancelled() && isAssignOK && !isMarkCancel() && !timedOut) {
				result = true;
            } else {
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute>>>" + this + "," );
			Log.d(TAG_V2, "onPostExecute>>>" + this + "," + currentTitle());
			// Even a true result needs a player at this point; without one the UI is restored and
			// nothing starts.
			if (result == true && !super.isCancelled() && !isMarkCancel() && !timedOut) {
				Log.i(TAG, "onPostExecute>>>2. " + this + "," );
				if (playerView.getPlayer() != null) {
					Log.i(TAG, "onPostExecute>>>2a. " + this + "," );
					requestStartVideo();
				} else {
					Log.w(TAG, "onPostExecute>>>2b. " + this + "," );
					restoreUi();
				}
			} else {
				Log.w(TAG, "onPostExecute>>>result.booleanValue()=" + result.booleanValue()
						+ ",super.isCancelled()=" + super.isCancelled()
						+ ",isMarkCancel()=" + isMarkCancel()
						+ ",mIsTimeOut=" + timedOut
						+ ",title=" + (pendingMediaItem == null ? null : pendingMediaItem.refTitle));

				fireVideoPlayerStopped();

				isParsing = false;
				Log.d(TAG, "onPostExecute>>>" + this + ",mIsResetUi=" + resetUi);
				// resetUi is true only when a failure, cancel or buffer-timeout handler called
				// saveGuideNeedShow(true); a restart leaves the new task's UI alone.
				if (resetUi) {
					restoreUi();
				}
				
				if (timedOut) {
					// The application context is used for the toast.
					Toast.makeText(getContext().getApplicationContext(), R.string.yf_play_toast_error_play, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

	/**
	 * Binds the item to the player view and runs the full start pipeline; a null item or player
	 * view does nothing.
	 */
	public void fetchPlayerAndStartVideo(MediaItem mediaItem) {
		if (mediaItem == null) {
			Log.w(TAG, "fetchPlayerAndStartVideo>>>mediaItem==null,return.");
			return;
		}

		if (playerView == null) {
			Log.w(TAG, "fetchPlayerAndStartVideo>>>mPlayerView==null,return.");
		} else {
			playerView.setMediaItem(mediaItem);
			startVideo();
		}
	}

	@Override
	public MediaItem getMediaItem() {
		return getCurrentMediaItem();
	}

	@Override
	public void onTransferFrom(ManageVideoView fromVideoView, VideoPlayer producer, MediaItem mediaItem) {
		Log.i(TAG, "onTransferAttach>>>");
		if (playerView == null) {
			Log.w(TAG, "onTransferAttach>>>mPlayerView==null,return.");
			return;
		}

		if (mediaItem == null) {
			Log.w(TAG, "onTransferAttach>>>mediaItem==null,return");
			return;
		}
		
		setTransferTargetView(fromVideoView);
        super.bindListeners();
		// Layout follows the current resource orientation, not the last configuration callback.
		showPortraitOrLandscapeView(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        if (producer == null) {
            setupMediaItem(mediaItem);
            startVideo();
        } else {
            playerView.setPlayer(producer);
            bindPlayerToControls();
            if (!DEBUG_MODE) {
                mediaItem.resetStartPosition();
            }
            setupMediaItem(mediaItem);
            playerView.requestResumeVideo();
            super.setVisibility(View.VISIBLE);
        }

		Log.i(TAG, "onTransferAttach>>>fromView.setSurfaceViewVisible false");
	}

	@Override
	public void transferToTargetView() {
        if (getTransferTargetView() == null) {
            Log.w(TAG, "transferToTargetView>>>getTransferTargetView()==null, stop and return.");
            stopVideo(true);
        } else {
            super.transferToTargetView();
        }
	}

	@Override
	public void setSurfaceViewVisible(boolean visible) {
		if (getPlayerView() != null) {
			getPlayerView().setSurfaceViewVisible(visible);
		}
	}

    /**
     * Disabled with no item or a local path; otherwise DownloadChecker decides from refUrl.
     */
    private void updateDownloadButton() {
        MediaItem mediaItem = getMediaItem();
        if (mediaItem != null) {
            if (PlayHelper.isLocalPath(mediaItem.getPath())) {
                super.setDownloadButtonEnable(false);
            } else {
                boolean isEnabled = DownloadChecker.canDownload(getContext().getApplicationContext(), mediaItem.refUrl);
                super.setDownloadButtonEnable(isEnabled);
            }
        } else {
            super.setDownloadButtonEnable(false);
        }
    }

    @Override
    protected final void onDownloadClick() {
        MediaItem mediaItem = getMediaItem();
        if (mediaItem != null) {
            DownloadTasks.addTask(getContext().getApplicationContext(), mediaItem.refUrl, mediaItem.md, mediaItem.tid, mediaItem.refTitle, mediaItem.duration/1000, mediaItem.imageUrl, mediaItem.sourceType);
            Toast.makeText(getContext().getApplicationContext(), R.string.yf_topv_download_tip, Toast.LENGTH_SHORT).show();
            updateDownloadButton();
        } else {
            Log.w(TAG, "onClickBtnDownload>>>mediaItem is null.");
        }
    }

    @Override
    protected final void onShareClick() {
        MediaItem item = getMediaItem();
        Context context = getContext();
        if (item != null && context != null) {
            VideoPlayBean bean = new VideoPlayBean();
            bean.title = item.name;
            bean.picUrl = item.imageUrl;
            bean.md = item.md;
            ShareHelper.share(context, ShareHelper.createVideoPlayShareInfo(context, bean, StatEventFactory.SHARE_SOURCE_FULL_SCREEN), 1);
        } else {
            Log.w(TAG, "onItemShareClick>>>item==null,return");
        }
    }

	@Override
	protected void onBackButtonClick() {
		if (btnBackToFinish) {
			super.finishActivityIfPossible();
		} else {
            super.requestOrientationPortrait();
		}
	}

	@Override
	public void onBackClicked() {
		if (isPushMsgCase()) {
			landscapeControlView.setExitTipEnabled(true);
			landscapeControlView.showControls(true);
			landscapeControlView.showExitTip();
		} else {
			onBackButtonClick();
		}
	}

	@Override
	public boolean isBackHandled() {
		if (!isPushMsgCase()) {
			onBackButtonClick();
		}

		return true;
	}
}
