/*
 * Binds TaskInfoModel download tasks to list rows, inheriting delete and edit-mode handling from
 * BaseDeleteAdapter and keying each item by refUrl. getContentView inflates a row or reuses one
 * through ViewHolder2, tags the clickable controls with the row position, and fills in the title,
 * size, duration and cover. bindControl then picks the status text, progress and button
 * background. Taps on the control area or the progress bar go through one shared click listener to
 * the OnTaskItemClickListener, along with the tagged position. The networkAvailable flag is set
 * from outside and replaces the status text of unfinished tasks.
 */
package com.dravilix.topvideo.ui.download.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.CircleProgressBar;
import com.dravilix.download.core.task.TaskSchedulerStatus;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.download.client.TaskInfoModel;
import com.dravilix.topvideo.ui.editframe.adapter.BaseDeleteAdapter;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

import io.github.telbevel.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class TopvTaskAdapter extends BaseDeleteAdapter<TaskInfoModel, String> {
    private boolean networkAvailable;
    private OnTaskItemClickListener listener;
    /**
     * One listener serves every row; it reads the row from the view's tag. Untagged views are
     * ignored, and nothing happens while no item listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // The tag holds the position this view was last bound to, not the position it was
                // first created for.
                int position = (Integer) v.getTag();
                if (listener != null) {
                    listener.onItemClick(position, getItem(position));
                }
            }
        }
    };

    public TopvTaskAdapter(Context context) {
        super(context);
    }

    public void setNetworkAvailable(boolean flag) {
        this.networkAvailable = flag;
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yf_item_topv_task,
                    null);
            holder = new ViewHolder2();
            holder.title = (EmojiTextView) convertView.findViewById(R.id.title);
            holder.progressBar = (CircleProgressBar) convertView.findViewById(R.id.control);
            holder.controlInfo = (TextView) convertView.findViewById(R.id.control_info);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.lengthTime = (TextView) convertView.findViewById(R.id.yf_length_time);
            holder.cover = (ImageView) convertView.findViewById(R.id.image);
            // Cover height follows a 16:9 ratio of its width
            ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
            // For example, a width of 320 px gives a height of 180. The layout width must be a
            // fixed pixel size for this to take effect.
            params.height = (int) (params.width*0.5625f);
            holder.controlLayout = convertView.findViewById(R.id.control_layout);
            holder.controlLayout.setOnClickListener(clickListener);
            holder.progressBar.setOnClickListener(clickListener);
            // The holder is stored on the row, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // Tags are set again on every bind, because a recycled row still carries its previous
        // position.
        holder.controlLayout.setTag(position);
        holder.progressBar.setTag(position);
        TaskInfoModel item = getItem(position);
        if (item != null) {
            holder.title.setEmojiText(item.name);
            holder.duration.setText(StringUtils.formatSize(item.totalSize));
            // duration is multiplied by 1000 (90 becomes 90000) before formatting; the long
            // literal keeps the product from overflowing int.
            holder.lengthTime.setText(StringUtils.formatDuration(item.duration * 1000L));
            bindControl(item, holder.controlLayout, holder.progressBar, holder.controlInfo);
            // In edit mode the progress bar stops taking taps, so row clicks go to the delete
            // handling instead.
            if(isEditMode()){
                holder.progressBar.setClickable(false);
            }else{
                holder.progressBar.setClickable(true);
            }
            // The sized URL is written back into the model, so later binds pass that URL to
            // getSizedImageUrl again.
            item.imageUrl = ApiRequestHelper.getSizedImageUrl(item.imageUrl, IntentConstants.WIDE_SIZE);
            ImageLoader.with(context).load(item.imageUrl).into(holder.cover);
        }
        return convertView;
    }

    @Override
    public String getKey(TaskInfoModel item) {
        // A null item yields a null key.
        return item != null ? item.refUrl : null;
    }

    private void bindControl(TaskInfoModel item, View controlLayout,
            CircleProgressBar progressBar, TextView info) {
        // Completed tasks always hide the control. Unfinished tasks hide it only in edit mode, and
        // return before any status is drawn.
        if (item.status != TaskSchedulerStatus.COMPLETE) {
            if(isEditMode()){
                controlLayout.setVisibility(View.GONE);
                return;
            }
            controlLayout.setVisibility(View.VISIBLE);
            switch (item.status) {
            case PAUSE:
                info.setText(context.getString(R.string.yf_download_status_pause));
                progressBar.setProgress(item.progress);
                progressBar.setBackgroundDrawable(ThemeUtils.getDrawable(context,
                        R.attr.yf_btn_task_pause));
                break;
            case RUN:
                info.setText(StringUtils.formatSpeed(item.speed));
                progressBar.setProgress(item.progress);
                progressBar.setBackgroundDrawable(ThemeUtils.getDrawable(context,
                        R.attr.yf_btn_task_run));
                break;
            case WAIT:
                info.setText(context.getString(R.string.yf_download_status_wait));
                progressBar.setProgress(item.progress);
                progressBar.setBackgroundDrawable(ThemeUtils.getDrawable(context,
                        R.attr.yf_btn_task_wait));
                break;
            // Any other status shows the error text, resets progress to 0 and uses the reset
            // background.
            default:
                info.setText(context.getString(R.string.yf_download_status_error));
                progressBar.setProgress(0);
                progressBar.setBackgroundDrawable(ThemeUtils.getDrawable(context,
                        R.attr.yf_btn_task_reset));
                break;
            }
            // With no network only the text is replaced, with HTML-formatted markup; the progress
            // and background from the status switch stay.
            if (!networkAvailable) {
                info.setText(Html.fromHtml(context
                        .getString(R.string.yf_download_network_unable)));
            }
        } else {
            controlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns every item's refUrl in list order, or an empty list when there are no items.
     */
    public List<String> getAllKeys() {
        List<String> list = new ArrayList<String>();
        List<TaskInfoModel> items = getItems();
        if(items != null){
            for(TaskInfoModel item : items){
                list.add(item.refUrl);
            }
        }
        return list;
    }
    
    public void setOnItemClickListener(OnTaskItemClickListener listener) {
        this.listener = listener;
    }
    
    private class ViewHolder2 {
        EmojiTextView title;
        CircleProgressBar progressBar;
        TextView duration;
        TextView lengthTime;
        TextView controlInfo;
        ImageView cover;
        View controlLayout;
    }
    
    public interface OnTaskItemClickListener{
        void onItemClick(int position,TaskInfoModel item);
    }
}
