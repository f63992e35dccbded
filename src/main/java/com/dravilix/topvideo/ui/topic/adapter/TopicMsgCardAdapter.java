/*
 * Shows a topic's messages as a RecyclerView list of text and video cards, with an optional
 * header, footer and empty view and a fixed placeholder row at position 1. getItemCount,
 * getItemViewType and getMessageAt share one position layout: the header at 0, the placeholder at
 * 1, then messages, then the footer. onCreateViewHolder builds a holder per row type, and
 * onBindViewHolder fills it from the TopicMessage at that position. Clicks inside each card go to
 * TextMsgListener or VideoMsgListener along with the bound message. Binding the last row calls
 * OnLoadMoreListener. The optional views and the message list must be set before the list is laid
 * out, because they decide every position.
 */
package com.dravilix.topvideo.ui.topic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.base.widget.stat.BaseStatRecyclerViewAdapter;
import com.dravilix.base.image.DisplayImageOptions;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.image.transform.SafeBlurTransformation;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.stat.ClientViewStat;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.core.user.utils.CommonUtils;
import com.dravilix.topvideo.ui.burst.widget.BurstAwardView;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.ui.topic.widget.TopicVideoViewWrapper;

import io.github.telbevel.theme.ThemeManager;
import io.github.telbevel.theme.widget.TextViewThemeHandler;

import java.util.List;

/**
 * Adapter for topic message cards.
 */
public class TopicMsgCardAdapter extends BaseStatRecyclerViewAdapter<TopicMessage> {
    private static final String TAG = "TopicMsgCardAdapter";

    /**
     * Row-type ids returned by getItemViewType and switched on in onCreateViewHolder. Each value
     * must stay distinct.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_TEXT = 3;
    private static final int TYPE_EMPTY = 4;
    private static final int TYPE_PLACEHOLDER = 5;

    /**
     * messages is held by reference as passed to setMessages, so changes the caller makes to that
     * list show up at the next bind.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<TopicMessage> messages;
    /**
     * Card width in pixels: screen width minus 20dp. bindVideoMsg uses it as the video height for
     * square videos and as the base for ratio-scaled heights.
     */
    private int itemWidth = 0;

    /**
     * Each optional view is one shared instance wrapped by one holder. Setting or clearing one
     * shifts the positions of the rows around it.
     */
    private View headerView;
    private View footerView;
    private View emptyView;

    /**
     * topicId and topicTitle are pushed into each video view at bind time, and topicId is also the
     * page id for view statistics.
     */
    private int topicId;
    private String topicTitle;
    /**
     * Only handed to video views when their holders are created, so it must be set before the
     * first video row is created.
     */
    private VideoPlayerPresenter videoPlayPresenter;

    /**
     * Avatar images are cropped to a circle, with the default user logo as placeholder and error
     * image.
     */
    private DisplayImageOptions avatarOptions;
    /**
     * Blurred cover options, used only for the image of a deleted video reply.
     */
    private DisplayImageOptions coverOptions;

    private OnLoadMoreListener loadMoreListener;
    private TextMsgListener textMsgListener;
    private VideoMsgListener videoMsgListener;

