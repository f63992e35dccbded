/*
 * Lists the user's uploads as RecyclerView rows and shows the upload, transcode and review state
 * of each. Each UploadBurstInfo carries an UploadMediaInfo under "UPLOAD_MEDIA_INFO". convert
 * draws the cover, duration, title and anonymity badge. bindUploadInfo then picks the counters,
 * location, destroy notice, status and progress from the upload state and server status, and
 * bindPrize adds any prize hint. The constructor installs one inner listener, which routes every
 * click by view id to four optional callbacks. upsertItem and removeItem change single rows, with
 * finished uploads appended and all others put first.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.upload.data.PrizeInfo;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.user.utils.CommonUtils;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.utils.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class UserUploadAdapter extends BaseRecyclerViewAdapter<UploadBurstInfo> {
    private static final String TAG = "UserUploadAdapter";

    // 上报图的resid
    private static final int REPORT_IMG_ID = R.id.my_report_img;

    // 进度条高度
    private int imageHeight = 90;

    // 回调
    private ProcessClickListener processListener;

    /**
     * Each callback is optional. The dispatcher skips a null one, so that click does nothing.
     */
    private PrizeClickListener prizeListener;
    
    private ItemClickListener itemListener;

    private ReasonClickListener reasonListener;
    
    /**
     * Handles every view bound with bindOnClick, picking the callback by the clicked view's id.
     * Ids not listed here are ignored, and the prize panel and the award text share the prize
     * callback.
     */
    private OnItemClickListener<UploadBurstInfo> innerClickListener = new OnItemClickListener<UploadBurstInfo>() {
        @Override
        public void onItemClick(View view, UploadBurstInfo data, BaseViewHolder holder) {
            switch (view.getId()) {
            case R.id.my_report_upload_process:
                if (processListener != null) {
                    processListener.onProcessClick(data);
                }
                break;
                
            case R.id.yf_report_reseaon:
                if (reasonListener != null) {
                    reasonListener.onReasonClick(data);
                }
                break;
            
            case R.id.item_layout:
                if (itemListener != null) {
                    itemListener.onItemClick(view, data);
                }
                break;
            case R.id.prize_award_txt:
            case R.id.prize_tip_view:
                if (prizeListener != null) {
                    prizeListener.onPrizeClick(data);
                }
                break;
            }
        }
    };

    public UserUploadAdapter(Context context) {
        super(context);
        imageHeight = DisplayUtils.dipToPx(context, imageHeight);
        // Calls the base setter directly, because this class's own override ignores its argument.
        // Outside code therefore cannot replace this dispatcher.
        super.setOnItemClickListener(innerClickListener);
    }
    
    @Override
    protected void convert(BaseViewHolder holder, UploadBurstInfo data) {
        // Other holder types and null data leave the row as it is.
        if (holder == null || !(holder instanceof UploadViewHolder) || data == null) {
            return;
        }
        UploadMediaInfo itemData = (UploadMediaInfo) data.getUploadData("UPLOAD_MEDIA_INFO");
        UploadViewHolder vHolder = (UploadViewHolder) holder;
        // 设置上报图
        boolean needFresh = true;
        // The tag holds the sized URL that was last loaded into this ImageView. When a reused
        // holder already shows the same URL, no new image request is made.
        Object tag = vHolder.reportImg.getTag(REPORT_IMG_ID);
        // The URL is sized before the comparison, so the tag and the new value are in the same
        // form.
        itemData.img = ApiRequestHelper.getSizedImageUrl(itemData.img, IntentConstants.SMALL_SIZE);
        if (tag != null && tag instanceof String) {
            String imgUrl = (String) tag;
            if (imgUrl.equals(itemData.img)) {
                needFresh = false;
            }
        }
        Log.i(TAG, "data:" + data);
        if (needFresh) {
            ImageLoader.with(context).load(itemData.img).into(vHolder.reportImg);
            // Setting the tag after the load starts lets the next bind of the same URL skip the
            // request.
            vHolder.reportImg.setTag(REPORT_IMG_ID, itemData.img);
        }
        // 绑定上报信息
        bindUploadInfo(vHolder, data);
        // 显示上报视频的播放时间
        if (itemData.length != 0) {
            vHolder.reportLengthTimeTxt.setVisibility(View.VISIBLE);
            // length is in seconds. For example, 75 becomes 75000 ms, and 0 hides the label above.
            vHolder.reportLengthTimeTxt.setText(StringUtils.formatDuration(itemData.length * 1000L));
        } else {
            vHolder.reportLengthTimeTxt.setVisibility(View.GONE);
        }
        // A literal "null" string from the server counts as empty. Note that the title is then
        // cleared, so a recycled row does not keep an old title.
        if (!TextUtils.isEmpty(itemData.title) && !"null".equalsIgnoreCase(itemData.title)) {
            vHolder.reportTitleTxt.setText(itemData.title);
        } else {
            vHolder.reportTitleTxt.setText("");
        }
        // Any non-zero anonymity value shows the badge.
        if (itemData.anonymity == 0) {
            vHolder.anonymityTxt.setVisibility(View.GONE);
        } else {
            vHolder.anonymityTxt.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void setData(List<UploadBurstInfo> data) {
        // Copies the caller's list, so upsertItem and removeItem change only the adapter's copy.
        List<UploadBurstInfo> d = new ArrayList<UploadBurstInfo>();
        for (UploadBurstInfo u : data) {
            d.add(u);
        }
        Log.i(TAG, "Data is changer, size: " + data.size());
        super.setData(d);
        notifyDataSetChanged();
    }
    
    /**
     * Number of uploads shown, without header or footer rows.
     */
    public int getDataCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * 更新已有数据，不存在时插入
     * @param data
     */
    public void upsertItem(UploadBurstInfo data) {
        int index = indexOf(data);
        // A match replaces that row and refreshes only it.
        if (index >= 0) {
            this.data.set(index, data);
            refreshItem(index);
        } else {
            // The list may not exist yet if setData was never called.
            if (this.data == null) {
                this.data = new ArrayList<UploadBurstInfo>();
            }
            int msgIndex = 0;
            // With 3 items, a new finished upload is inserted at 3 and any other state at 0, so
            // unfinished uploads stay on top.
            if (data.state == UploadState.FINISH) {
                msgIndex = this.data.size();
                this.data.add(data);
            } else {
                msgIndex = 0;
                this.data.add(0, data);
            }
            notifyItemInserted(msgIndex);
        }
    }
    /**
     * 移除一条数据
     * @param data
     */
    public void removeItem(UploadBurstInfo data) {
        try {
            // Any exception, such as a missing list or an index that remove rejects, is caught and
            // printed. In that case no removal is signalled.
            int index = indexOf(data);
            this.data.remove(index);
            notifyItemRemoved(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the list without attaching, so the root's layout params from XML apply.
        View view = LayoutInflater.from(context).inflate(R.layout.yf_item_user_upload, parent, false);
        return new UploadViewHolder(view);
    }


    /**
     * Ignores the argument, so the dispatcher set in the constructor stays. Callers use the typed
     * setters instead.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener<UploadBurstInfo> innerClickListener) {
    }

    /**
     * 绑定自定义的ViewHolder
     * @param holder
     * @param data
     */
    private void bindUploadInfo(UploadViewHolder holder, UploadBurstInfo data) {
        if (holder == null || data == null) {
            Log.i(TAG, "holder or myReportDataItem is null, reflesh all !!!");
            return;
        } 
        
        UploadMediaInfo itemData = (UploadMediaInfo) data.getUploadData("UPLOAD_MEDIA_INFO");
        // Counts appear only for finished uploads. Every other state hides all three, which also
        // clears them on a reused row.
        if (UploadState.FINISH == data.state) {
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.praiseCount.setVisibility(View.VISIBLE);
            holder.commentCount.setText(StringUtils.formatNumber(itemData.comment_num, "0.#"));
            holder.praiseCount.setText(StringUtils.formatNumber(itemData.praise_num, "0.#"));
            if (itemData.baobaobi > 0) {
                holder.baobaobiCount.setVisibility(View.VISIBLE);
                holder.baobaobiCount.setText(String.valueOf(itemData.baobaobi));
            } else {
                holder.baobaobiCount.setVisibility(View.GONE);
            }
        } else {
            holder.commentCount.setVisibility(View.GONE);
            holder.praiseCount.setVisibility(View.GONE);
            holder.baobaobiCount.setVisibility(View.GONE);
        }
        // Skips empty values and the literal "null". City "A" with prefecture "B" gives "A B", and
        // a prefecture alone gives " B", which is still non-empty.
        StringBuffer position = new StringBuffer();
        if (!TextUtils.isEmpty(itemData.city) && !"null".equalsIgnoreCase(itemData.city)) {
            position.append(itemData.city);
        }
        if (!TextUtils.isEmpty(itemData.prefecture) && !"null".equalsIgnoreCase(itemData.prefecture)) {
            position.append(" ").append(itemData.prefecture);
        }
        // With destroy_time 0, the fixed auto-destroy text shows only when autoDestroy is 1.
        // Otherwise the relative text from destroy_time is followed by the destroy suffix.
        if (itemData.destroy_time == 0) {
            if (itemData.autoDestroy == 1) {
                holder.destroyTxt.setVisibility(View.VISIBLE);
                holder.destroyTxt.setText(R.string.yf_description_time_to_destroy_opt);
            } else {
                holder.destroyTxt.setVisibility(View.GONE);
            }
        } else {
            holder.destroyTxt.setVisibility(View.VISIBLE);
            String msg = CommonUtils.getRelativeTimeFromSeconds(context, itemData.destroy_time);
            holder.destroyTxt.setText(msg + context.getString(R.string.yf_my_report_destory));
        }

        // createTime is multiplied by 1000L, so it is taken as seconds.
        String time = CommonUtils.getRelativeTime(context, data.createTime * 1000L, true);
        // 正常显示上报视频的信息
        if (State.UploadState.FINISH == data.state) {
            // Finished uploads never show the progress text or the overlay.
            holder.reportUploadProTxt.setVisibility(View.GONE);
            holder.reportUploadProBg.setVisibility(View.GONE);
            // 设置上报视频的上报信息
            if (State.ServerStatus.CHECK_NOT_PASS == itemData.status) {
                // 审核不通过
                holder.statusTxt.setText(R.string.yf_user_report_unapproved);
                // Rejected, system-deleted and failed-processing items hide the destroy notice set
                // above.
                holder.destroyTxt.setVisibility(View.GONE);
            } else if (State.ServerStatus.SYSTEM_DELETE == itemData.status) {
                // 系统删除
                holder.statusTxt.setText(R.string.yf_user_report_system_deleted);
                holder.destroyTxt.setVisibility(View.GONE);
            } else if (State.ServerStatus.SYSTEM_HANDLE_ERROR == itemData.status) {
                // 系统处理失败
                holder.statusTxt.setText(R.string.yf_user_report_unapproved);
                holder.destroyTxt.setVisibility(View.GONE);
            } else if (State.ServerStatus.SYSTEM_HANDING == itemData.status) {
                // 服务器等待处理
                holder.statusTxt.setText(R.string.yf_user_report_server_handing);
            } else if (State.ServerStatus.CHECK_PASS == itemData.status) {
                // 审核通过
                holder.statusTxt.setText(R.string.yf_user_report_approved);
            } else if (State.ServerStatus.NORMAL == itemData.status || State.ServerStatus.NEED_CHECK == itemData.status) {
                holder.statusTxt.setText(R.string.yf_user_wait_approve);
            }
            // Uses the format with location only when a location was built. Otherwise the shorter
            // format shows the read count and time.
            if (!TextUtils.isEmpty(position.toString())) {
                String infoTxt = String.format(context.getString(R.string.yf_topv_item_info), String.valueOf(itemData.read_count),
                        time, position.toString());
                holder.reportInfoTxt.setText(infoTxt);
            } else {
                String infoTxt = String.format(context.getString(R.string.yf_topv_item_info4), String.valueOf(itemData.read_count), time);
                holder.reportInfoTxt.setText(infoTxt);
            }
        } else { // 显示上报视频正在上报中...
            // Unfinished uploads show time and location with no read count.
            if (!TextUtils.isEmpty(position.toString())) {
                String infoTxt = String.format(context.getString(R.string.yf_topv_item_info1), time, position.toString());
                holder.reportInfoTxt.setText(infoTxt);
            } else {
                holder.reportInfoTxt.setText(time);
            }
            float smallSize = context.getResources().getDimension(R.dimen.txt_size_m);
            float biggetSize = context.getResources().getDimension(R.dimen.txt_size_xxl);

            // Resets the click state and visibility so a reused row keeps no old retry click. Only
            // the branches that offer an action make the text clickable again.
            holder.reportUploadProTxt.setOnClickListener(null);
            holder.reportUploadProTxt.setClickable(false);
            holder.reportUploadProTxt.setFocusable(false);
            holder.reportUploadProTxt.setVisibility(View.VISIBLE);
            // Zero progress gives the overlay its full imageHeight.
            setProgressHeight(holder.reportUploadProBg, 0);
            if (data.state == UploadState.NET_CONFLICT) {
                holder.reportUploadProTxt.setText(context.getString(R.string.upload_soon));
                holder.reportUploadProTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
                holder.reportUploadProTxt.setClickable(true);
                // Taps on this text reach the process callback through the
                // my_report_upload_process case.
                holder.bindOnClick(holder.reportUploadProTxt);
                // The Wi-Fi status shows only when the item's netMode is "just wifi" and Wi-Fi is
                // not connected.
                if (!NetworkUtils.isWifiConnected(context) && "just wifi".equals(data.netMode)) {
                    holder.statusTxt.setText(R.string.upload_wait_wifi);
                } else {
                    holder.statusTxt.setText(R.string.upload_file_waiting);
                }
            } else if (data.state != UploadState.WAIT && (data.getUploadData("TRANSCODE_INFO") != null || data.state != UploadState.NONE)) {
                if (data.state == UploadState.FAIL || data.state == UploadState.STOP) {
                    // 上报失败
                    holder.reportUploadProTxt.setText(context.getString(R.string.upload_file_fail));
                    holder.reportUploadProTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
                    holder.reportUploadProTxt.setClickable(true);
                    holder.bindOnClick(holder.reportUploadProTxt);
                    holder.statusTxt.setText(R.string.upload_fail);
                } else if (data.state == UploadState.UPLOADING || data.state == UploadState.UPLOAD_SUCESS) {
                    // 设置进度
                    int progress = data.progress < 1 ? 0 : data.progress - 1;
                    Log.i(TAG, "progress = " + progress);
                    // progress is data.progress minus one, floored at 0, so 50 shows 49% and 101
                    // shows 100%. A raw value of 102 or more hides both the text and the overlay.
                    if (progress <= 100) {
                        holder.reportUploadProTxt.setText(String.format("%d%%", progress));
                        setProgressHeight(holder.reportUploadProBg, progress);
                        holder.reportUploadProTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, biggetSize);
                    } else {
                        holder.reportUploadProBg.setVisibility(View.GONE);
                        holder.reportUploadProTxt.setVisibility(View.GONE);
                    }
                    holder.statusTxt.setText(R.string.upload_file_uploading);
                } else if (data.state == UploadState.WAIT_TRANSCODE || (data.getUploadData("TRANSCODE_INFO") != null && data.state == UploadState.NONE)) {
                    holder.reportUploadProTxt.setVisibility(View.GONE);
                    holder.statusTxt.setText(R.string.upload_transercode_waiting);
                } else if (data.state == UploadState.PROGRESS_TRANSCODE) {
                    // Shown raw, without the minus-one step, and the overlay keeps the full height
                    // set above.
                    holder.reportUploadProTxt.setText(String.format("%d%%", data.progress));
                    holder.reportUploadProTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, biggetSize);
                    holder.statusTxt.setText(R.string.upload_transercoding);
                } else if (data.state == UploadState.SUCCESS_TRANSCODE) {
                    holder.reportUploadProTxt.setVisibility(View.GONE);
                    holder.statusTxt.setText(R.string.upload_transercoder_success);
                } else if (data.state == UploadState.FAIL_TRANSCODE || data.state == UploadState.STOP_TRANSCODE) {
                    holder.statusTxt.setText(R.string.upload_transercoder_failed);
                    holder.reportUploadProTxt.setText(context.getString(R.string.upload_trancsercoder_fail_retry));
                    holder.reportUploadProTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
                    holder.reportUploadProTxt.setClickable(true);
                    holder.bindOnClick(holder.reportUploadProTxt);
                }
            } else {
                holder.reportUploadProTxt.setVisibility(View.GONE);
                holder.statusTxt.setText(R.string.upload_file_waiting);
            }
        }
        // The reason label shows in any state when reason text exists, and taps go to the reason
        // callback. Otherwise its listener is cleared.
        if (!TextUtils.isEmpty(itemData.reason)) {
            holder.reportReseaon.setVisibility(View.VISIBLE);
            holder.bindOnClick(holder.reportReseaon);
        } else {
            holder.reportReseaon.setVisibility(View.GONE);
            holder.reportReseaon.setOnClickListener(null);
        }
        bindPrize(holder, data);
    }

    /**
     * 设置进度条的高度
     * @param progressBg 进度条
     * @param progress 进度
     */
    private void setProgressHeight(ImageView progressBg, int progress) {
        ViewGroup.LayoutParams layoutParams = progressBg.getLayoutParams();
        // Integer arithmetic: with imageHeight 270 and progress 49, 270*49/100 is 132, so the
        // height is 138. Progress 0 gives 270 and progress 100 gives 0.
        layoutParams.height = imageHeight - imageHeight * progress / 100;
        progressBg.setLayoutParams(layoutParams);
        // Also undoes any earlier GONE left on a reused row.
        progressBg.setVisibility(View.VISIBLE);
    }
    /**
     * 设置奖品提示
     * @param holder
     * @param data
     */
    private void bindPrize(UploadViewHolder holder, UploadBurstInfo data) {
        // Hides both prize views and clears their listeners first, so a reused row keeps no old
        // prize.
        holder.prizeTipView.setVisibility(View.GONE);
        holder.prizeTipView.setOnClickListener(null);
        holder.prizeAwardTxt.setVisibility(View.GONE);
        holder.prizeAwardTxt.setOnClickListener(null);
        UploadMediaInfo itemData = (UploadMediaInfo) data.getUploadData("UPLOAD_MEDIA_INFO");
        if (UploadState.FINISH != data.state || itemData == null) {
            return;
        }
        PrizeInfo prize = itemData.prize;
        if (prize == null || prize.prize_showtype <= 0) {
            return;
        }
        // Type 1 shows the panel with name, icon and HTML status, and type 2 shows only the award
        // text. Other positive values show nothing.
        switch (prize.prize_showtype) {
            case 1:
                holder.bindOnClick(holder.prizeTipView);
                holder.prizeTipView.setVisibility(View.VISIBLE);
                holder.prizeNameTxt.setText(prize.prize_name);
                ImageLoader.with(context).load(prize.prize_icon).into(holder.prizeIcon);
                String statusTxt = TextFormatUtils.convertToHtml(prize.prize_status);
                holder.prizeStatusTxt.setText(Html.fromHtml(statusTxt));
                break;
            case 2:
                holder.bindOnClick(holder.prizeAwardTxt);
                holder.prizeAwardTxt.setVisibility(View.VISIBLE);
                holder.prizeAwardTxt.setText(prize.prize_tips);
                break;
        }
    }
    
    static class UploadViewHolder extends BaseViewHolder {
        // 视频的信息区域
        @BindView(R.id.item_layout)
        LinearLayout rootView;
        // 上报图
        @BindView(R.id.my_report_img)
        ImageView reportImg;
        // 视频指定播放时间
        @BindView(R.id.my_report_length_time)
        TextView reportLengthTimeTxt;
        // 视频标题
        @BindView(R.id.my_report_title)
        EmojiTextView reportTitleTxt;
        // 上报视频信息
        @BindView(R.id.my_report_info)
        TextView reportInfoTxt;
        @BindView(R.id.my_report_comment)
        TextView commentCount;// 用户评论数目
        @BindView(R.id.my_report_baobaobi)
        TextView baobaobiCount;// 用户的报报币
        @BindView(R.id.my_report_praise)
        TextView praiseCount;// 用户点赞数目
        // 上报视频的视频状态
        @BindView(R.id.yf_my_report_status)
        TextView statusTxt;
        // 上报进度
        @BindView(R.id.my_report_upload_process)
        TextView reportUploadProTxt;
        // 上报进度背景
        @BindView(R.id.my_report_upload_process_bg)
        ImageView reportUploadProBg;
        @BindView(R.id.my_report_anonymity)
        TextView anonymityTxt;//匿名图标
        @BindView(R.id.my_report_destroy)
        TextView destroyTxt;// 自动销毁图标
        @BindView(R.id.yf_report_reseaon)
        TextView reportReseaon;// 理由

        // 奖品布局
        @BindView(R.id.prize_tip_view)
        LinearLayout prizeTipView;
        @BindView(R.id.prize_award_txt)
        TextView prizeAwardTxt;
        @BindView(R.id.prize_name_txt)
        TextView prizeNameTxt;
        @BindView(R.id.prize_icon)
        ImageView prizeIcon;
        @BindView(R.id.prize_status_txt)
        TextView prizeStatusTxt;

        public UploadViewHolder(View itemView) {
            super(itemView);
            // Must run before the bind calls below, because rootView stays null until it is
            // filled.
            ButterKnife.bind(this, itemView);

            bindOnClick(rootView);
            bindOnLongClick(rootView);
        }

        /**
         * Redeclaring this protected method in this package lets the enclosing adapter call it on
         * the holder.
         */
        @Override
        protected void bindOnClick(View view) {
            super.bindOnClick(view);
        }
    }
    /**
     * 进度条的点击事件
     */
    public interface ProcessClickListener {
        public void onProcessClick(UploadBurstInfo data);
    }

    public void setProcessListener(ProcessClickListener processListener) {
        this.processListener = processListener;
    }
    
    /**
     * Called for taps on the prize panel or the award text.
     */
    public interface PrizeClickListener {
        public void onPrizeClick(UploadBurstInfo data);
    }
    
    public void setPrizeClickListener(PrizeClickListener prizeListener) {
        this.prizeListener = prizeListener;
    }

    public interface ItemClickListener {
        /**
         * Receives the clicked root layout together with the row's data.
         */
        public void onItemClick(View view, UploadBurstInfo data);
    }
    public void setItemClickListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ReasonClickListener {
        public void onReasonClick(UploadBurstInfo data);
    }

    public void setReasonClickListener(ReasonClickListener reasonListener) {
        this.reasonListener = reasonListener;
    }
    
    @Override
    protected int getItemType(int position) {
        // Every row uses the same view type.
        return 0;
    }
}
