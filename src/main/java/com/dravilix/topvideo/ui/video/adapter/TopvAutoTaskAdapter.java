/*
 * Shows auto-download tasks as fixed-size cards followed by one empty card. createItemView
 * inflates a card, sizes it from the screen height and keeps a ViewHolder2 under a tag id.
 * bindItemView later reads that holder back and fills either the task layout or the empty layout,
 * depending on whether getItem finds a task at the position. The image, play, share and both
 * empty-card buttons all send clicks to onClick, which turns the clicked view's position tag back
 * into a task, or null, for the OnTaskClickListener.
 */
package com.dravilix.topvideo.ui.video.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.adapter.ItemViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;
import com.dravilix.topvideo.utils.SmartBarUtil;

import java.util.List;

public class TopvAutoTaskAdapter extends ItemViewAdapter implements View.OnClickListener {

    private static final String TAG = "TopvAutoTaskAdapter";
    private List<AutoTaskInfo> dataList;
    private OnTaskClickListener clickListener;
    private Context context;

    public TopvAutoTaskAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, so changes made to it later show up at the next count or
     * bind.
     */
    public void setDataList(List<AutoTaskInfo> dataList) {
        this.dataList = dataList;
    }

    public List<AutoTaskInfo> getDataList() {
        return dataList;
    }

    // One extra item is always shown for the empty card
    @Override
    public int getCount() {
        // With three tasks this returns 4. Position 3 is past the list, so getItem gives null and
        // that card binds as the empty card. A null list yields only the empty card.
        return dataList != null ? dataList.size() + 1 : 1;
    }

    @Override
    public View createItemView(ViewGroup parent) {
        // The holder is stored under tag_holder_card_view so that bindItemView can fetch it again
        // when the view is reused.
        View root = LayoutInflater.from(context).inflate(R.layout.yf_item_auto_task, parent, false);
        ViewHolder2 viewHolder = new ViewHolder2(root);
        root.setTag(R.id.tag_holder_card_view, viewHolder);

        Log.d(TAG, "onCreateItemView" + " parentWidth: "+parent.getWidth()  + " parentHeight: " + parent.getHeight());

        // The card height comes from the screen rather than the parent, which may not be measured
        // yet. For example, on a 1920 px screen at density 3, 215 dp is 645 px, so the height is
        // 1275 px. The width of 300 dp is 900 px, which leaves 375 px (125 dp) for the bottom
        // area, above the 90 dp floor.
        int parentHeight =  DisplayUtils.getScreenHeight(context);
        int itemHeight = parentHeight - DisplayUtils.dipToPx(context, 215);
        if (SmartBarUtil.hasSmartBar()) {
            itemHeight -= SmartBarUtil.getActionButtonMinHeight(context);
        }
        int itemWidth = DisplayUtils.dipToPx(context, 300);
        // The cast needs the parent to produce MarginLayoutParams; otherwise it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)root.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        ViewGroup.MarginLayoutParams bottomLp = (ViewGroup.MarginLayoutParams)viewHolder.bottomLayout.getLayoutParams();
        // The bottom area gets whatever height remains under a square of itemWidth, but never less
        // than 90 dp.
        int bottomHeight = itemHeight - itemWidth;
        if (DisplayUtils.px2dip(context, bottomHeight) < 90) {
            bottomHeight = DisplayUtils.dipToPx(context, 90);
        }
        bottomLp.height = bottomHeight;
        return root;
    }

