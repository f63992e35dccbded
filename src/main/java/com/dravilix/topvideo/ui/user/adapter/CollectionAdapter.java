/*
 * Shows a list of saved collection items that BaseDeleteAdapter stores. Each batch passed to
 * addItems is merged in, the whole list is re-sorted newest first, and the view is refreshed.
 * getContentView inflates a row or reuses one through a tagged holder, then fills in the nickname,
 * title, duration and wide cover. getKey gives the base adapter each item's md value.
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
import com.dravilix.topvideo.core.user.model.CollectionModel;
import com.dravilix.topvideo.ui.editframe.adapter.BaseDeleteAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionAdapter extends BaseDeleteAdapter<CollectionModel, String> {
    public CollectionAdapter(Context context) {
        super(context);
    }

    @Override
    public void addItems(List<CollectionModel> items) {
        super.addItems(items);

        // The whole list from getItems is sorted in place, not just the new batch, so rows added
        // earlier interleave with the new ones by time.
        Collections.sort(getItems(), new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByTime((CollectionModel) lhs, (CollectionModel) rhs);
            }

            // Sorts descending by time. Equal times return 0 and nulls are placed last.
            public int compareByTime(CollectionModel o1, CollectionModel o2) {
                int ret = 0;
                if (o1 == o2) {
                    ret = 0;
                } else if (o1 == null) {
                    ret = 1;
                } else if (o2 == null) {
                    ret = -1;
                } else if (o2.time < o1.time) {
                    ret = -1;
                } else if (o2.time > o1.time) {
                    ret = 1;
                }
                return ret;
            }

        });

        // Refreshes after sorting so the list shows the final order.
        notifyDataSetChanged();
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        CollectionViewHolder holder = null;

        if (convertView == null) {
            // The parent is null, so the layout params on the XML root are not applied. The holder
            // is tagged on the view so reused rows skip the findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.yf_item_user_collect, null);
            holder = new CollectionViewHolder();
            holder.titleText = (TextView)convertView.findViewById(R.id.title);
            holder.userName = (TextView)convertView.findViewById(R.id.user);
            holder.durationText = (TextView)convertView.findViewById(R.id.duration);
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            // Gives the cover a 16:9 shape from its XML width. For example, a width of 320 px
            // gives a height of 180 px. This runs only when a row is inflated.
            params.height = (int)(params.width  * 0.5625f);
            convertView.setTag(holder);
        } else {
            holder = (CollectionViewHolder)convertView.getTag();
        }

        CollectionModel item = getItem(position);

        if (item != null) {
            // The else branch makes the label visible again, because a reused row may have hidden
            // it.
            if (TextUtils.isEmpty(item.nick)) {
                holder.userName.setVisibility(View.GONE);
            } else {
                holder.userName.setText(item.nick + ": ");
                holder.userName.setVisibility(View.VISIBLE);
            }

            holder.titleText.setText(item.title);
            // duration is in seconds. Multiplying by a long gives milliseconds without int
            // overflow.
            holder.durationText.setText(StringUtils.formatDuration(item.duration * 1000L));
            // The sized URL is written back into the model.
            item.pic = ApiRequestHelper.getSizedImageUrl(item.pic, IntentConstants.WIDE_SIZE);
            ImageLoader.with(context).load(item.pic).into(holder.image);
        }

        return convertView;
    }

    @Override
    public String getKey(CollectionModel item) {
        return item != null ? item.md : null;
    }

    private class CollectionViewHolder {
        TextView titleText;
        TextView durationText;
        TextView userName;
        ImageView image;
    }
}
