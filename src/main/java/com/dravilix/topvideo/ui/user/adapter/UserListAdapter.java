/*
 * Recycler-style adapter for lists of users. createViewHolder inflates the follow-item layout into
 * a UserViewHolder, and bindViewHolder fills it from a BaseUserData. What a row shows depends on
 * listType and on whether the row is the logged-in user. Type 1 rows hide the signature and follow
 * button and show a "next" arrow. Other rows show a signature, or a default one, and show a follow
 * button themed by followByMe unless the row is the current user.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.model.BaseUserData;

public class UserListAdapter extends BaseListViewAdapter<BaseUserData> {
	
	private final static String TAG = "UserListAdapter";
	
	private CircleCropTransformation avatarTransform;
	
	/**
	 * Fixed at construction. The value 1 selects the compact layout with no signature or follow
	 * button.
	 */
	private int listType;
	
	public UserListAdapter(Context context, int type) {
		super(context);
		listType = type;
		// One circle-crop transform is shared by every avatar load.
		avatarTransform = new CircleCropTransformation(this.context);
	}

	@Override
	protected void bindViewHolder(ListViewHolder holder, BaseUserData userModel, int position) {
		Log.d(TAG, "onBindViewHolder holder: " + holder + " userModel: " + userModel);
		// Binding is skipped for a null model or for a holder that is not a UserViewHolder.
		if (holder != null && holder instanceof UserViewHolder && userModel != null) {
			UserViewHolder vilentHolder = (UserViewHolder) holder;
			ImageLoader.with(context).load(userModel.avatar).placeholder(R.drawable.yf_ic_burst_author).transform(avatarTransform).into(vilentHolder.avatar);
			// The overlay drawable on the avatar shows only when group equals 1.
			vilentHolder.avatar.setOverDrawableVisible(userModel.group == 1);
			vilentHolder.name.setText(userModel.nick);
			if (1 != listType) {
				vilentHolder.sign.setVisibility(View.VISIBLE);
				// An empty sign falls back to the yf_default_profile string.
				vilentHolder.sign.setText(!StringUtils.isEmpty(userModel.sign) ? userModel.sign : context.getString(R.string.yf_default_profile));
			} else {
				vilentHolder.sign.setVisibility(View.GONE);
			}
			// Fills the count line by formatting the baoliao and zan values into
			// yf_user_recommend_infos.
			vilentHolder.countInfo.setText(context.getString(R.string.yf_user_recommend_infos, userModel.baoliao, userModel.zan));
			String userId = LoginManager.getInstance(context).getUserId();
			// The follow button is hidden for the logged-in user's own row or for list type 1. A
			// null userId from LoginManager never matches a row, so that case depends only on
			// listType.
			if ((userId != null && userId.equals(userModel.userId)) || 1 == listType) {
				vilentHolder.followButton.setVisibility(View.GONE);
				vilentHolder.next.setVisibility(View.VISIBLE);
			} else {
				vilentHolder.followButton.setVisibility(View.VISIBLE);
				vilentHolder.next.setVisibility(View.GONE);
				// Text, background and text colour are all set in both branches, so a recycled
				// button never keeps the other state's style.
				if (userModel.followByMe) {
					vilentHolder.followButton.setText(R.string.yf_already_follow);
					vilentHolder.followButton.setBackgroundDrawable(io.github.telbevel.theme.ThemeUtils.getDrawable(context,R.attr.yf_user_follow_already_btn));
					vilentHolder.followButton.setTextColor(io.github.telbevel.theme.ThemeUtils.getColor(context,R.attr.text_color_01));
				} else {
					vilentHolder.followButton.setText(R.string.yf_add_follow);
					vilentHolder.followButton.setBackgroundDrawable(io.github.telbevel.theme.ThemeUtils.getDrawable(context,R.attr.yf_user_follow_btn));
					vilentHolder.followButton.setTextColor(io.github.telbevel.theme.ThemeUtils.getColor(context,R.attr.text_color_04));
				}
			}
		}
	}

	@Override
	protected ListViewHolder createViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null parent.
		return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_follow, null));
	}
/**
 * Caches the row's children once per view. The follow button and the whole item layout are the
 * views this holder registers with bindOnClick.
 */
public class UserViewHolder extends ListViewHolder{     //--个人关注item布局--
		
		OverImageView avatar;
		TextView name;
		Button followButton;
		TextView sign,countInfo;
		ImageView next;
		
		public UserViewHolder(View view){
			super(view);
			avatar = (OverImageView) findView(R.id.icon);
			name = (TextView) findView(R.id.name);
			followButton = (Button) findView(R.id.operate);
			sign = (TextView) findView(R.id.sign);
			countInfo = (TextView) findView(R.id.count_info);
			next = (ImageView) findView(R.id.next);
			bindOnClick(followButton);
			bindOnClick(findView(R.id.item_layout));
		}
	}

}
