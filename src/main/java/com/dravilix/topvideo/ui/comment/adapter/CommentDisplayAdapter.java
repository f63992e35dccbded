/*
 * Fills ListView rows from a list of Comment objects. getView inflates a row once, keeps a
 * CommentViewHolder in the view's tag and rebinds it on reuse. Each bind fills the avatar, the
 * name and its theme colour, the relative post time, capped praise and reply counts, and an
 * optional quoted reply. The holder records the comment it shows, so its click handler can pass
 * that comment to the OnCommentActionListener. Rows are reused, so every bind sets every text and
 * visibility again.
 */
package com.dravilix.topvideo.ui.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.image.DisplayImageOptions;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

import io.github.telbevel.theme.ThemeManager;
import io.github.telbevel.theme.widget.TextViewThemeHandler;

import java.util.List;

public class CommentDisplayAdapter extends BaseAdapter {
    private static final String TAG = "CommentDisplayAdapter";

    private Context context;
    private List<Comment> comments;
    private OnCommentActionListener listener;
    private DisplayImageOptions imageOptions;

    private String minuteText;

    public CommentDisplayAdapter(Context c){
        this.context = c;
        // Built once with the argument 1 and shown whenever a comment has no positive pub_time.
        minuteText = context.getString(R.string.yf_topv_minute_inside, 1);
        // Avatars use the same default drawable for the placeholder and the error case, and are
        // cropped to a circle.
        imageOptions = new DisplayImageOptions.Builder().placeholder(R.drawable.yf_ic_user_logo_default).error(R.drawable.yf_ic_user_logo_default).
                transform(new CircleCropTransformation(c)).build();
    }

    /**
     * Keeps the caller's list by reference and does not notify, so the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public Comment getComment(int position) {
        // Gives null when no list is set or the position is at or past the end.
        return comments == null || position >= comments.size() ? null : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CommentViewHolder holder = null;
        // New rows are inflated without a parent and keep their holder in the tag; recycled rows
        // reuse that tag to skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.yf_item_comment_display, null);
            holder = new CommentViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder)view.getTag();
        }

        Comment comment = getComment(position);
        holder.content.setEmojiText(comment.content);
        holder.pubTime.setText(formatPubTime(comment.pub_time));
        // The name turns text_color_01 when user_id is empty and text_color_06 otherwise, set
        // through the theme handler so that theme changes keep it.
        holder.userName.setText(comment.user_name);
        ((TextViewThemeHandler) ThemeManager.getViewTheme(holder.userName)).setTextColor(holder.userName, StringUtils.isEmpty(comment.user_id) ?
                R.attr.text_color_01 : R.attr.text_color_06);

        // Counts over 99 show the 99+ string: 150 shows 99+, 42 shows "42", and 0 shows an empty
        // label.
        if (comment.zan > 99) {
            holder.praiseBtn.setText(R.string.yf_comment_reply_99plus);
        } else {
            holder.praiseBtn.setText(comment.zan > 0 ? String.valueOf(comment.zan) : "");
        }
        // A praised comment shows as checked and disabled, so the button cannot praise it a second
        // time.
        holder.praiseBtn.setEnabled(!comment.isPraised());
        holder.praiseBtn.setChecked(comment.isPraised());

        // Reply counts follow the same rule: over 99 shows 99+, and zero shows nothing.
        if (comment.reply_count > 99) {
            holder.replyBtn.setText(R.string.yf_comment_reply_99plus);
        } else {
            holder.replyBtn.setText(comment.reply_count > 0 ? String.valueOf(comment.reply_count) : "");
        }

        // A quoted reply shows its author. A deleted reply shows the deleted marker in place of
        // its text, and both branches set both views because rows are reused.
        if (comment.reply != null) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyUserName.setText(String.format(context.getString(R.string.yf_comment_reply_username), comment.reply.user_name));
            if (comment.reply.isDeleted()) {
                holder.replyDeleted.setVisibility(View.VISIBLE);
                holder.replyContent.setVisibility(View.GONE);
            } else {
                holder.replyContent.setVisibility(View.VISIBLE);
                holder.replyContent.setEmojiText(comment.reply.content);
                holder.replyDeleted.setVisibility(View.GONE);
            }
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }
        // Updated on every bind so a click on a recycled row reports the comment now shown, not
        // the one from when the row was inflated.
        holder.comment = comment;

        ImageLoader.with(context).load(comment.user_photo, imageOptions).into(holder.userLogo);
        // The overlay drawable on the avatar appears only for comments whose author isPGCUser.
        holder.userLogo.setOverDrawableVisible(comment.isPGCUser());
        return view;
    }

    /**
     * Holds the row's views plus the bound comment, and serves as the single click listener for
     * five of those views.
     */
    private class CommentViewHolder implements View.OnClickListener {
        OverImageView userLogo;
        TextView userName;
        TextView pubTime;
        EmojiTextView content;
        CheckBox praiseBtn;
        TextView replyBtn;