    public AutoTaskInfo getItem(int position) {
        // A negative or out-of-range position, or a null list, gives null. bindItemView treats
        // that as the empty card, and onClick passes it on as null data.
        return dataList != null && position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public void bindItemView(int position, View root) {
        Log.d(TAG, "onBindData position: " + position);
        // With no holder under the tag, the view is left as it was.
        ViewHolder2 holder = (ViewHolder2) root.getTag(R.id.tag_holder_card_view);
        if(holder != null) {
            AutoTaskInfo data = getItem(position);
            Log.d(TAG, "onBindData data: "+data);
            if(data != null) {
                holder.dataLayout.setVisibility(View.VISIBLE);
                holder.emptyLayout.setVisibility(View.GONE);
                // Drops the empty-card background, which a reused view may still carry from an
                // earlier empty bind.
                holder.emptyLayout.setBackgroundDrawable(null);
                holder.title.setText(data.name);
                holder.info.setText(context.getString(R.string.yf_topv_item_info9, data.source, StringUtils.formatNumber(data.playTimes, "0.#")));
                // The duration is multiplied by 1000 before formatting; playTimes is formatted
                // with the "0.#" pattern.
                holder.duration.setText(StringUtils.formatDuration((long) (data.duration * 1000)));

                // The image keeps its position under a tag id (its plain tag belongs to the image
                // loader), while play and share use the plain tag.
                holder.image.setTag(R.id.tag_card_position, position);
                holder.playImage.setTag(position);
                holder.share.setTag(position);
                data.picUrl = ApiRequestHelper.getSizedImageUrl(data.picUrl, IntentConstants.SQUARE_SIZE);

                // A local image URI takes priority over the sized network URL.
                String uri = data.picLocalUri != null ? data.picLocalUri :
                        ApiRequestHelper.getSizedImageUrl(data.picUrl, IntentConstants.SQUARE_SIZE);
                if(holder.image != null) {
                    String oldUrl = (String) holder.image.getTag(R.id.tag_image_view_url);
                    // The image is reloaded only when the URI differs from the one recorded on the
                    // view. An empty URI or an empty recorded URI always causes a load, so
                    // rebinding the same task does not restart its image.
                    if(TextUtils.isEmpty(uri) || TextUtils.isEmpty(oldUrl) || !uri.equals(oldUrl)) {
                        Log.d(TAG, "uri is different "+oldUrl+"-》"+uri);
                        ImageLoader.with(context).load(uri).into(holder.image);
                        // Records the URI so the next bind of this view can compare against it.
                        holder.image.setTag(R.id.tag_image_view_url, uri);
                    } else {
                        Log.d(TAG, "uri is same "+oldUrl);
                    }
                }

                // On a task card the empty-card views lose their tags. On the empty card they get
                // resource id constants as their plain tags instead.
                holder.emptyTitle.setTag(null);
                holder.emptyInfo.setTag(null);
                holder.seeHotVideo.setTag(null);
                holder.startAutoTask.setTag(null);
            }else {
                holder.dataLayout.setVisibility(View.GONE);
                holder.emptyLayout.setVisibility(View.VISIBLE);
                holder.emptyLayout.setBackgroundResource(R.drawable.yf_bg_auto_task_empty);
                holder.emptyTitle.setTag(R.id.tag_auto_task_empty_title);
                holder.emptyInfo.setTag(R.id.tag_auto_task_empty_info);
                holder.seeHotVideo.setTag(R.id.tag_auto_task_empty_hot_video);
                holder.startAutoTask.setTag(R.id.tag_auto_task_empty_start);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(clickListener != null) {
            // The image's position tag first, else an Integer plain tag counts as a position. Any
            // other tag, or none, gives null data.
            Object tag = view.getTag(R.id.tag_card_position) != null ? view.getTag(R.id.tag_card_position) : view.getTag();
            AutoTaskInfo data = tag != null && tag instanceof Integer ?
                    getItem((Integer) tag) : null;
            // The clicked view goes to the listener along with the data, so clicks that resolve to
            // no task still arrive, with null data.
            clickListener.onTaskClick(view, data);
        }
    }

    public void setOnTaskClickListener(OnTaskClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface  OnTaskClickListener {
        public void onTaskClick(View v, AutoTaskInfo data);
    }

    /**
     * ViewHolder2 is an inner class so that it can register the enclosing adapter as the click
     * listener. Its constructor looks up each child view once and wires five of them to onClick.
     */
    public class ViewHolder2 {
        View itemView;
        View dataLayout;
        View emptyLayout;
        TextView duration;
        ImageView image;
        ImageView playImage;
        TextView title;
        TextView info;
        ImageButton share;
        View bottomLayout;
        View emptyTitle;
        View emptyInfo;
        View seeHotVideo;
        View startAutoTask;

        /**
         * The cast is unchecked: if the view found is not of the type the caller expects, a
         * ClassCastException is thrown at the assignment.
         */
        protected <VT extends View> VT findView(@IdRes int id) {
            return (VT) itemView.findViewById(id);
        }

        public ViewHolder2(View itemView) {
            this.itemView = itemView;
            dataLayout = findView(R.id.auto_task_data);
            emptyLayout = findView(R.id.auto_task_empty);
            duration = findView(R.id.duration);
            image = findView(R.id.image);
            playImage = findView(R.id.play_image);
            title = findView(R.id.title);
            info = findView(R.id.info);
            share = findView(R.id.share);
            bottomLayout = findView(R.id.bottom_layout);
            emptyTitle = findView(R.id.empty_title);
            emptyInfo = findView(R.id.empty_info);
            seeHotVideo = findView(R.id.see_hot_video);
            startAutoTask = findView(R.id.start_auto_task);

            image.setOnClickListener(TopvAutoTaskAdapter.this);
            playImage.setOnClickListener(TopvAutoTaskAdapter.this);
            share.setOnClickListener(TopvAutoTaskAdapter.this);
            seeHotVideo.setOnClickListener(TopvAutoTaskAdapter.this);
            startAutoTask.setOnClickListener(TopvAutoTaskAdapter.this);
        }
    }
}
