/*
 * Supplies topic rows to a list through BaseStatAdapter, which passes each item object to
 * getItemView and to statItem for show statistics. Rows reuse convertView by keeping a
 * TopicViewHolder in the view's tag. Binding sets the counts line, a 270x270 image, the destroy
 * state, the anonymity and reward badges and the title, then sets the title's max ems from which
 * badges ended up hidden.
 */
package com.dravilix.topvideo.ui.burst.adapter;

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
import com.dravilix.topvideo.core.burst.model.BurstTopicModel;
import com.dravilix.topvideo.core.stat.BaseStatAdapter;
import com.dravilix.topvideo.core.stat.StatEventFactory;

import io.github.telbevel.theme.ThemeManager;

import java.util.List;

public class BurstTopicAdapter extends BaseStatAdapter {
	private static final String TAG = "BurstTopicAdapter";
	
	private Context context;
	private List<BurstTopicModel> topics;
    /**
     * Public flag; this class does not read it.
     */
    public boolean statEnabled = false;
    
    /**
     * Title width limits in ems chosen by screen width; applyMaxEms adds 2 for each hidden badge
     * group.
     */
    private static final int MAX_EMS_DEFAULT = 6;
    private static final int MAX_EMS_LARGE_SCREEN = 7;
    private static final int MAX_EMS_SMALL_SCREEN = 4;

	public BurstTopicAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list; null counts as empty in getCount and getTopic.
	 */
	public void setTopics(List<BurstTopicModel> topics) {
		this.topics = topics;
	}

	@Override
	public int getCount() {
		return topics != null ? topics.size() : 0;
	}
	
	/**
	 * Casts to BurstTopicModel, so any other object type throws ClassCastException.
	 */
	@Override
    public void statItem(Object object) {
	    statItem((BurstTopicModel) object);
    }

	public void statItem(BurstTopicModel model) {
        Log.d(TAG, "statItem triggerTopicShowEvent burstTopicModel.id=" + model.title);
        // The topic id is sent as a string with the show event.
        StatEventFactory.triggerTopicShowEvent(context, String.valueOf(model.id));
    }
	
	@Override
	public Object getItem(int position) {
		return getTopic(position);
	}

	/**
	 * Returns null for a null list or an out-of-range position instead of throwing.
	 */
	public BurstTopicModel getTopic(int position) {
		return topics != null && position >= 0 && position < topics.size() ? topics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow positions and not topics.
		return position;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent,
			Object object) {
	    BurstTopicModel model = (BurstTopicModel)object;
		return createItemView(position, convertView, parent, model);
	}

