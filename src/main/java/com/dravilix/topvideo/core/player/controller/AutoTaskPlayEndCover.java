/*
 * End-of-playback cover for landscape play. It inflates its layout once and fills it from the play
 * bean. Taps on its buttons go to closing full screen, replaying, moving to the next video,
 * collecting or downloading, or sharing. setPlayBean must run after createView, because it writes
 * into the views bound there. The player and callback setters only store references that the click
 * handlers use later, and each handler does nothing while the reference it needs is null.
 */
package com.dravilix.topvideo.core.player.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.download.client.TaskCreator;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.player.PlayerEventSource;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareDispatcher;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.social.SocialPlatform;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.utils.ToastUtil;

public class AutoTaskPlayEndCover extends BasePlayCover implements View.OnClickListener {
	public static final String TAG = "AutoTaskPlayEndCover";

	private Context context;
	private TextView titleView;
	private TextView nextView;
	private View nextIconView;
	private TextView collectView;
	private PlayerEventSource coverCallback;
	private VideoPlayer playController;
	private VideoPlayBean playBean;
	private ShareDispatcher shareDispatcher;
	private View rootView;

	/**
	 * The context is used for inflation, resources, task-service lookups and sharing;
	 * onCollectClick casts it to Activity to create a download task, so it must be an Activity
	 * whenever that branch can be reached.
	 */
	public AutoTaskPlayEndCover(Context context) {
		this.context = context;
	}

