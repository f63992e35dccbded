/*
 * Binds ranked TopVideoItem entries into list rows with a title, source and play-count line, rank
 * number, duration, thumbnail, description and an optional download button. The base list adapter
 * inflates rows through createViewHolder and fills them through bindViewHolder with the item and
 * its position. Every row's preview area is forced to a shared 16:9 height that is computed once
 * from the screen width. Taps on the share, download, play and info views go through the base
 * class's bindOnClick.
 */
package com.dravilix.topvideo.ui.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

public class RankBoardAdapter extends BaseListViewAdapter<TopVideoItem> {

    private static final String TAG = "RankBoarAdapter";
    private int itemHeight;

    public RankBoardAdapter(Context context) {
        super(context);
        // The screen width minus 20dp, times 9/16; for example, a 1080px screen at density 3 gives
        // (1080 - 60) × 0.5625 = 573.75, which truncates to 573px.
        itemHeight = (int) ((DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(this.context, 20.0F)) * 0.5625F);
    }

    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Setting layout params only when the height differs avoids a needless re-layout on every
        // bind.
        if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    @Override
    protected void bindViewHolder(ListViewHolder holder, TopVideoItem item, int position) {
        if (item == null) {
            return;
        }
        RankBoardViewHolder viewHolder = (RankBoardViewHolder) holder;
        viewHolder.titleView.setEmojiText(item.title);
        String infoStr = context.getString(R.string.yf_topv_item_info9, item.ly, StringUtils.formatNumber(item.playtimes, "0.#"));
        viewHolder.infoView.setText(infoStr);
        setViewHeight(viewHolder.previewLayout, itemHeight);
        // The position is zero-based, so position 0 shows "01", position 8 shows "09" and position
        // 99 shows "100".
        viewHolder.rankNumView.setText(String.format("%02d", position + 1));
        // The duration is in seconds; for example, 90.5 becomes 90500 ms before formatting.
        viewHolder.durationView.setText(StringUtils.formatDuration((long) (item.duration * 1000)));
        // The sized URL is written back onto the item, so later reads of item.pic see the sized
        // form.
        item.pic = ApiRequestHelper.getSizedImageUrl(item.pic, IntentConstants.THUMB_SIZE_LARGE);
        ImageLoader.with(context)
                .load(item.pic)
                .into(viewHolder.imageView);
        viewHolder.contentView.setText(item.desc);
        // downloadable and not yet downloaded
        boolean showDownload = item.download == 1 || item.download == -1;
        // The button is hidden when the download task service already holds a task for this item's
        // url.
        if (showDownload && TaskServiceProxy.getInstance(context)
                .containsRefUrl(item.url)) {
            showDownload = false;
        }
        viewHolder.downloadButton.setVisibility(showDownload ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ListViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.yf_item_rank_board, null);
        return new RankBoardViewHolder(convertView);
    }

    public class RankBoardViewHolder extends ListViewHolder {

        EmojiTextView titleView;
        TextView infoView;
        ImageView shareButton;
        ImageView downloadButton;
        EmojiTextView contentView;
        View playImageView;
        FrameLayout previewLayout;
        TextView rankNumView;
        ImageView imageView;
        TextView durationView;

        public RankBoardViewHolder(View itemView) {
            super(itemView);
            titleView = (EmojiTextView) findView(R.id.title);
            infoView = (TextView) findView(R.id.info);
            shareButton = (ImageView) findView(R.id.share);
            downloadButton = (ImageView) findView(R.id.download);
            contentView = (EmojiTextView) findView(R.id.content);
            playImageView = findView(R.id.play_image);
            previewLayout = (FrameLayout) findView(R.id.preview_layout);
            rankNumView = (TextView) findView(R.id.rank_num);
            imageView = (ImageView) findView(R.id.image);
            durationView = (TextView) findView(R.id.duration);

            // Only these four views report clicks; the title, description and thumbnail are not
            // bound.
            bindOnClick(shareButton);
            bindOnClick(downloadButton);
            bindOnClick(playImageView);
            bindOnClick(infoView);
        }
    }
}
