/*
 * Adapter for the subjects the user has joined. getContentView inflates or reuses a row, caches
 * its children in a SubjectViewHolder, and passes non-null items to bindSubject. bindSubject fills
 * the stats line and image, and sets the anonymity, reward and destroy badges. It then calls
 * adjustMaxEms, which widens the title by 2 ems for each hidden badge group. The order matters:
 * adjustMaxEms reads the visibilities that bindSubject has just set. Rows are keyed by the
 * subject's integer id.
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
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.user.model.UserJoinSubjectData;
import com.dravilix.topvideo.ui.editframe.adapter.BaseDeleteAdapter;

import java.util.ArrayList;

public class UserSubjectHistoryAdapter extends BaseDeleteAdapter<UserJoinSubjectData, Integer> {
	public UserSubjectHistoryAdapter(Context context, ArrayList<UserJoinSubjectData> subjects) {
		super(context);
	}

	/**
	 * Base title widths in ems. The small value applies to screens narrower than 540 pixels, and
	 * adjustMaxEms then adds to the base value.
	 */
	private static final int MAX_EMS_SMALL = 5;
	private static final int MAX_EMS_NORMAL = 8;
	private static final int MAX_EMS_LARGE = 8;

	private static final String TAG = "UserSubjectHistoryAdapter";

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, " tag getView()");
		SubjectViewHolder tag;			// 用于记录每个子项的组件
		if (convertView == null) {
			tag = new SubjectViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.yf_item_topic_history, null);
			tag.reward = (TextView) convertView.findViewById(R.id.reward);
			tag.anonymity = (TextView) convertView.findViewById(R.id.anonymity);
			tag.title = (TextView) convertView.findViewById(R.id.title);
			tag.destroyTime = (TextView) convertView.findViewById(R.id.destroy_time);
			tag.destroyed = (TextView) convertView.findViewById(R.id.destroyed);
			tag.topicDetail = (TextView) convertView.findViewById(R.id.topic_detail);
			tag.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(tag);
		} else {
			// 取得holder
			tag = (SubjectViewHolder) convertView.getTag();
		}

		// 设置一般的数据(如文字,图片)
		UserJoinSubjectData data = getItem(position);
		if (data != null) {
			bindSubject(data, tag);
		} else {
			// A null item is only logged, so the row keeps whatever a recycled view last showed.
			Log.e(TAG, "userJoinSubjectData == null");
		}

		return convertView;
	}

	private void bindSubject(UserJoinSubjectData data, SubjectViewHolder tag) {
		Log.d(TAG, data.title);
		// member, reply_count and video_count are each formatted with the pattern "0.#" before
		// going into the detail string.
		String member = StringUtils.formatNumber(data.member, "0.#");
		String reply = StringUtils.formatNumber(data.reply_count, "0.#");
		String count = StringUtils.formatNumber(data.video_count, "0.#");
		tag.topicDetail.setText(context.getString(R.string.yf_burst_topic_detail, member, reply, count));

		ImageLoader.with(context).load(data.avatar).into(tag.image);

		// destroy_time is compared with the current time in seconds. 0 hides both labels. A future
		// time, such as 1500 against a current 1000, shows destroyTime. A past or equal time shows
		// destroyed.
		if (data.destroy_time == 0) {
			tag.destroyTime.setVisibility(View.GONE);
			tag.destroyed.setVisibility(View.GONE);
		} else if (data.destroy_time > System.currentTimeMillis() / 1000) {
			tag.destroyTime.setVisibility(View.VISIBLE);
			tag.destroyed.setVisibility(View.GONE);
		} else {
			tag.destroyTime.setVisibility(View.GONE);
			tag.destroyed.setVisibility(View.VISIBLE);
		}

		tag.anonymity.setVisibility(1 == data.anonymity ? View.VISIBLE : View.GONE);
		tag.reward.setVisibility(data.subject_class == 1 ? View.VISIBLE : View.GONE);
		if (!TextUtils.isEmpty(data.title)) {
			// Must follow the visibility updates above, because it sizes the title from the
			// resulting states.
			adjustMaxEms(tag.title, tag.anonymity.getVisibility(), tag.reward.getVisibility(), tag.destroyed.getVisibility(), tag.destroyTime.getVisibility());

			tag.title.setText(data.title);
			Log.d(TAG, "tag " + tag.toString());
		} else {
			// Clears a recycled title when the new subject has no title; maxEms is left unchanged
			// in this case.
			tag.title.setText("");
		}

		Log.d(TAG, "item.subject_class=" + data.subject_class);
	}

	/**
	 * Despite the name, user is the title view. For a 720-pixel-wide screen with all badges
	 * hidden: base 8, +2 anonymity, +2 reward, +2 destroy labels, giving 14. For a 480-pixel
	 * screen with anonymity and reward shown and a destroy label shown, it stays at 5.
	 */
	private void adjustMaxEms(TextView user, int anninmityVisibility, int sponsorVisibility, int deleteVisibility,
	                          int validTimeVisibility) {
		int maxEms;
		if(DisplayUtils.getScreenWidth(user.getContext()) < 540){
			maxEms = MAX_EMS_SMALL;
		}else{
			maxEms = MAX_EMS_NORMAL;
		}
		
		if (DisplayUtils.getScreenWidth(user.getContext()) >= 1440) {
			maxEms = MAX_EMS_NORMAL;
		}
		
		if (anninmityVisibility == View.GONE) {
			maxEms += 2;
		}

		if (sponsorVisibility == View.GONE) {
			maxEms += 2;
		}

		// The destroy pair counts as one badge group, so the extra 2 ems are added only when both
		// labels are hidden.
		if (deleteVisibility == View.GONE && validTimeVisibility == View.GONE) {
			maxEms += 2;
		}

		Log.d(TAG, "maxEms=" + maxEms);
		user.setMaxEms(maxEms);
	}

    @Override
    public Integer getKey(UserJoinSubjectData item) {
        // The item's id is boxed to Integer to match the key type. A null item gives a null key.
        return item != null ? item.id : null;
    }

    /**
     * Holds the row's child views, created once per inflated row and stored as its tag.
     */
    class SubjectViewHolder {
		TextView title;
		TextView anonymity;
		TextView reward;
		TextView destroyTime;
		TextView destroyed;
		TextView topicDetail;
		ImageView image;
	}

}
