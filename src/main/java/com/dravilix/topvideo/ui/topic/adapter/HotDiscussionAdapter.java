/*
 * Binds topic messages into list rows showing the author, a time and floor line, the emoji text,
 * and praise and reply counts, and reacts to taps on those rows. The caller sets type, source and
 * subjectId before rows can be tapped, because every tap on a bound row first records a stat event
 * built from them. Avatar and name taps open the user home page, reply taps go to the registered
 * TopicMessageClickListener, and praise taps call UserPraiseController.praise and then update the
 * row's message and button in place. Each holder keeps the message it was last bound to, so reused
 * rows act on their current data.
 */
package com.dravilix.topvideo.ui.topic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.DisplayImageOptions;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.user.UserPraiseController;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.core.user.utils.CommonUtils;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;

public class HotDiscussionAdapter extends BaseListViewAdapter<TopicMessage> {
    public static final String TAG = "HotDiscussionAdapter";

    /**
     * type and source are read through their getters when the stat event is built in the holder's
     * onClick.
     */
    private String type;
    private String source;
    private String referrer;
    private String sourceTag;

    /**
     * Passed into every stat event, and used as the praise pid when a message has no pid of its
     * own.
     */
    private int subjectId;

    private TopicMessageClickListener replyListener;

    /**
     * Built once per adapter and shared by all rows: the same drawable serves as placeholder and
     * error image, and avatars are cropped to a circle.
     */
    private DisplayImageOptions avatarOptions;