	/**
	 * Inflates and caches a holder when convertView is null, otherwise reuses the cached holder; a
	 * null model leaves the reused row's earlier contents in place.
	 */
	public View createItemView(int position, View convertView, ViewGroup parent,
			BurstTopicModel burstTopicModel) {
		Log.d(TAG, " tag getView()");
		View view = convertView;
		TopicViewHolder holder;
		if (convertView == null) {
			holder = new TopicViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.yf_item_burst_topic, null);
			holder.rewardView = (TextView) view.findViewById(R.id.reward);
			holder.anonymity = (TextView) view.findViewById(R.id.anonymity);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.destroyTime = (TextView) view.findViewById(R.id.destroy_time);
			holder.destroyed = (TextView) view.findViewById(R.id.destroyed);
			holder.topicDetail = (TextView) view.findViewById(R.id.topic_detail);
			holder.image = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
		} else {
			holder = (TopicViewHolder) view.getTag();
		}
		if (burstTopicModel != null) {
			ThemeManager.refreshViewTheme(view);
			bindTopic(burstTopicModel, holder);
		} else {
			Log.e(TAG, "burstTopicModel == null");
		}
		return view;
	}

	private void bindTopic(BurstTopicModel burstTopicModel, TopicViewHolder holder) {
		Log.d(TAG, burstTopicModel.title);
		String detailStr = buildDetailText(burstTopicModel);
		
		holder.topicDetail.setText(detailStr);
		
		ImageLoader.with(context).load(burstTopicModel.avatar).override(270, 270).into(holder.image);
		
		Log.d(TAG,
				"updateView destroyTime: " + burstTopicModel.destroyTime + " anonymity: " + burstTopicModel.anonymity
						+ " img: " + burstTopicModel.img);
		
		// destroyTime is in seconds, as the next comparison with currentTimeMillis()/1000 shows.
		if (burstTopicModel.destroyTime == 0l) { // 永不销毁
			holder.destroyTime.setVisibility(View.GONE);
			holder.destroyed.setVisibility(View.GONE);
		} else {
			// A future time shows the countdown label; a time now or past shows the destroyed
			// label.
			if (burstTopicModel.destroyTime > System.currentTimeMillis() / 1000l) {
				holder.destroyTime.setVisibility(View.VISIBLE);
				holder.destroyed.setVisibility(View.GONE);
			} else {
				holder.destroyTime.setVisibility(View.GONE);
				holder.destroyed.setVisibility(View.VISIBLE);
			}
		}
		holder.anonymity.setVisibility(burstTopicModel.anonymity ? View.VISIBLE : View.GONE);
		// Only subject_class == 1 shows the reward badge.
		holder.rewardView.setVisibility(burstTopicModel.subject_class == 1 ? View.VISIBLE : View.GONE);
		// Both branches run applyMaxEms after every badge visibility is set, because it reads
		// those visibilities.
		if (!TextUtils.isEmpty(burstTopicModel.title)) {
			applyMaxEms(holder.title, holder.anonymity.getVisibility(), holder.rewardView.getVisibility(),
					holder.destroyed.getVisibility(),holder.destroyTime.getVisibility());
			holder.title.setText(burstTopicModel.title);
			Log.d(TAG, "tag " + holder.toString());
		} else {
			applyMaxEms(holder.title, holder.anonymity.getVisibility(), holder.rewardView.getVisibility(),
					holder.destroyed.getVisibility(),holder.destroyTime.getVisibility());
			holder.title.setText("");
		}
	}
	
    private String buildDetailText(BurstTopicModel burstTopicModel) {
        String memberCountFormat = StringUtils.formatNumber(burstTopicModel.member, "0.#");
        String replyCountFormat = StringUtils.formatNumber(burstTopicModel.replyCount, "0.#");
        String videoCountFormat = StringUtils.formatNumber(burstTopicModel.videoCount, "0.#");
        return context.getString(R.string.yf_burst_topic_detail, memberCountFormat, replyCountFormat,
        		videoCountFormat);
    }

	// Widens the title when the tag views beside it are hidden
	private void applyMaxEms(TextView title, int anonymityVisibility, int rewardVisibility, int destroyedVisibility,int destroyTryVisibility) {
		// Example: width 1080 gives 6, and hidden anonymity and reward badges with a visible
		// countdown raise it to 10; width 480 gives 4, and with all groups hidden it becomes 10.
		int prev = MAX_EMS_DEFAULT;
		if (DisplayUtils.getScreenWidth(title.getContext()) < 540) {
			prev = MAX_EMS_SMALL_SCREEN;
		}
		if (DisplayUtils.getScreenWidth(title.getContext()) >= 1440) {
			prev = MAX_EMS_LARGE_SCREEN;
		}
		if (anonymityVisibility == View.GONE) {
			prev += 2;
		}
		if (rewardVisibility == View.GONE) {
			prev += 2;
		}
		if (destroyedVisibility == View.GONE && destroyTryVisibility == View.GONE) {
			prev += 2;
		}
		Log.d(TAG, "maxEms=" + prev);
		title.setMaxEms(prev);
	}

	/**
	 * Cached in the row view's tag so that reused rows skip findViewById.
	 */
	class TopicViewHolder {
		TextView anonymity;
		TextView rewardView;
		TextView title;
		TextView destroyTime;
		TextView destroyed;
		TextView topicDetail;
		ImageView image;
    }
}
