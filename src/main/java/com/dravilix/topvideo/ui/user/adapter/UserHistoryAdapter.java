/*
 * Adapter for the user's playback history. It inflates or reuses a row per PlayHistoryModel and
 * caches its children in a HistoryViewHolder stored as the view tag. It fills the title, an
 * optional "nick: " label and a formatted duration, then loads a wide-sized cover image. Rows are
 * keyed by the md field for the BaseDeleteAdapter base class.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.user.model.PlayHistoryModel;
import com.dravilix.topvideo.ui.editframe.adapter.BaseDeleteAdapter;

/**
 * 个人中心查看历史的Adapter
 */
public class UserHistoryAdapter extends BaseDeleteAdapter<PlayHistoryModel, String> {
	
	public UserHistoryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.yf_item_history_video, null);
			holder = new HistoryViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.user = (TextView) convertView.findViewById(R.id.user);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			// The image height is set once at inflation to 0.5625 of its width, so a width of 320
			// gives a height of 180.
			ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			params.height = (int)(params.width * 0.5625f);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}
		PlayHistoryModel mData = getItem(position);
		if (mData != null) {
			holder.title.setText(mData.name);
			if(TextUtils.isEmpty(mData.nick)){
				holder.user.setVisibility(View.GONE);
			}else{
				holder.user.setText(mData.nick +": ");
				holder.user.setVisibility(View.VISIBLE);
			}
			// duration is multiplied by 1000 before the cast, so a duration of 90 passes 90000 to
			// formatDuration.
			holder.duration.setText(StringUtils.formatDuration((long) (mData.duration * 1000)));
			// Overwrites pic in the model with the wide-sized URL before loading it into the
			// image.
			mData.pic = ApiRequestHelper.getSizedImageUrl(mData.pic, IntentConstants.WIDE_SIZE);
			ImageLoader.with(context).load(mData.pic).into(holder.image);
		}
		return convertView;
	}
	
	private class HistoryViewHolder {
		ImageView image;
		TextView user;
		TextView title;
		TextView duration;
	}

	@Override
	public String getKey(PlayHistoryModel item) {
		// A null item maps to a null key, and any other item to its md value.
		return item != null ? item.md : null;
	}

}
