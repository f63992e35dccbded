/*
 * Binds the plain top-video detail header: a title plus one info line built from the video's
 * origin, post time and play count. The constructor switches the shared root to the plain info
 * text and hides the burst layout. bindData and bindDetailInfo fill the same two views from
 * different sources. Praise always uses the plain video call keyed by the play bean.
 */
package com.dravilix.topvideo.ui.comment.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.model.VideoDetailInfo;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.user.UserPraiseController;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

public class TopVideoDetailView extends AbsVideoDetailView {
	public static final String TAG = "AbsVideoDetailView";
	
	private EmojiTextView titleView;
	private TextView infoView;
	/**
	 * Shows the plain info text and hides the burst layout on the shared root, the reverse of
	 * BurstVideoDetailView.
	 */
	public TopVideoDetailView(Context context, View rootView) {
		super(context, rootView);
		rootView.findViewById(R.id.yf_burst_video_detail_layout).setVisibility(View.GONE);
		titleView = (EmojiTextView) rootView.findViewById(R.id.yf_video_detail_title);
		infoView = (TextView) rootView.findViewById(R.id.yf_video_detail_info_text);
		infoView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onRefresh() {
	    Log.i(TAG, "TopVideoDetailView onDetach()");
	}
	
	@Override
    public void bindData(VideoPlayBean bean, VideoExtraDetailInfo detailInfo) {
        // Title and info are null-checked separately, so a missing extra-info record still updates
        // the title.
        if (bean != null) {
            titleView.setEmojiText(bean.title);
        }
        if (detailInfo != null) {
            setPlayInfo(detailInfo.playTimes, detailInfo.postTime, detailInfo.videoOrigin);
        }
    }
    
    @Override
    public void bindDetailInfo(VideoDetailInfo detailInfo) {
        if (detailInfo != null) {
            titleView.setEmojiText(detailInfo.title);
            setPlayInfo(detailInfo.getPlayTimes(), detailInfo.getPostTime(), detailInfo.getVideoOrigin());
        }
    }

    @Override
    protected boolean canPraise() {
        return UserPraiseController.praiseVideo(context, playBean.md);
    }
	
	/**
	 * Formats origin, time and count (count with the "0.#" pattern) into the yf_topv_item_info2
	 * template.
	 */
	private void setPlayInfo(int playCnt, long timeMillis, String videoOrigin) {
		String info = context.getString( R.string.yf_topv_item_info2,
						videoOrigin, formatDuration(timeMillis),
				StringUtils.formatNumber(playCnt, "0.#"));
		infoView.setText(info);
	}
}