    /**
     * Example of itemWidth: a 1080px screen at density 3 gives 1080 - dipToPx(20) = 1080 - 60 =
     * 1020.
     */
    public TopicMsgCardAdapter(Context context) {
        setHasStableIds(true);
        this.context = context;
        itemWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 20.0f);
        inflater = LayoutInflater.from(context);
        avatarOptions = new DisplayImageOptions.Builder()
                .placeholder(R.drawable.yf_ic_user_logo_default)
                .error(R.drawable.yf_ic_user_logo_default)
                .transform(new CircleCropTransformation(context))
                .build();
        coverOptions = new DisplayImageOptions.Builder()
                .placeholder(R.drawable.yf_bg_video_default)
                .error(R.drawable.yf_bg_video_default)
                .transform(new SafeBlurTransformation(context, 0.8f, 125))
                .build();
    }

    /**
     * Only stores the list and does not notify the RecyclerView, so the caller must trigger a
     * refresh after changing it.
     */
    public void setMessages(List<TopicMessage> messages) {
        this.messages = messages;
    }

    public void setVideoPlayPresenter(VideoPlayerPresenter videoPlayPresenter) {
        this.videoPlayPresenter = videoPlayPresenter;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    /**
     * Header, footer and empty views take effect only after the adapter is refreshed, since they
     * change getItemCount and every position mapping.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setTextMsgListener(TextMsgListener textMsgListener) {
        this.textMsgListener = textMsgListener;
    }

    public void setVideoMsgListener(VideoMsgListener videoMsgListener) {
        this.videoMsgListener = videoMsgListener;
    }

    /**
     * Matches on taskId and copies only the upload fields (vd, progress, status, url, path) into
     * the listed message. The passed message's taskId must be non-null or equals throws. Returns
     * -1 for a null list or no match. Otherwise it returns i + 2 with a header. Without one it
     * returns 0 for the first message and i + 1 for the rest, matching getMessageAt.
     */
    public int updateMessage(final TopicMessage message) {
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                TopicMessage target = messages.get(i);
                // Stops at the first match, so a later message with the same taskId is left
                // unchanged.
                if (message.taskId.equals(target.taskId)) {
                    Log.d(TAG, "updateTopicMsgItem->taskId=" + message.taskId + "->vd=" + message.vd + "->status=" + message.uploadStatus + "->progress=" + message.uploadProgress);
                    target.vd = message.vd;
                    target.uploadProgress = message.uploadProgress;
                    target.uploadStatus = message.uploadStatus;
                    // The url comes from getRefUrl() on the incoming message rather than from a
                    // plain field copy.
                    target.url = message.getRefUrl();
                    target.path = message.path;
                    return headerView == null ? (i == 0 ? 0 : i + 1) : i + 2;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Maps a message id to its adapter position the same way as updateMessage. With a header,
     * index 3 becomes position 5. Without one, it becomes 4. Returns the first match, or -1.
     */
    public int getPositionById(final int id) {
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                TopicMessage target = messages.get(i);
                if (id == target.id) {
                    return headerView == null ? (i == 0 ? 0 : i + 1) : i + 2;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No default branch, so a view type not listed here returns a null holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                // The same header View instance is wrapped, so only one header holder can be shown
                // at a time.
                holder = new HeaderViewHolder(headerView);
                break;
            case TYPE_FOOTER:
                holder = new FooterViewHolder(footerView);
                break;
            case TYPE_VIDEO: {
                // Inflated against the parent for correct layout params, but not attached, as
                // RecyclerView adds the view itself.
                VideoMsgViewHolder videoHolder = new VideoMsgViewHolder(inflater.inflate(R.layout.yf_item_topic_video_msg, parent, false));
                holder = videoHolder;
                videoHolder.videoView.setVideoPlayPresenter(videoPlayPresenter);
                break;
            }
            case TYPE_TEXT:
                holder = new TextMsgViewHolder(inflater.inflate(R.layout.yf_item_topic_txt_msg, parent, false));
                break;
            case TYPE_EMPTY:
                holder = new EmptyViewHolder(emptyView);
                break;
            case TYPE_PLACEHOLDER:
                // An empty 41dp-high view that keeps position 1 taken, so the other positions keep
                // their offsets.
                View placeholderView = new View(context);
                placeholderView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 41.0f)
                ));
                holder = new PlaceHolderViewHolder(placeholderView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base adapter's bind runs first, before any of the early returns below.
        super.onBindViewHolder(holder, position);
        int viewType = getItemViewType(position);

        // Counts only the optional rows that are set, whether or not the empty view is actually
        // shown.
        int headerSize = 0;
        if (headerView != null) {
            headerSize += 1;
        }
        if (emptyView != null) {
            headerSize += 1;
        }
        if (footerView != null) {
            headerSize += 1;
        }

        // headerSize counts the optional header, empty and footer rows, but not the placeholder.
        // Load-more fires when the last position is bound and at least one row is left beyond
        // those. Example: header, footer and 3 messages give a count of 6 and headerSize 2, so 6 -
        // 2 = 4 > 0 and the call fires when position 5 binds. With header, empty view, footer and
        // no messages, 4 - 3 = 1 still fires, because the placeholder row is counted in getItemCount().
        if (loadMoreListener != null && getItemCount() - headerSize > 0 && position == getItemCount() - 1) {
            loadMoreListener.onReachEnd();
        }
        // The load-more check above runs first, so binding a footer in the last position still
        // triggers it.
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER || viewType == TYPE_EMPTY || viewType == TYPE_PLACEHOLDER) {
            return;
        }
        // Null when the position maps past the end of the list, for example when no list has been
        // set.
        TopicMessage topicMessage = getMessageAt(position);
        if (topicMessage == null) {
            return;
        }
        // Dispatches on the holder's class, which onCreateViewHolder chose from the same view
        // type.
        if (holder instanceof TextMsgViewHolder) {
            bindTextMsg((TextMsgViewHolder)holder, topicMessage);
        } else if (holder instanceof VideoMsgViewHolder) {
            bindVideoMsg((VideoMsgViewHolder)holder, topicMessage);
        }
    }

    /**
     * Stores the message on the holder so that the click handlers can pass it to the listeners.
     * The name colour depends on whether user_id is empty, and the avatar overlay is shown for PGC
     * users.
     */
    private void bindCommonViews(TopicMsgViewHolder holder, TopicMessage topicMessage) {
        holder.message = topicMessage;
        holder.usernameView.setText(topicMessage.nick);
        ((TextViewThemeHandler) ThemeManager.getViewTheme(holder.usernameView)).setTextColor(holder.usernameView,
                StringUtils.isEmpty(topicMessage.user_id) ? R.attr.text_color_01 : R.attr.text_color_06);
        holder.infoView.setText(buildInfoText(context, holder, topicMessage));
        ImageLoader.with(context).load(topicMessage.avator, avatarOptions).into(holder.avatarView);
        holder.avatarView.setOverDrawableVisible(topicMessage.isPGCUser());
    }

    /**
     * Time is shown when show_create_time is positive. When show_create_time is negative,
     * create_time must be positive instead. The text is formatted from the chosen value,
     * seconds times 1000 for milliseconds. Parts are joined with " · " only when text already
     * precedes them. Example: a video with time "2h", 1200 plays and floor 3 gives "2h · <plays> ·
     * <floor 3>". A text message with time 0 and floor 0 gives "".
     */
    private static String buildInfoText(Context context, TopicMsgViewHolder holder, TopicMessage topicMessage) {
        // A show_create_time of 0 is chosen over create_time and then gives no time text. Example:
        // show_create_time -1 and create_time 5000 give 5000 s, or 5,000,000 ms.
        long time = topicMessage.show_create_time >= 0 ? topicMessage.show_create_time : topicMessage.create_time;
        String timeStr = time > 0 ? CommonUtils.getRelativeTime(context, time * 1000L, true) : "";

        StringBuilder infoStrBuilder = new StringBuilder();
        infoStrBuilder.append(timeStr);

        // Only video rows show the play count. It follows a separator only if a time string was
        // added first.
        if (holder instanceof VideoMsgViewHolder) {
            if (!TextUtils.isEmpty(infoStrBuilder.toString())) {
                infoStrBuilder.append(" · ");
            }
            infoStrBuilder.append(context.getString(R.string.yf_msg_info_play_times, StringUtils.formatNumber(topicMessage.playtimes, "0.#")));
        }

        // The floor separator is added only when there is a floor to append after it. With text
        // present and floor 0, nothing more is added.
        if (!TextUtils.isEmpty(infoStrBuilder.toString()) && topicMessage.floor > 0) {
            infoStrBuilder.append(" · ");
        }

        infoStrBuilder.append(topicMessage.floor > 0 ? context.getString(R.string.yf_topic_msg_floor, topicMessage.floor) : "");
        return infoStrBuilder.toString();
    }

    /**
     * Fills a text card: body, capped praise and reply counts, and at most one kind of quoted
     * reply. The reply is shown either as a text quote or as a video quote, depending on reply.md.
     */
    private void bindTextMsg(TextMsgViewHolder holder, TopicMessage topicMessage) {
        Log.d(TAG, "bindTextMsgViewHolder msg=" + topicMessage.msg + " msg.reply:"
                + (topicMessage.reply != null ? topicMessage.reply.toString() : "null") + " reply_count:" + topicMessage.reply_count);
        bindCommonViews(holder, topicMessage);
        holder.contentView.setEmojiText(topicMessage.msg);
        // Example: zan 150 shows the yf_comment_reply_99plus string, 42 shows "42", and 0 shows an
        // empty label.
        if (topicMessage.zan > 99) {
            holder.praiseButton.setText(R.string.yf_comment_reply_99plus);
        } else {
            holder.praiseButton.setText(topicMessage.zan > 0 ? String.valueOf(topicMessage.zan) : "");
        }
        // Once a message is praised, the checkbox shows checked and is disabled, so it cannot be
        // unpraised from here.
        holder.praiseButton.setEnabled(!topicMessage.isPraised());
        holder.praiseButton.setChecked(topicMessage.isPraised());

        if (topicMessage.reply_count > 99) {
            holder.replyButton.setText(R.string.yf_comment_reply_99plus);
        } else {
            holder.replyButton.setText(topicMessage.reply_count > 0 ? String.valueOf(topicMessage.reply_count) : "");
        }

        // A reply with an empty md is shown as a text quote. The video quote block below handles a
        // non-empty md. Each block hides its layout in the other case, so a recycled holder never
        // shows both.
        if (topicMessage.reply != null && TextUtils.isEmpty(topicMessage.reply.md)) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyUsernameView.setText(String.format(context.getString(R.string.yf_topic_msg_reply_user),
                    topicMessage.reply.user_name, topicMessage.reply.to_floor));
            // For a deleted reply, only the deleted notice is shown in place of the quoted
            // content.
            if (topicMessage.reply.isDeleted()) {
                holder.replyDeletedView.setVisibility(View.VISIBLE);
                holder.replyContentView.setVisibility(View.GONE);
            } else {
                holder.replyContentView.setVisibility(View.VISIBLE);
                holder.replyContentView.setEmojiText(topicMessage.reply.content);
                holder.replyDeletedView.setVisibility(View.GONE);
            }
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        if (topicMessage.reply != null && !TextUtils.isEmpty(topicMessage.reply.md)) {
            holder.videoReplyLayout.setVisibility(View.VISIBLE);
            holder.videoReplyInfoView.setText(String.format(context.getString(R.string.yf_topic_msg_reply_user),
                    topicMessage.reply.user_name, topicMessage.reply.to_floor));
            holder.videoReplyTitle.setText(topicMessage.reply.content);
            // A deleted video reply shows the title tip and icon, hides the title and info, and
            // loads its image with the blurred cover options. Otherwise the image loads with
            // default options.
            if (topicMessage.reply.isDeleted()) {
                holder.videoReplyTitleTip.setVisibility(View.VISIBLE);
                holder.videoEnableIcon.setVisibility(View.VISIBLE);
                holder.videoReplyTitle.setVisibility(View.GONE);
                holder.videoReplyInfoView.setVisibility(View.GONE);
                ImageLoader.with(context).load(topicMessage.reply.img, coverOptions).into(holder.videoReplyImage);
            } else {
                holder.videoReplyTitleTip.setVisibility(View.GONE);
                holder.videoEnableIcon.setVisibility(View.GONE);
                holder.videoReplyTitle.setVisibility(View.VISIBLE);
                holder.videoReplyInfoView.setVisibility(View.VISIBLE);
                ImageLoader.with(context).load(topicMessage.reply.img).into(holder.videoReplyImage);
            }
        } else {
            holder.videoReplyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the video from the message ratio and rewrites topicMessage.img to a sized image URL on
     * each bind. It then fills the title, counts and award.
     */
    private void bindVideoMsg(VideoMsgViewHolder holder, TopicMessage topicMessage) {
        bindCommonViews(holder, topicMessage);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.videoView.getLayoutParams();
        int height = itemWidth;
        int width;
        // Only ratios strictly between 0 and 1 are scaled. Example: itemWidth 1020 and ratio
        // 0.5625 give height (int) 573.75 = 573, width (int) 270.0 = 270, and the size "480x270".
        // Any other ratio, including 0 or 1, gives a square: height itemWidth and width 480.
        if (topicMessage.ratio > 0 && topicMessage.ratio < 1) {
            height = (int) (topicMessage.ratio * itemWidth);
            width = (int) (topicMessage.ratio * 480);
            topicMessage.img = ApiRequestHelper.getSizedImageUrl(topicMessage.getPicUrl(), String.format("%dx%d", 480, width));
            Log.d(TAG, "updateBurstVideo ratio: " + topicMessage.ratio + " height: " + height + " imgHeight: " + width);

        } else{
            topicMessage.img = ApiRequestHelper.getSizedImageUrl(topicMessage.getPicUrl(), IntentConstants.SQUARE_SIZE);
            width =  480;
        }

        // The height is changed in place on the video view's existing RelativeLayout params.
        layoutParams.height = height;

        holder.titleView.setText(topicMessage.getTitle());
        holder.videoView.setTopicId(topicId);
        holder.videoView.setTopicTitle(topicTitle);
        // The video view gets a fixed 480 and the width computed above, matching the size used for
        // the image URL.
        holder.videoView.setData(topicMessage, 480, width);

        // The option bar is shown only when the upload has finished or there was no upload.
        if (topicMessage.uploadStatus == State.UploadState.FINISH.getValue()
                || topicMessage.uploadStatus == State.UploadState.NONE.getValue()) {
            holder.optionLayout.setVisibility(View.VISIBLE);
        }

        holder.praiseButton.setText(StringUtils.formatNumber(topicMessage.zan, "0.#"));
        // zanbyme == 1 means already praised: checked and disabled, as on text cards.
        holder.praiseButton.setChecked(topicMessage.zanbyme == 1);
        holder.praiseButton.setEnabled(topicMessage.zanbyme == 1 ? false : true);
        holder.praiseButton.setOnClickListener(holder);
        holder.commentCountView.setText(StringUtils.formatNumber(topicMessage.cq, "0.#"));
        holder.awardView.setBurstAwardModel(topicMessage.burstAward);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Log.d(TAG, "onViewAttachedToWindow: " + holder.getAdapterPosition());
        // Attach and detach are forwarded only to video views, so that they can react to entering
        // and leaving the screen.
        if (holder instanceof VideoMsgViewHolder)
            ((VideoMsgViewHolder)holder).videoView.onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.d(TAG, "onViewDetachedFromWindow: " + holder.getAdapterPosition());
        if (holder instanceof VideoMsgViewHolder)
            ((VideoMsgViewHolder)holder).videoView.onDetached();
    }

    /**
     * This hook and the ones below only log and defer to RecyclerView's default behaviour.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled: " + holder.getAdapterPosition());
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        Log.d(TAG, "onFailedToRecycleView: " + holder.getAdapterPosition());
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Log.d(TAG, "onAttachedToRecyclerView: ");
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Log.d(TAG, "onDetachedFromRecyclerView: ");
    }

    @Override
    protected void triggerItemStatistics(int position, int viewType, TopicMessage data) {
        Log.d(TAG, "triggerItemStatistics position=" + position + " viewType=" + viewType);
        new ClientViewStat()
                .setVid(data.md)
                .setPage("topic")
                .setPageId(String.valueOf(topicId))
                .send(context);
    }

    @Override
    protected boolean shouldCountItem(int position, TopicMessage data) {
        Log.d(TAG, "shouldCountItem");
        // Only position 2 with a real message id counts. With a header, that is the first message.
        return position == 2 && data != null && data.id > 0;
    }

    @Override
    protected TopicMessage getDataItem(int position) {
        Log.d(TAG, "getDataItem position=" + position);
        // With a header, positions 0 and 1 are the header and the placeholder, so they have no
        // data item.
        if (headerView != null && position < 2) {
            return null;
        } else {
            return getMessageAt(position);
        }
    }

    /**
     * A null list counts as zero messages, which is also what lets the empty view row appear.
     */
    public int getMessageCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * One row always exists beyond the messages: the placeholder at position 1. Header and footer
     * each add one more when set, and the empty view adds one when set and there are no messages.
     * Example: 5 messages, header and footer give 5 + 1 + 1
     * + 1 = 8.
     */
    @Override
    public int getItemCount() {
        // The + 1 is the placeholder row, which is counted even when there are no messages.
        int count = getMessageCount() + 1;
        if (headerView != null) {
            count += 1;
        }
        if (emptyView != null && getMessageCount() == 0) {
            count += 1;
        }
        if (footerView != null) {
            count += 1;
        }
        return count;
    }

    /**
     * The checks run in order. Position 0 is the header only when a header exists. Position 2 is
     * the empty row only when an empty view is set and there are no messages. Position 1 is always
     * the placeholder, unless it was already taken as the header. The last position is the footer
     * when a footer exists. Any other position is typed from its message, TXT_TYPE or VIDEO_TYPE.
     * An unknown or missing message falls back to super.getItemViewType. The TYPE_FOOTER default is kept only
     * for the footer branch.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_FOOTER;
        if (position == 0 && headerView != null) {
            viewType = TYPE_HEADER;
        } else if (position == 2 && emptyView != null && getMessageCount() == 0) {
            viewType = TYPE_EMPTY;
        } else if (position == 1) {
            viewType = TYPE_PLACEHOLDER;
        } else if (position != getItemCount() - 1 || footerView == null) {
            TopicMessage message = getMessageAt(position);
            if (message != null) {
                if (TopicMessage.TXT_TYPE.equals(message.type)) {
                    return TYPE_TEXT;
                } else if (TopicMessage.VIDEO_TYPE.equals(message.type)) {
                    return TYPE_VIDEO;
                }
            }
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    /**
     * Message indices are offset by 2 when a header is set. Without a header, position 0 is the
     * first message and positions past the placeholder are offset by 1. A position at or past the
     * list size, or a null list, yields
     * null. A negative result after the offset is passed to the list unchecked.
     */
    public TopicMessage getMessageAt(int position) {
        // With a header, the header and the placeholder take the first two positions.
        if (headerView != null) {
            // Example with a header: position 2 becomes index 0. Without a header, position 0
            // stays 0, and position 3 becomes index 2.
            position -= 2;
        } else if (position > 1) {
            position -= 1;
        }
        // Guards only the upper bound and a null list.
        return messages != null && position < messages.size() ? messages.get(position) : null;
    }

    /**
     * Plain holders for the optional rows and the placeholder. They bind nothing, because their
     * views are built outside the adapter.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class PlaceHolderViewHolder extends RecyclerView.ViewHolder {
        public PlaceHolderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Base card holder shared by text and video rows. Avatar and name clicks go to
     * videoMsgListener.onUserClick, even on text cards. The message field is whatever
     * bindCommonViews last stored.
     */
    public class TopicMsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OverImageView avatarView;
        TextView usernameView;
        TextView infoView;

        TopicMessage message;

        public TopicMsgViewHolder(View itemView) {
            super(itemView);
            avatarView = (OverImageView)itemView.findViewById(R.id.yf_topic_msg_avatar);
            usernameView = (TextView)itemView.findViewById(R.id.yf_topic_msg_username);
            infoView = (TextView)itemView.findViewById(R.id.yf_topic_msg_info);
            avatarView.setOnClickListener(this);
            usernameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "TopicMsgViewHolder onClick");
            if (videoMsgListener != null) {
                // getAdapterPosition() is RecyclerView.NO_POSITION (-1) while the holder's
                // position is pending, and it is passed on as is.
                int position = getAdapterPosition();
                switch (v.getId()) {
                    case R.id.yf_topic_msg_avatar:
                    case R.id.yf_topic_msg_username:
                        videoMsgListener.onUserClick(position, message);
                        break;
                }
            }
        }
    }

    /**
     * The text card holder. The clicks wired here go first to the base handler, then to
     * textMsgListener by view id.
     */
    private class TextMsgViewHolder extends TopicMsgViewHolder {
        View rootLayout;
        EmojiTextView contentView;

        View replyLayout;
        View replyDeletedView;
        EmojiTextView replyContentView;
        TextView replyUsernameView;

        View videoReplyLayout;
        TextView videoReplyInfoView;
        ImageView videoReplyImage;
        ImageView videoEnableIcon;
        TextView videoReplyTitle;
        TextView videoReplyTitleTip;

        CheckBox praiseButton;
        TextView replyButton;

        public TextMsgViewHolder(View itemView) {
            super(itemView);
            contentView = (EmojiTextView)itemView.findViewById(R.id.yf_topic_msg_content);
            rootLayout = itemView.findViewById(R.id.yf_topic_msg_root_layout);
            praiseButton = (CheckBox)itemView.findViewById(R.id.yf_topic_msg_praise_btn);
            replyLayout = itemView.findViewById(R.id.yf_topic_msg_reply_layout);
            replyDeletedView = itemView.findViewById(R.id.yf_topic_msg_reply_deleted);
            replyContentView = (EmojiTextView)itemView.findViewById(R.id.yf_topic_msg_reply_content);
            replyUsernameView = (TextView)itemView.findViewById(R.id.yf_topic_msg_reply_username);
            videoReplyLayout = ViewUtils.findView(itemView, R.id.yf_topic_video_reply_layout);
            videoReplyInfoView = (TextView) ViewUtils.findView(itemView, R.id.yf_topic_info_txt);
            videoReplyImage = (ImageView) ViewUtils.findView(itemView, R.id.image);
            videoEnableIcon = (ImageView) ViewUtils.findView(itemView, R.id.video_enable);
            videoReplyTitle = (TextView) ViewUtils.findView(itemView, R.id.title);
            videoReplyTitleTip = (TextView) ViewUtils.findView(itemView, R.id.title_tip);
            replyButton = (TextView) ViewUtils.findView(itemView, R.id.yf_topic_msg_reply_btn);

            replyButton.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
            praiseButton.setOnClickListener(this);
            videoReplyLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "TextMsgViewHolder onClick");
            // Runs the base handler first, so avatar and name clicks still reach the video
            // listener before the text listener switch.
            super.onClick(v);
            if (textMsgListener != null) {
                int position = getAdapterPosition();
                switch (v.getId())
                {
                    case R.id.yf_topic_msg_root_layout:
                        Log.d(TAG, "yf_topic_msg_root_layout");
                        textMsgListener.onRootClick(v, position);
                        break;
                    case R.id.yf_topic_video_reply_layout:
                        // Passes the reply image view rather than the clicked layout, along with
                        // the message.
                        textMsgListener.onReplyLayoutClick(videoReplyImage, message);
                        break;
                    case R.id.yf_topic_msg_reply_btn:
                        textMsgListener.onReplyClick(v, message);
                        break;
                    case R.id.yf_topic_msg_praise_btn:
                        Log.d(TAG, "yf_topic_msg_praise_btn");
                        textMsgListener.onPraiseClick((CheckBox) v, message);
                        break;
                }
            }
        }
    }

    /**
     * The video card holder. Its praise, comment and share clicks are routed to videoMsgListener
     * along with the adapter position.
     */
    private class VideoMsgViewHolder extends TopicMsgViewHolder {
        TopicVideoViewWrapper videoView;
        CheckBox praiseButton;
        TextView commentCountView;
        ImageButton shareButton;
        View optionLayout;
        BurstAwardView awardView;
        TextView titleView;

        public VideoMsgViewHolder(View itemView) {
            super(itemView);
            videoView = (TopicVideoViewWrapper)itemView.findViewById(R.id.yf_topic_msg_video_view);
            praiseButton = (CheckBox)itemView.findViewById(R.id.praise);
            commentCountView = (TextView)itemView.findViewById(R.id.comment);
            shareButton = (ImageButton)itemView.findViewById(R.id.share);
            optionLayout = itemView.findViewById(R.id.yf_video_option_layout);
            awardView = (BurstAwardView) ViewUtils.findView(itemView, R.id.yf_topic_msg_award);
            titleView = (TextView) itemView.findViewById(R.id.video_title);

            praiseButton.setOnClickListener(this);
            commentCountView.setOnClickListener(this);
            shareButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "VideoMsgViewHolder onClick");
            super.onClick(v);
            if (videoMsgListener != null) {
                int position = getAdapterPosition();
                switch (v.getId())
                {
                    case R.id.share:
                        videoMsgListener.onShareClick(v, position, message);
                        break;
                    case R.id.praise:
                        videoMsgListener.onPraiseClick(v, position, message);
                        break;
                    case R.id.comment:
                        // The video view itself is passed as the cover view.
                        videoMsgListener.onCommentClick(v, position, videoView, message);
                        break;
                }
            }
        }
    }

    /**
     * Called from onBindViewHolder each time the last row binds while rows beyond the optional
     * views exist, so it can fire more than once.
     */
    public interface OnLoadMoreListener {
        void onReachEnd();
    }

    /**
     * Callbacks for text cards. The root click passes the position, and the others pass the bound
     * message.
     */
    public interface TextMsgListener {
        void onRootClick(View view, int position);
        void onPraiseClick(CheckBox view, TopicMessage message);
        void onReplyLayoutClick(View view, TopicMessage message);
        void onReplyClick(View view, TopicMessage message);
    }

    /**
     * Callbacks for video cards, and also for avatar and name clicks on any card.
     */
    public interface VideoMsgListener {
        void onUserClick(int position, TopicMessage message);
        void onPraiseClick(View view, int position, TopicMessage message);
        void onCommentClick(View view, int position, View videoCoverView, TopicMessage message);
        void onShareClick(View view, int position, TopicMessage message);
    }
}