        View rootLayout;
        View replyLayout;
        TextView replyUserName;
        View replyDeleted;
        EmojiTextView replyContent;

        Comment comment;

        public CommentViewHolder(View itemView) {
            userLogo = (OverImageView) itemView.findViewById(R.id.yf_comment_user_logo);
            userName = (TextView) itemView.findViewById(R.id.yf_comment_user_name);
            pubTime = (TextView) itemView.findViewById(R.id.yf_comment_pub_time);
            content = (EmojiTextView) itemView.findViewById(R.id.yf_comment_content);
            praiseBtn = (CheckBox) itemView.findViewById(R.id.yf_comment_praise_btn);
            replyLayout = itemView.findViewById(R.id.yf_comment_reply_layout);
            rootLayout = itemView.findViewById(R.id.yf_comment_root_layout);
            replyUserName = (TextView) itemView.findViewById(R.id.yf_comment_reply_username);
            replyContent = (EmojiTextView) itemView.findViewById(R.id.yf_comment_reply_content);
            replyDeleted = itemView.findViewById(R.id.yf_comment_reply_deleted);
            replyBtn = (TextView) ViewUtils.findView(itemView, R.id.yf_comment_reply_btn);

            // Reply button, avatar, name, whole row and praise box all share this listener, and
            // onClick tells them apart by view id.
            replyBtn.setOnClickListener(this);
            userLogo.setOnClickListener(this);
            userName.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
            praiseBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Avatar and name both lead to onUserClick. With no listener set, every click does
            // nothing.
            switch (v.getId()) {
                case R.id.yf_comment_root_layout:
                    Log.d(TAG, "yf_comment_root_layout");
                    if (listener != null) {
                        listener.onCommentClick(v, comment);
                    }
                    break;
                case R.id.yf_comment_user_logo:
                case R.id.yf_comment_user_name:
                    if (listener != null) {
                        listener.onUserClick(comment);
                    }
                    break;
                case R.id.yf_comment_reply_btn:
                    if (listener != null) {
                        listener.onReplyClick(comment);
                    }
                    break;
                case R.id.yf_comment_praise_btn:
                    Log.d(TAG, "yf_comment_praise_btn");
                    if (listener != null) {
                        listener.onPraiseClick((CheckBox)v, comment);
                    }
                    break;
            }
        }
    }

    /**
     * pub_time is in seconds and is multiplied by 1000 for formatRelativeTime, so 60 becomes 60000
     * ms. A value of zero or less shows minuteText.
     */
    private String formatPubTime(long pubtime) {
        return pubtime > 0 ? StringUtils.formatRelativeTime(context, pubtime * 1000) : minuteText;
    }

    /**
     * Callbacks for row clicks; the praise callback gets the CheckBox so the receiver can change
     * its state.
     */
    public interface OnCommentActionListener {
        void onCommentClick(View view, Comment comment);
        void onReplyClick(Comment comment);
        void onPraiseClick(CheckBox view, Comment comment);
        void onUserClick(Comment comment);
    }

}