	@Override
	public View createView(ViewGroup parent) {
		// Inflation happens only on the first call; later calls return the same root, so the bound
		// views are reused for every bean.
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.yf_sub_end_page_landscape, null);
			bindViews(rootView);
		}
		return rootView;
	}

	/**
	 * Every listener is this object, and onClick tells the buttons apart by view id; the next text
	 * and its icon lead to the same action.
	 */
	private void bindViews(View rootView) {
		this.titleView = (TextView) rootView.findViewById(R.id.title);
		this.nextView = (TextView) rootView.findViewById(R.id.next);
		this.nextIconView = rootView.findViewById(R.id.next_icon);
		this.collectView = (TextView) rootView.findViewById(R.id.collect);
		this.nextView.setOnClickListener(this);
		this.nextIconView.setOnClickListener(this);
		this.collectView.setOnClickListener(this);
		rootView.findViewById(R.id.close).setOnClickListener(this);
		rootView.findViewById(R.id.replay).setOnClickListener(this);
		rootView.findViewById(R.id.share_qq).setOnClickListener(this);
		rootView.findViewById(R.id.share_qzone).setOnClickListener(this);
		rootView.findViewById(R.id.share_weibo).setOnClickListener(this);
		rootView.findViewById(R.id.share_wx).setOnClickListener(this);
		rootView.findViewById(R.id.share_wxcircle).setOnClickListener(this);
	}

	/**
	 * A null bean is stored as null and leaves the views untouched, so later taps on collect,
	 * replay, next or share do nothing.
	 */
	@Override
	public void setPlayBean(VideoPlayBean bean) {
		playBean = bean;
		if (bean != null) {
			titleView.setText(bean.title);
			if (bean.nextVideo != null) {
				nextView.setVisibility(View.VISIBLE);
				nextIconView.setVisibility(View.VISIBLE);
				nextView.setText(bean.nextVideo.title);
			} else {
				nextView.setVisibility(View.GONE);
				nextIconView.setVisibility(View.GONE);
			}

			// Once the task service holds a task for this refUrl the button is hidden, so it can't
			// create a second task for the same video.
			boolean taskCreated = TaskServiceProxy.getInstance(context).containsRefUrl(bean.refUrl);
			Log.d(TAG, "setVideoPlayBean taskCreated: " + taskCreated);
			if (taskCreated) {
				collectView.setVisibility(View.GONE);
			} else {
				collectView.setVisibility(View.VISIBLE);
				Drawable drawable = null;
				// The label follows the local path: path "" or null gives the download label, any
				// non-empty path gives the collect label; onCollectClick branches on the same
				// test.
				if (StringUtils.isEmpty(bean.path)) {
					collectView.setText(R.string.yf_play_full_download);
					drawable = context.getResources().getDrawable(R.drawable.yf_btn_play_end_download);
				} else {
					collectView.setText(R.string.yf_play_full_collect);
					drawable = context.getResources().getDrawable(R.drawable.yf_btn_full_collect);
				}
				// setCompoundDrawables draws nothing without explicit bounds, so the bounds are
				// set to the drawable's intrinsic size before it is placed above the text.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				collectView.setCompoundDrawables(null, drawable, null, null);
			}
		}
	}

	@Override
	public void setPlayController(VideoPlayer playController) {
		this.playController = playController;
	}

	@Override
	public void setCoverCallback(PlayerEventSource coverCallback) {
		this.coverCallback = coverCallback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			onCloseClick();
			break;
		case R.id.collect:
			onCollectClick();
			break;
		case R.id.replay:
			onReplayClick();
			break;
		case R.id.next:
		case R.id.next_icon:
			onNextClick();
			break;
		case R.id.share_wx:
			shareTo(SocialPlatform.Wechat);
			break;
		case R.id.share_wxcircle:
			shareTo(SocialPlatform.WechatMoments);
			break;
		case R.id.share_qq:
			shareTo(SocialPlatform.QQ);
			break;
		case R.id.share_qzone:
			shareTo(SocialPlatform.QZONE);
			break;
		case R.id.share_weibo:
			shareTo(SocialPlatform.Weibo);
			break;
		}
	}

	private void onCloseClick() {
		if (coverCallback != null) {
			coverCallback.toPortraitMode();
		}
	}

	/**
	 * With a local path, only a "free" page source retains the auto task, and other sources do
	 * nothing; without a local path a new download task is created. Both paths hide the button
	 * before acting.
	 */
	private void onCollectClick() {
		if (playBean != null) {
			// A missing statInfo counts as an empty source, which never equals "free".
			String source = playBean.statInfo != null ? playBean.statInfo.page : "";
			if (!StringUtils.isEmpty(playBean.path)) {
				if ("free".equals(source)) {
					collectView.setVisibility(View.GONE);
					TaskServiceProxy.getInstance(context).retainAutoTask(playBean.refUrl);
					ToastUtil.createToast(context, R.string.yf_download_auto_task_retain_success, Toast.LENGTH_SHORT);
					StatEventFactory.triggerInteractionEvent(context, playBean.md, "fullscreen", playBean.md, "collect");
				}
			} else {
				collectView.setVisibility(View.GONE);
				TaskCreator.createTask((Activity) context, playBean.refUrl, playBean.md, playBean.title, playBean.duration, playBean.picUrl);
				StatEventFactory.triggerInteractionEvent(context, playBean.md, "fullscreen", playBean.md, "download");
			}
		}
	}

	/**
	 * Replay hands the same bean to the player again instead of seeking back to the start.
	 */
	private void onReplayClick() {
		if (playController != null && playBean != null) {
			playController.setVideo(playBean);
		}
	}

	private void onNextClick() {
		if (playController != null && playBean != null && playBean.nextVideo != null) {
			playController.setVideo(playBean.nextVideo);
			// Marks the video that just ended as played, not the next one; the application
			// context is used here.
			TaskServiceProxy.getInstance(context.getApplicationContext()).startPlayAutoTask(playBean.refUrl);
		}
	}

	/**
	 * The dispatcher is created on the first share and reused; the platform is set on fresh
	 * prepare info before each dispatch.
	 */
	private void shareTo(SocialPlatform platform) {
		if (playBean != null) {
			if (shareDispatcher == null) {
				shareDispatcher = new ShareDispatcher(context);
			}
			SharePrepareInfo prepareInfo = ShareHelper.createVideoPlayShareInfo(context, playBean, StatEventFactory.SHARE_SOURCE_END_PLAY);
			prepareInfo.platform = platform;
			shareDispatcher.share(prepareInfo);
			StatEventFactory.triggerInteractionEvent(context, playBean.md, "fullscreen", playBean.md, "share");
		}
	}

}
