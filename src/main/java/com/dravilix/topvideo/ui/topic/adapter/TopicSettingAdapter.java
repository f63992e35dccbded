/*
 * A ListView adapter lists TopicItems as radio rows, with one selected row marked by its item id.
 * The caller supplies the list through the constructor or setTopics and the selection through
 * setSelectedId, which redraws the list. Each row click is passed to the registered listener as
 * the row position plus that row's radio button. setTopics does not notify observers, so the
 * caller must call notifyDataSetChanged after replacing the list.
 */
package com.dravilix.topvideo.ui.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.topic.api.result.TopicItem;
import com.dravilix.topvideo.core.topic.TopicUtils;

import java.util.List;

public class TopicSettingAdapter extends BaseAdapter {

    private static final String TAG = "RCMDTopicAdapter";

    private Context context;

    private List<TopicItem> topics = null;

    /**
     * -1 leaves no row selected unless some item's id is itself -1.
     */
    private int selectedId = -1;

    private TopicSettingAdapterListener clickListener ;

    public TopicSettingAdapter(Context context) {
        this.context = context;
    }

    public TopicSettingAdapter(Context context, List<TopicItem> topics) {
        this.context = context;
        this.topics = topics;
    }

    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    public void setTopics(List<TopicItem> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    /**
     * Returns null when there is no list or the position is past the end. A negative position is
     * not checked and goes straight to List.get.
     */
    public TopicItem getTopic(int position) {
        return topics == null || position >= getCount() ? null : topics.get(position);
    }


    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and cached in the tag only for new rows. Recycled rows reuse the
        // holder, so every field below is reset on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yf_item_rcmd_topic, null);
            RcmdTopicViewHolder vh = new RcmdTopicViewHolder();
            vh.titleView = (TextView) convertView.findViewById(R.id.yf_topic_item_title);
            vh.synIconView = (ImageView)convertView.findViewById(R.id.yf_topic_item_syn);
            vh.radioButton = (RadioButton)convertView.findViewById(R.id.yf_topic_item_radio);
            convertView.setTag(vh);
        }
        // The code assumes the position is within getCount, because a null item would throw on
        // item.title.
        TopicItem item = getTopic(position);
        RcmdTopicViewHolder vh = (RcmdTopicViewHolder) convertView.getTag();
        // The first row shows its raw title, and every later row's title is passed through
        // TopicUtils.wrapTopicTag.
        String title = position == 0 ? item.title : TopicUtils.wrapTopicTag(item.title);
        vh.titleView.setText(title);
        Log.d(TAG,"getView item.icon: "+item.icon);
        // Setting GONE when there is no icon keeps a recycled row from showing the previous item's
        // icon.
        if (!StringUtils.isEmpty(item.icon)){
            vh.synIconView.setVisibility(View.VISIBLE);
            ImageLoader.with(context).load(item.icon).into(vh.synIconView);
        } else {
            vh.synIconView.setVisibility(View.GONE);
        }
        // The selection is matched by item id, not by position, so it follows the item if the list
        // order changes.
        if (selectedId == item.id) {
            vh.radioButton.setChecked(true);
            vh.titleView.setSelected(true);
        } else {
            vh.radioButton.setChecked(false);
            vh.titleView.setSelected(false);
        }
        // The radio button's tag carries the row position for the click listener, and it is
        // rewritten on each bind because rows are recycled.
        vh.radioButton.setTag(position);
        convertView.setOnClickListener(itemClickListener);
        return convertView;
    }

    private static class RcmdTopicViewHolder{
        TextView titleView;
        ImageView synIconView;
        RadioButton radioButton;
    }

    /**
     * Reads the holder from the row's tag and the position from its radio button's tag. Nothing
     * happens if no listener is set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()!=null){
                RcmdTopicViewHolder vh = (RcmdTopicViewHolder)v.getTag();
                if(clickListener!=null&&vh!=null){
                    clickListener.onTopicClick((Integer)vh.radioButton.getTag(),vh.radioButton);
                }
            }
        }
    };

    public void setOnTopicClickListener(TopicSettingAdapterListener val){
        clickListener = val;
    }

    public interface TopicSettingAdapterListener{
        /**
         * tag is the clicked row's position, and anchor is that row's radio button.
         */
        void onTopicClick(int tag,View anchor);
    }

}
