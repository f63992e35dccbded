/*
 * Adapter for the full-screen chat overlay: each LiveMessage becomes one line built from a string
 * resource that takes the user name and content and is then parsed as HTML. There is a single view
 * type and holder, which looks up its EmojiTextView directly.
 */
package com.dravilix.topvideo.ui.live.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.live.model.LiveMessage;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

public class FullScreenLiveMsgAdapter extends BaseRecyclerViewAdapter<LiveMessage> {
	private static final String TAG = "FullScreenLiveMsgAdapter";

	public FullScreenLiveMsgAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemType(int position) {
		return 0;
	}

	@Override
	protected void convert(BaseViewHolder holder, LiveMessage data) {
		Log.d(TAG, "onUpdateDataView holder: " + holder + " data: " + data);
		if (holder instanceof FullScreenLiveMsgHolder && data != null) {
			Log.d(TAG, "onUpdateDataView content: " + data.content);
			// Both values are HTML-escaped before formatting, so characters such as < or & typed
			// by users show as text instead of being parsed as tags by Html.fromHtml. A null field
			// is passed through unescaped.
			String userName = data.user_name == null ? null : TextUtils.htmlEncode(data.user_name);
			String content = data.content == null ? null : TextUtils.htmlEncode(data.content);
			((FullScreenLiveMsgHolder) holder).messageText.setEmojiText(Html.fromHtml(context.getString(R.string.yf_live_fullscreen_msg, userName, content)));
		}
	}

	@Override
	protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return new FullScreenLiveMsgHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_fullscreen_live_msg, parent, false));
	}

	private class FullScreenLiveMsgHolder extends BaseViewHolder {
		EmojiTextView messageText;

		FullScreenLiveMsgHolder(View itemView) {
			super(itemView);
			messageText = (EmojiTextView) itemView.findViewById(R.id.yf_tv_live_message);
		}
	}
}
