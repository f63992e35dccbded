package com.dravilix.topvideo.ui.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.live.model.LiveDetailModel;
import com.dravilix.topvideo.core.player.VideoPlayer;
import com.dravilix.topvideo.core.player.VideoPlayerCompound;
import com.dravilix.topvideo.core.player.controller.BasePlayCover;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;
import com.dravilix.topvideo.ui.video.VideoPlayBeanFactory;

public class LiveVideoViewWrapper extends AbsVideoViewWrapper implements View.OnClickListener {
	public static final String TAG = "LiveVideoViewWrapper";
	private View playView;
	public LiveVideoViewWrapper(Context context) {
		super(context);
	}
	public LiveVideoViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LiveVideoViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected View createCoverView(Context context,ViewGroup parent) {
		// With a null root, inflate applies no parent layout params; the parent argument is not
		// used.
		View view = inflate(context, R.layout.yf_live_video_detail_wrapper, null);
		playView = view.findViewById(R.id.yf_play);
		playView.setOnClickListener(this);
		return view;
	}

	/**
	 * A live has no end cover; when it is over the cover stays without its play button.
	 */
	@Override
	protected BasePlayCover createEndCoverView(Context context) {
		return null;
	}

	public void showEnded() {
		showCoverView();
		showBackgroundImage();
		playView.setVisibility(GONE);
	}
	
	/**
	 * Starting from the screen uses the same toPlayMode(false) call as the play button in onClick,
	 * so both go through one path.
	 */
	public void startPlayback() {
		toPlayMode(false);
	}

	protected VideoPlayer createPlayer(Context context) {
		return new VideoPlayerCompound(context);
	}

	@Override
	public void onClick(View v) {
		int id =v.getId();
		// Only the play button is handled here; createCoverView is where it gets this listener.
		if(id == R.id.yf_play){
			toPlayMode(false);
		}
	}
	
	public void setLiveDetailModel(LiveDetailModel liveDetailModel){
		Log.d(TAG, "setLiveDetailModel liveDetailModel: "+liveDetailModel);
		// Logged before conversion so the incoming model is recorded even if conversion throws.
		setVideoPlayBean(VideoPlayBeanFactory.fromLiveDetail(liveDetailModel));
	}
}
