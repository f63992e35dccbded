/*
 * Video player wrapper for one TopVideoDetail. It inflates a cover with a duration label, a play
 * button and a go-to-web overlay, and builds a VideoPlayBean from the detail to apply with its
 * picture size. A play tap marks the play as not automatic before running the play check. The
 * go-to-web button opens the detail's refUrl through an intent and records a source-click stat. On
 * a play error, a count kept in the bean's tags decides between the base error handling and the
 * web overlay.
 */
package com.dravilix.topvideo.ui.video.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.controller.BasePlayCover;
import com.dravilix.topvideo.core.player.controller.PlayEndCover;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;
import com.dravilix.topvideo.ui.video.VideoPlayBeanFactory;

public class TopVideoViewWrapper extends AbsVideoViewWrapper implements View.OnClickListener, PlayConditionController.CheckCallback {

	private static final String TAG = "TopVideoViewWrapper";
	private TextView durationText;
	private VideoPlayBean playBean;
	private TopVideoDetail videoDetail;
	private View goToWebCover;
	/**
	 * Tag key on playBean that counts the play errors for that bean.
	 */
	private static final String ERROR_COUNT_KEY = "KEY_ERROR_COUNT";

	public TopVideoViewWrapper(Context context) {
		super(context);
		statPlayRateNetworkFail();
	}

	public TopVideoViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		statPlayRateNetworkFail();
	}

	public TopVideoViewWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		statPlayRateNetworkFail();
	}

	private void statPlayRateNetworkFail() {
    }

	@Override
	protected View createCoverView(Context context, ViewGroup parent) {
		// Caches the duration label and overlay that setData and onPlayError use later.
		View view = inflate(context, R.layout.yf_top_video_wrapper, null);
		durationText = (TextView) view.findViewById(R.id.yf_txt_time);
		goToWebCover = view.findViewById(R.id.yf_tv_cover_goToWeb);

		view.findViewById(R.id.yf_play).setOnClickListener(this);
		view.findViewById(R.id.yf_tv_btn_goToWeb).setOnClickListener(this);
		return view;
	}

	@Override
	protected BasePlayCover createEndCoverView(Context context) {
		return new PlayEndCover(context);
	}

	public void setData(TopVideoDetail data) {
		Log.d(TAG, "setData mDuration: " + durationText + " data: " + data);
		videoDetail = data;
		if(videoDetail != null) {
			// duration is multiplied by 1000 and cast to long before formatting, so 90.5 becomes
			// 90500.
			durationText.setText(StringUtils.formatDuration((long) (data.duration * 1000)));
		}
		// Each new video starts with the web overlay hidden.
		goToWebCover.setVisibility(View.GONE);
		playBean = VideoPlayBeanFactory.fromTopVideoDetail(data);
		applyVideoPlayBeanWithSize(playBean, true, data.picWidth, data.picHeight);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_play:
			onPlayClick();
			break;

		case R.id.yf_tv_btn_goToWeb:
			onGoToWebClick();
			break;

		default:
			break;
		}
	}

	private void onPlayClick() {
		// statInfo may be null; when present, the play is recorded as user-started.
		if (playBean.statInfo != null) {
			playBean.statInfo.autoPlay = false;
		}
		checkToPlay(3);
	}

	private void onGoToWebClick() {
		Log.d(TAG, "clickGotoWeb ");
		Intent intent = new Intent("com.dravilix.topv.BROWSER");
		intent.putExtra("topv_url", videoDetail.refUrl);
		getContext().startActivity(intent);

		VideoExtraStatInfo statInfo = playBean.statInfo;
		Log.d(TAG, "clickGotoWeb statInfo: " + statInfo);
		// The stat event is skipped when the bean has no statInfo, but the intent is sent
		// regardless.
		if (statInfo != null) {
			StatEventFactory.triggerVideoSourceClick(getContext(), playBean.md, statInfo.page, statInfo.pageId,
					3, playBean.refUrl, statInfo.sourceName);
		}
	}

	@Override
	public void onPlayError(int what, int extra) {
		// The first error (count 0) goes to the base handler. From the second error on (count 1 or
		// more), the go-to-web overlay is shown instead. The count is incremented either way.
		int errorCount = playBean.getIntTag(ERROR_COUNT_KEY, 0);
		Log.d(TAG, "showErrorView errorCode: " + what + " errorExtra: " + extra + " errorCount: " + errorCount);
		if (errorCount >= 1) {
			goToWebCover.setVisibility(View.VISIBLE);
		} else {
			super.onPlayError(what, extra);
		}
		playBean.putTag(ERROR_COUNT_KEY, errorCount + 1);
	}

}
