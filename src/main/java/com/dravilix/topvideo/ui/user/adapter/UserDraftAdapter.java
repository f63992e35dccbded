/*
 * Lists saved upload drafts, one row per UploadBurstInfo. Each row reads the UploadMediaInfo
 * stored on the draft under the "UPLOAD_MEDIA_INFO" key and shows its cover image, clip length,
 * title and relative creation time. setData copies the given items into a new list before handing
 * it to the base adapter. deleteItem removes one draft and reports its position. Click and
 * long-click on the whole row are bound again on every bind.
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
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.user.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDraftAdapter extends BaseRecyclerViewAdapter<UploadBurstInfo> {

    private static final String TAG = "UserDraftAdapter";
    /**
     * Starts as 90 dp and is converted to pixels once in the constructor.
     */
    private int thumbSize = 90;

    public UserDraftAdapter(Context context) {
        super(context);
        thumbSize = DisplayUtils.dipToPx(context, thumbSize);
    }

    @Override
    protected void convert(BaseViewHolder holder, UploadBurstInfo item) {
        if (holder != null && holder instanceof DraftViewHolder) {
            if (item != null) {
                UploadMediaInfo uploadInfo = (UploadMediaInfo) item.getUploadData("UPLOAD_MEDIA_INFO");
                DraftViewHolder videoViewHolder = (DraftViewHolder) holder;
                ImageLoader.with(context).load(uploadInfo.img).into(videoViewHolder.cover);
                // Length is in seconds, and zero hides the label. For example, 125 becomes 125000
                // ms and shows as "02:05".
                if (uploadInfo.length != 0) {
                    videoViewHolder.lengthTime.setVisibility(View.VISIBLE);
                    videoViewHolder.lengthTime.setText(formatDuration(uploadInfo.length * 1000L));
                }else{
                    videoViewHolder.lengthTime.setVisibility(View.GONE);
                }
                // An empty title, or the literal text "null" in any case, shows as blank.
                if (!TextUtils.isEmpty(uploadInfo.title) && !"null".equalsIgnoreCase(uploadInfo.title)) {
                    videoViewHolder.title.setText(uploadInfo.title);
                } else {
                    videoViewHolder.title.setText("");
                }
                // createTime is in seconds and is scaled to milliseconds for the relative-time
                // text.
                String postTime = CommonUtils.getRelativeTime(context, item.createTime * 1000L, true);
                videoViewHolder.info.setText(postTime);
                videoViewHolder.bindOnClick(videoViewHolder.getItemView());
                videoViewHolder.bindOnLongClick(videoViewHolder.getItemView());
            }
        }
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
        DraftViewHolder videoViewHolder = new DraftViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_user_draft, viewGroup, false));
        return videoViewHolder;
    }

    @Override
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public void setData(List<UploadBurstInfo> data) {
        // The adapter keeps its own list, so later adds or removes on the caller's list do not
        // change what is shown; the items themselves are shared. data must not be null, since the
        // loop and the size call would throw.
        List<UploadBurstInfo> tempList = new ArrayList<>();
        for(UploadBurstInfo u : data){
            tempList.add(u);
        }
        Log.i(TAG, "Data is changer, size: " + data.size());
        super.setData(tempList);
        notifyDataSetChanged();
    }

    public void deleteItem(UploadBurstInfo info) {
        try{
            // Any exception from the lookup, the removal or the notify is caught and printed
            // rather than thrown to the caller.
            int deletePostion = indexOf(info);
            Log.i(TAG, "delete position : " + deletePostion);
            data.remove(deletePostion);
            notifyItemRemoved(deletePostion);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes milliseconds; negatives give "0". Minutes are not wrapped into hours, so 3725000 ms
     * gives "62:05".
     */
    private String formatDuration(long duration) {
        if (duration < 0) {
            return "0";
        }
        return String.format("%02d:%02d", duration / 60000L, (duration / 1000L) % 60L);
    }

    class DraftViewHolder extends BaseViewHolder {

        public ImageView cover;
        public TextView lengthTime;
        public TextView title;
        public TextView info;

        public DraftViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) findView(R.id.my_report_img);
            lengthTime = (TextView) findView(R.id.my_report_length_time);
            title = (TextView) findView(R.id.my_report_title);
            info = (TextView) findView(R.id.my_report_info);
        }

        @Override
        protected void bindOnClick(View view) {
            super.bindOnClick(view);
        }

        @Override
        protected void bindOnLongClick(View view) {
            super.bindOnLongClick(view);
        }

    }

}