    public HotDiscussionAdapter(Context context) {
        super(context);
        avatarOptions = new DisplayImageOptions.Builder().placeholder(R.drawable.yf_ic_burst_author)
                .error(R.drawable.yf_ic_burst_author)
                .transform(new CircleCropTransformation(context)).build();
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setReplyListener(TopicMessageClickListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    protected void bindViewHolder(ListViewHolder holder, TopicMessage topicMessage, int pos) {
        HotDiscussionViewHolder viewHolder = (HotDiscussionViewHolder) holder;
        viewHolder.message = topicMessage;
        viewHolder.usernameView.setText(topicMessage.nick);
        // The name is blue only when user_id is non-empty and parses to a non-zero long, so "" and
        // "0" both give gray. user_id must be empty or numeric, because Long.valueOf throws
        // NumberFormatException on other text.
        int color = context.getResources().getColor(
                (!StringUtils.isEmpty(topicMessage.user_id) && (Long.valueOf(topicMessage.user_id) != 0)) ?
                        R.color.yf_comment_blue_user_name : R.color.yf_txt_gray);
        viewHolder.usernameView.setTextColor(color);
        viewHolder.infoView.setText(buildMeta(context, topicMessage));
        ImageLoader.with(context).load(topicMessage.avator, avatarOptions).into((viewHolder.avatarView));
        viewHolder.contentView.setEmojiText(topicMessage.msg);
        // Counts above 99 show the fixed 99-plus string, and zero shows no text: zan 150 gives the
        // 99-plus resource, 7 gives "7", and 0 gives "".
        if (topicMessage.zan > 99) {
            viewHolder.praiseButton.setText(R.string.yf_comment_reply_99plus);
        } else {
            viewHolder.praiseButton.setText(topicMessage.zan > 0 ? String
                    .valueOf(topicMessage.zan) : "");
        }
        // A praised row is both checked and disabled, so its button cannot be toggled back or
        // praised twice.
        viewHolder.praiseButton.setEnabled(!topicMessage.isPraised());
        viewHolder.praiseButton.setChecked(topicMessage.isPraised());

        // reply layouts stay hidden
        viewHolder.videoReplyLayout.setVisibility(View.GONE);
        viewHolder.replyLayout.setVisibility(View.GONE);

        // The avatar's overlay drawable follows isPGCUser, and it is reset on every bind so a
        // reused row does not keep the previous author's overlay.
        viewHolder.avatarView.setOverDrawableVisible(topicMessage.isPGCUser());

        // The reply count uses the same cap as the praise count, for example 120 replies show the
        // 99-plus string.
        if (topicMessage.reply_count > 99) {
            viewHolder.replyButton.setText(R.string.yf_comment_reply_99plus);
        } else {
            viewHolder.replyButton.setText(topicMessage.reply_count > 0 ? String.valueOf(topicMessage.reply_count)
                    : "");
        }
    }

    /**
     * Uses show_create_time whenever it is 0 or more, and falls back to create_time only when it
     * is negative. A show_create_time of 0 is therefore chosen and then fails the time > 0 test,
     * leaving no time label. Seconds are multiplied by 1000 for the relative-time helper. The " ·
     * " separator is added only when both parts exist. For example, floor 3 with a valid time
     * gives "<relative time> · <floor string for 3>", floor 0 gives just the time, and no time
     * with no floor gives "".
     */
    private static String buildMeta(Context context, TopicMessage msg) {
        String timeLable = "";
        long time = msg.show_create_time >= 0 ? msg.show_create_time : msg.create_time;
        if (time > 0) {
            timeLable = CommonUtils.getRelativeTime(context, time * 1000L, true);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(timeLable);
        if (!TextUtils.isEmpty(sb.toString()) && msg.floor > 0) {
            sb.append(" · ");
        }
        String floorText = msg.floor > 0 ?
                context.getString(R.string.yf_topic_msg_floor, msg.floor) : "";
        sb.append(floorText);
        return sb.toString();
    }

    @Override
    protected ListViewHolder createViewHolder(ViewGroup parent, int pos) {
        // Inflating with a null root means the parent list does not apply the item root's XML
        // layout params at this point.
        View layout = LayoutInflater.from(context).inflate(R.layout.yf_item_topic_hot_discussion, null);
        return new HotDiscussionViewHolder(layout);
    }

    /**
     * The holder caches the row's views and is the click listener for all five tappable views. The
     * listeners are registered once in the constructor, and reuse still works because
     * bindViewHolder refreshes the message field before any tap.
     */
    private class HotDiscussionViewHolder extends ListViewHolder implements View.OnClickListener {

        EmojiTextView contentView;
        View rootLayout;
        CheckBox praiseButton;

        View replyLayout;
        EmojiTextView replyContent;
        TextView replyUsername;
        View replyDeletedView;

        View videoReplyLayout;
        ImageView coverImage;
        TextView titleView;
        ImageView videoEnableIcon;
        TextView titleTipView;

        TextView replyButton;

        OverImageView avatarView;
        TextView usernameView;
        TextView infoView;

        TextView infoText;

        /**
         * This stays null until the first bind, and onClick ignores taps while it is null.
         */
        TopicMessage message;

        public HotDiscussionViewHolder(View v) {
            super(v);
            contentView = (EmojiTextView) v.findViewById(R.id.yf_topic_msg_content);
            rootLayout = v.findViewById(R.id.yf_topic_msg_root_layout);
            praiseButton = (CheckBox) v.findViewById(R.id.yf_topic_msg_praise_btn);
            //reply layout
            replyLayout = v.findViewById(R.id.yf_topic_msg_reply_layout);
            replyDeletedView = v.findViewById(R.id.yf_topic_msg_reply_deleted);
            replyContent = (EmojiTextView) v.findViewById(R.id.yf_topic_msg_reply_content);
            replyUsername = (TextView) v.findViewById(R.id.yf_topic_msg_reply_username);

            //video layout
            videoReplyLayout = ViewUtils.findView(v, R.id.yf_topic_video_reply_layout);
            infoText = (TextView) ViewUtils.findView(v, R.id.yf_topic_info_txt);
            coverImage = (ImageView) ViewUtils.findView(v, R.id.image);
            videoEnableIcon = (ImageView) ViewUtils.findView(v, R.id.video_enable);
            titleView = (TextView) ViewUtils.findView(v, R.id.title);
            titleTipView = (TextView) ViewUtils.findView(v, R.id.title_tip);

            //header
            replyButton = (TextView) ViewUtils.findView(v, R.id.yf_topic_msg_reply_btn);
            avatarView = (OverImageView) v.findViewById(R.id.yf_topic_msg_avatar);
            usernameView = (TextView) v.findViewById(R.id.yf_topic_msg_username);
            infoView = (TextView) v.findViewById(R.id.yf_topic_msg_info);

            // The root layout gets a listener but has no case in onClick's switch, so tapping it
            // only records the stat event.
            avatarView.setOnClickListener(this);
            usernameView.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
            praiseButton.setOnClickListener(this);
            replyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (message != null) {
                Log.d(TAG, "onClick topicMessage=" + message.msg);
                // The stat event is fired for every tap, before the switch, and always with action
                // value 2 and the message _id as text.
                StatEventFactory.triggerTopicModuleOptEvent(context,
                        subjectId,
                        getType(),
                        getSource(),
                        2,
                        String.valueOf(message._id));
                switch (v.getId()) {
                    case R.id.yf_topic_msg_avatar:
                    case R.id.yf_topic_msg_username: {
                        openUserProfile(message);
                        break;
                    }
                    case R.id.yf_topic_msg_reply_btn: {
                        if (replyListener != null) {
                            replyListener.onReplyClick(v, message);
                        }
                        break;
                    }
                    case R.id.yf_topic_msg_praise_btn: {
                        // A CheckBox toggles itself before its click listener runs, so each branch
                        // here sets the checked state explicitly. For a destroyed message the
                        // state is restored from zanbyme.
                        if (message.isDestroyed()) {
                            praiseButton.setChecked(message.zanbyme == 1);
                        } else if (message.zanbyme == 0) {
                            // If the message has no pid, the subject id stands in for it: for
                            // example, subjectId 42 gives pid "42".
                            String pid = TextUtils.isEmpty(message.pid) ? String.valueOf(subjectId) : message.pid;
                            // On success the local count is incremented and the button is locked
                            // by turning off both clickable and enabled. On rejection the button
                            // is unchecked to undo its own toggle.
                            boolean accepted = UserPraiseController.praise(context, message._id, pid, message.uid, message.user_id);
                            if (accepted) {
                                message.zanbyme = accepted ? 1 : 0;
                                message.zan++;

                                praiseButton.setChecked(true);
                                praiseButton.setClickable(false);
                                // This repeats the bind-time cap, so the label matches what a
                                // later bind would show: zan going from 99 to 100 switches to the
                                // 99-plus string.
                                if (message.zan > 99) {
                                    praiseButton.setText(R.string.yf_comment_reply_99plus);
                                } else {
                                    praiseButton.setText(message.zan > 0 ?
                                            String.valueOf(message.zan) : "");
                                }
                                praiseButton.setEnabled(false);
                            } else {
                                praiseButton.setChecked(false);
                            }
                        } else {
                            // The message is already praised by this user, so the toggle the tap
                            // caused is reversed by re-checking the button.
                            praiseButton.setChecked(true);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing when user_id is empty, and otherwise copies the id, nick and avatar URL into a
     * new UserInfoData for the profile screen.
     */
    private void openUserProfile(TopicMessage msg) {
        if (!StringUtils.isEmpty(msg.user_id)) {
            UserInfoData data = new UserInfoData();
            data.userId = msg.user_id;
            data.nick = msg.nick;
            data.avatar = msg.avator;
            startUserHome(data);
        }
    }

    /**
     * The data travels under the "extra_user_info_data" key, and the activity is started from the
     * adapter's own context.
     */
    private void startUserHome(UserInfoData data) {
        Intent intent = new Intent(context, UserHomePageActivity.class);
        intent.putExtra("extra_user_info_data", data);
        context.startActivity(intent);
    }

    /**
     * Only taps on the reply button reach this listener, along with the tapped view and the row's
     * message.
     */
    public interface TopicMessageClickListener {
        public void onReplyClick(View view, TopicMessage topicMessage);
    }
}
