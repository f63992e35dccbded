package com.dravilix.topvideo.ui.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dravilix.base.widget.BadgeView;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.user.api.result.UserThemeMsgItem;

import java.util.List;

/**
 * Adapter for the user's themed message entries. Each row shows a badge when it has unread items,
 * and a next arrow otherwise.
 */
public class UserThemeMsgAdapter extends BaseRecyclerViewAdapter<UserThemeMsgItem> {
	private DisplayImageOptions imageOptions;
	private Context context;

	public UserThemeMsgAdapter(Context context) {
		super(context);
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.my_report_default)
				.showImageOnFail(R.drawable.my_report_default)
				.showImageOnLoading(R.drawable.my_report_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(360))
				.build();
	}

	@Override
	protected BaseRecyclerViewAdapter.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the list without attaching, so the item root's layout params apply.
		return new UserThemeMsgAdapter.ThemeMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_user_theme_msg, parent, false));
	}

	@Override
	public void setData(List<UserThemeMsgItem> data) {
		// The explicit notifyDataSetChanged redraws the whole list after every setData.
		super.setData(data);
		notifyDataSetChanged();
	}

	private class ThemeMsgViewHolder extends BaseViewHolder {
		TextView titleView = (TextView) findView(R.id.user_msg_title);
		ImageView iconView = (ImageView) findView(R.id.user_msg_icon);
		RelativeLayout layoutView = (RelativeLayout) findView(R.id.user_msg_layout);
		ImageView nextArrow = (ImageView) findView(R.id.user_msg_next);
		BadgeView tipBadge = (BadgeView) findView(R.id.user_tip);

		public ThemeMsgViewHolder(View itemView) {
			super(itemView);
			bindOnClick(findView(R.id.user_msg_item_root));
		}
	}

	@Override
	protected void convert(BaseViewHolder holder, UserThemeMsgItem item) {
		if (holder == null || !(holder instanceof UserThemeMsgAdapter.ThemeMsgViewHolder) || item == null) {
			return;
		}
		UserThemeMsgAdapter.ThemeMsgViewHolder msgViewHolder = (UserThemeMsgAdapter.ThemeMsgViewHolder) holder;
		msgViewHolder.titleView.setText(item.title);
		ImageLoader.getInstance().displayImage(item.icon, msgViewHolder.iconView, imageOptions);
		BadgeView badgeView = msgViewHolder.tipBadge;
		// showtype 0 shows the unread count, 1 shows only a dot
		if (item.showtype == 0 && item.unreadNum > 0) {
			// Counts above 99 are capped to the text "99+", so 150 shows "99+" and 42 shows "42".
			String text = item.unreadNum > 99 ? "99+" : String.valueOf(item.unreadNum);
			badgeView.setText(text);
			badgeView.show();
			msgViewHolder.nextArrow.setVisibility(View.GONE);
		} else if (item.showtype == 1 && item.unreadNum > 0) {
			// Null text makes the badge a plain dot.
			badgeView.setText(null);
			badgeView.show();
			msgViewHolder.nextArrow.setVisibility(View.GONE);
		} else {
			badgeView.hide();
			msgViewHolder.nextArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates only the first item whose type matches and redraws only that row. An unknown type or
	 * null data changes nothing.
	 */
	public void updateUnreadNum(int type, int unreadNum){
		if(data != null){
			for(int i=0; i<data.size(); i++){
				UserThemeMsgItem item = data.get(i);
				if(type == item.type){
					item.unreadNum = unreadNum;
					notifyItemChanged(i);
					return;
				}
			}
		}
	}

	@Override
	protected int getItemType(int i) {
		return 0;
	}
}
