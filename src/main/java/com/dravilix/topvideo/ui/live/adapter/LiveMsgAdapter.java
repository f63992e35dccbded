/*
 * Adapter for the chat list. Each LiveMessage is bound to a row with nickname, text, relative time
 * and a circle-cropped avatar. A message counts as the viewer's own when its user_id equals the
 * logged-in user id; own rows use the fc06 colour and an enabled background. The message list
 * lives in the base class's data field. appendMessages, prependMessages and clearMessages change
 * it and notify the matching item range. getLastPosition and getFirstMessageId read its ends.
 */
package com.dravilix.topvideo.ui.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.live.model.LiveMessage;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

import io.github.telbevel.theme.ThemeUtils;

import java.util.List;

public class LiveMsgAdapter extends BaseRecyclerViewAdapter<LiveMessage> {
	private static final String TAG = "LiveMsgAdapter";
	private int screenWidth = 0;
	/**
	 * Each bubble is at least this fraction of the screen width; with a 1080 px screen the minimum
	 * is (int)(1080 * 0.55) = 594 px.
	 */
	private double widthRatio = 0.55;
	private CircleCropTransformation avatarTransform;

	public LiveMsgAdapter(Context context) {
		super(context);
		avatarTransform = new CircleCropTransformation(context);
		screenWidth = DisplayUtils.getScreenWidth(context);
	}

	@Override
	protected int getItemType(int position) {
		return 0;
	}

	@Override
	protected void convert(BaseViewHolder holder, LiveMessage data) {
		Log.d(TAG, "onUpdateDataView()" + data);
		if (holder instanceof LiveMsgHolder && data != null) {
			LiveMsgHolder liveMsgHolder = (LiveMsgHolder) holder;
			String id = LoginManager.getInstance(context).getUserId();//当前id
			// Recomputed and written back onto the message on every bind, so a login change shows
			// up the next time the row is bound. With no logged-in id, nothing counts as the
			// viewer's own.
			data.isMyMsg = id != null && id.equals(data.user_id);
			liveMsgHolder.mYfTvLiveMessage.setText(data.content);
			liveMsgHolder.mYfTvLiveMessage.setTextColor(data.isMyMsg ? ThemeUtils.getColor(context, R.attr.fc06) : ThemeUtils.getColor(context, R.attr.fc02));
			liveMsgHolder.mYfTvNickName.setTextColor(data.isMyMsg ? ThemeUtils.getColor(context, R.attr.fc06) : ThemeUtils.getColor(context, R.attr.fc04));
			liveMsgHolder.mYfTvNickName.setText(data.user_name);
			// pub_time is in seconds, possibly fractional; for example 1500000000.25 becomes
			// 1500000000250 ms for the relative-time formatter.
			long timeStap = (long) (data.pub_time * 1000.0);
			String time = StringUtils.formatRelativeTime(context, timeStap);
			// An empty formatted time hides the time view entirely instead of leaving blank space.
			if (!TextUtils.isEmpty(time)) {
				liveMsgHolder.mYfTvChatTime.setVisibility(View.VISIBLE);
				liveMsgHolder.mYfTvChatTime.setText(time);
				liveMsgHolder.mYfTvChatTime.setTextColor(data.isMyMsg ? ThemeUtils.getColor(context, R.attr.fc06) : ThemeUtils.getColor(context, R.attr.fc04));
			} else {
				liveMsgHolder.mYfTvChatTime.setVisibility(View.GONE);
			}
			ImageLoader.with(context).load(data.user_photo).placeholder(R.drawable.yf_ic_chat_user_def).transform(new BitmapTransformation[]{avatarTransform}).into(liveMsgHolder.mYfUserImg);
			liveMsgHolder.mYfLiveBackground.setEnabled(data.isMyMsg);
		}
	}

	@Override
	protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		Log.d(TAG, "onCreateDataViewHolder()");
		return new LiveMsgHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_live_msg, parent, false));
	}

	public class LiveMsgHolder extends BaseViewHolder {
		@BindView(R.id.yf_live_background)
		LinearLayout mYfLiveBackground;
		@BindView(R.id.yf_tv_nick_name)
		TextView mYfTvNickName;
		@BindView(R.id.yf_tv_chat_time)
		TextView mYfTvChatTime;
		@BindView(R.id.yf_tv_live_message)
		EmojiTextView mYfTvLiveMessage;
		@BindView(R.id.yf_user_img)
		ImageView mYfUserImg;

		public LiveMsgHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			mYfLiveBackground.setMinimumWidth((int) (screenWidth * widthRatio));
			// Avatar taps go through the base adapter's click handling.
			bindOnClick(mYfUserImg);
		}
	}

	public void clearMessages() {
		if (data != null) {
			// The size is taken before clearing so the removed range matches the number of items
			// that were shown.
			int size = data.size();
			data.clear();
			notifyItemRangeRemoved(0, size);
		}
	}

	/**
	 * 追加聊天信息
	 */
	public void appendMessages(List<LiveMessage> messages) {
		Log.d(TAG, "insert()" + messages);
		if (data != null && messages != null) {
			int preSize = data.size();
			data.addAll(messages);
			setData(data); // the base adapter shows or hides the empty view by the list

			// Only the new tail is announced, starting at the old size; for example 10 existing
			// plus 3 new inserts positions 10 to 12.
			notifyItemRangeInserted(preSize, messages.size());
		}
	}

	/**
	 * 插入历史聊天信息
	 */
	public void prependMessages(List<LiveMessage> messages) {
		if (data != null && messages != null) {
			data.addAll(0, messages);
			setData(data); // the base adapter shows or hides the empty view by the list
			notifyItemRangeChanged(0, messages.size());
		}
	}

	public int getLastPosition() {
		// An empty list also returns 0, the same as a list with one item, so callers cannot use
		// this to tell those two cases apart.
		if (data != null && !data.isEmpty()) {
			return data.size() - 1;
		}
		return 0;
	}

	public String getFirstMessageId() {
		if (data != null && !data.isEmpty()) {
			// The first item is the one that prependMessages places new messages in front of.
			return data.get(0).message_id;
		}
		return "";
	}
}
