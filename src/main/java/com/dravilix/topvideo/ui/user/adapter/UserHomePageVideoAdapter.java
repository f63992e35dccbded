/*
 * Shows a user's home-page videos as a feed of cards. Each card has a title, a play-count and age
 * line, a video area sized by aspect ratio, comment and praise counts, and an award view. convert
 * fills a card, rewrites item.pic to a sized image URL, and passes the item, the image size and
 * the shared VideoPlayerPresenter to the card's HomePageVideoWrapper. Titles with a topic get a
 * clickable, highlighted topic prefix that reports through the item click listener. Attach and
 * detach of a card are forwarded to its wrapper, and triggerItemStatistics sends a view stat for
 * an item.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.stat.ClientViewStat;
import com.dravilix.topvideo.core.user.model.UserHomePageVideo;
import com.dravilix.topvideo.ui.burst.widget.BurstAwardView;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.ui.user.view.HomePageVideoWrapper;

public class UserHomePageVideoAdapter extends BaseRecyclerViewAdapter<UserHomePageVideo> {

    private static final String TAG = "UserHomePageVideoAdapter";

    /**
     * Joins the wrapped topic and the title with one space.
     */
    private static final String DATE_FORMAT = "%s %s";

    private int width;
    private ForegroundColorSpan highlightSpan;
    private VideoPlayerPresenter player;
    /**
     * Text shown as the age when a video's post time is zero or less.
     */
    private String minuteText;

    public UserHomePageVideoAdapter(Context context) {
        super(context);
        width = DisplayUtils.getScreenWidth(context);
        minuteText = context.getString(R.string.yf_topv_minute_inside, 1);
        // One span instance is applied to every topic title this adapter builds.
        highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.yf_txt_blue));
        setStatEnabled(true);
    }

    /**
     * The presenter is handed to each card's wrapper on bind; cards bound before this is set get
     * null.
     */
    public void setPlayPresenter(VideoPlayerPresenter player) {
        this.player = player;
    }

    @Override
    protected boolean shouldCountItem(int viewtype, UserHomePageVideo target) {
        Log.d(TAG, "shouldCountItem viewType: " + viewtype + " item: " + target);
        return true;
    }

    @Override
    protected void triggerItemStatistics(int position, int viewtype, UserHomePageVideo target) {
        Log.d(TAG, "triggerItemStatistics item: " + target + " position: " + position + " viewType: " + viewtype);
        if (target != null && target instanceof UserHomePageVideo) {
            UserHomePageVideo item = (UserHomePageVideo) target;
            // Sends a view stat that names the video by md, the page as "homepage" and the page id
            // as the owner's userId.
            new ClientViewStat().setVid(item.md).setPage("homepage").setPageId(item.userId).send(context);
        }
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
        HomePageVideoViewHolder userHolder = new HomePageVideoViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_home_page_video, viewGroup, false));
        return userHolder;
    }

    @Override
    protected void convert(BaseViewHolder holder, final UserHomePageVideo item) {
        Log.d(TAG, "onBindViewHolder holder: " + holder + " data: " + item);
        if (item != null && holder != null && holder instanceof HomePageVideoViewHolder) {
            final HomePageVideoViewHolder videoHolder = (HomePageVideoViewHolder) holder;
            // Without a topic, link handling is removed, since the view may be recycled from a
            // topic row; with a topic, LinkMovementMethod lets the ClickableSpan receive taps.
            if (StringUtils.isEmpty(item.topicTitle)) {
                videoHolder.title.setEmojiText(item.title);
                videoHolder.title.setMovementMethod(null);
            } else {
                videoHolder.title.setEmojiText(getSpannableTitle(videoHolder, item));
                videoHolder.title.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // There are two info strings: one that also takes the address, and one used without it
            // when the address is empty.
            if (!StringUtils.isEmpty(item.address)) {
                videoHolder.videoInfo.setText(context.getString(R.string.yf_topv_item_info, StringUtils.formatNumber(item.playTimes, "0.#"), formatDuration(item.postTime), item.address));
            } else {
                videoHolder.videoInfo.setText(context.getString(R.string.yf_topv_item_info4, StringUtils.formatNumber(item.playTimes, "0.#"), formatDuration(item.postTime)));
            }

            int imgWidth = 0;
            int imgHeight = 0;
            // Card height defaults to the screen width, giving a square area.
            int height = width;
            // Ratios strictly between 0 and 1 give a shorter box and a 480-wide image. For
            // example, width 1080 and ratio 0.5625 give height 607 and a 480x270 image URL.
            if (item.ratio > 0 && item.ratio < 1) {
                height = (int) (item.ratio * width);
                imgWidth = 480;
                imgHeight = (int) (item.ratio * 480.0F);
                item.pic = ApiRequestHelper.getSizedImageUrl(item.pic, String.format("%dx%d", imgWidth, imgHeight));
                Log.d(TAG, "updateBurstVideo ratio: " + item.ratio + " height: " + height + " imgHeight: " + imgHeight);
            } else {
                imgWidth = 480;
                imgHeight = 480;
                item.pic = ApiRequestHelper.getSizedImageUrl(item.pic, IntentConstants.SQUARE_SIZE);
            }

            // These params assume the wrapper sits in a RelativeLayout; the height set here
            // overrides the layout file on every bind.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            videoHolder.videoWrapper.setLayoutParams(params);
            videoHolder.comment.setText(StringUtils.formatNumber(item.commentCount, "0.#"));
            videoHolder.praise.setText(StringUtils.formatNumber(item.praiseCount, "0.#"));
            // Praise is checked only when praised is 1 and clickable only when it is 0, so a
            // praised card cannot be tapped again. Any other value leaves it unchecked and not
            // clickable.
            videoHolder.praise.setChecked(item.praised == 1);
            videoHolder.praise.setClickable(item.praised == 0);
            videoHolder.videoWrapper.setHomePageVideo(item, imgWidth, imgHeight);
            videoHolder.videoWrapper.setVideoPlayPresenter(player);
            videoHolder.award.setBurstAwardModel(item.award);
        }
    }

    /**
     * Builds "topic title", where only the wrapped topic characters carry the click span and the
     * highlight colour. A tap calls itemClickListener with the widget, the video and the holder
     * when a listener is set.
     */
    private SpannableString getSpannableTitle(final HomePageVideoViewHolder holder, final UserHomePageVideo video) {
        String topic = StringUtils.wrapTopicTitle(video.topicTitle);
        String title = String.format(DATE_FORMAT, topic, video.title);
        SpannableString str = new SpannableString(title);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d(TAG, "getSpannableTitle click: " + video);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(widget, video, holder);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the superclass drawing but removes the underline a clickable span gets by
                // default.
                ds.setUnderlineText(false);
            }
        };
        str.setSpan(span, 0, topic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(highlightSpan, 0, topic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Log.d(TAG, "onViewAttachedToWindow: " + holder.getAdapterPosition());
        if (holder instanceof HomePageVideoViewHolder) {
            ((HomePageVideoViewHolder) holder).videoWrapper.onAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.d(TAG, "onViewDetachedFromWindow: " + holder.getAdapterPosition());
        if (holder instanceof HomePageVideoViewHolder) {
            ((HomePageVideoViewHolder) holder).videoWrapper.onDetached();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    protected int getItemType(int position) {
        return 0;
    }

    /**
     * Takes seconds and formats the relative time from milliseconds; zero or less shows minuteText
     * instead.
     */
    private String formatDuration(long duration) {
        String format = "";
        if (duration > 0) {
            format = StringUtils.formatRelativeTime(context, duration * 1000);
        } else {
            format = minuteText;
        }
        return format;
    }

    /**
     * Share, comment and praise are bound as click targets, and the wrapper is exposed through
     * getVideoWrapper.
     */
    public class HomePageVideoViewHolder extends BaseViewHolder {

        EmojiTextView title;
        TextView videoInfo;
        View share;
        TextView comment;
        CheckBox praise;
        HomePageVideoWrapper videoWrapper;
        BurstAwardView award;

        public HomePageVideoViewHolder(View itemView) {
            super(itemView);
            title = (EmojiTextView) findView(R.id.title);
            videoInfo = (TextView) findView(R.id.video_info);
            share = findView(R.id.share);
            comment = (TextView) findView(R.id.comment);
            praise = (CheckBox) findView(R.id.praise);
            videoWrapper = (HomePageVideoWrapper) findView(R.id.yf_top_videoview);
            award = (BurstAwardView) findView(R.id.award);
            bindOnClick(share);
            bindOnClick(comment);
            bindOnClick(praise);
        }

        public HomePageVideoWrapper getVideoWrapper() {
            return videoWrapper;
        }
    }

}
