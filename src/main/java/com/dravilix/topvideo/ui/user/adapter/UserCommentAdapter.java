/*
 * Adapter for the user's own comment list. It builds or reuses a row for each comment and fills
 * the text, including any quoted reply. It sizes the cover by comment kind, then picks one of
 * three looks from videoStatus: blurred, cleared, or the normal cover with author and title. Each
 * row view keeps a CommentViewHolder in its tag, so the findViewById lookups run only when a row
 * is first inflated. Rows are keyed by commentId for the BaseDeleteAdapter base class.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.transform.SafeBlurTransformation;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.user.model.UserComment;
import com.dravilix.topvideo.ui.editframe.adapter.BaseDeleteAdapter;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

public class UserCommentAdapter extends BaseDeleteAdapter<UserComment, String> {

    /**
     * Built once in the constructor and shared by every row that shows a blurred cover.
     */
    private SafeBlurTransformation blurTransformation;

    public UserCommentAdapter(Context context) {
        super(context);
        // Created with the adapter's context, so the blur settings stay the same for the adapter's
        // whole life.
        blurTransformation = new SafeBlurTransformation(context, 0.8f, 40);
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yf_item_user_comment, null);
            holder = new CommentViewHolder();
            holder.title = (EmojiTextView) convertView.findViewById(R.id.title);
            holder.coverLayout = convertView.findViewById(R.id.cover_layout);
            holder.content = (EmojiTextView) convertView.findViewById(R.id.content);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.titleTip = (TextView) convertView.findViewById(R.id.title_tip);
            holder.videoEnable = (ImageView) convertView.findViewById(R.id.video_enable);
            holder.user = (TextView) convertView.findViewById(R.id.user);
            holder.userInfo = convertView.findViewById(R.id.user_info);
            // Gives the image an initial 9:16 height, for example width 320 gives height 180. Each
            // bind below then sets the image's width and height to match the cover layout.
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.height = (int) (params.width * 0.5625f);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        UserComment comment = getItem(position);
        if (comment != null) {
            // setText comes before the reply append, so a recycled row drops its old text before
            // new text is added.
            holder.content.setText(comment.content);
            if(!TextUtils.isEmpty(comment.replyUserName)){
                StringBuffer buffer = new StringBuffer();
                // With replyUserName "u1" and replyContent "ok", the content becomes "<content>
                // //@u1: ok". If replyStatus is 1, a deleted-reply string replaces the reply text.
                buffer.append(" //@").append(comment.replyUserName).append(": ");
                if (comment.replyStatus == 1) {
                    buffer.append(context.getString(R.string.yf_comment_reply_deleted));
                } else {
                    buffer.append(comment.replyContent);
                }
                holder.content.append(buffer);
            }
            // The same LayoutParams objects are changed and set back on each bind, so the cover
            // layout and the image always get identical sizes.
            ViewGroup.LayoutParams params = holder.coverLayout.getLayoutParams();
            ViewGroup.LayoutParams imgParams = holder.image.getLayoutParams();
            int yf_60 = DisplayUtils.dipToPx(context, 60);
            if (46 == comment.lyid || 2 == comment.commentType) { // lyid为46或话题评论时使用小图
                // Writes the sized URL back into the model, so both image loads below use that
                // value.
                comment.imageUrl = ApiRequestHelper.getSizedImageUrl(comment.imageUrl, IntentConstants.SMALL_SIZE);
                // Small case: a 60dp by 60dp cover. Otherwise the cover is 107dp wide by 60dp
                // high.
                params.width = yf_60;
            } else {
                comment.imageUrl = ApiRequestHelper.getSizedImageUrl(comment.imageUrl, IntentConstants.WIDE_SIZE);
                params.width = DisplayUtils.dipToPx(context, 107);
            }
            params.height = yf_60;
            imgParams.width = params.width;
            imgParams.height = params.height;
            holder.coverLayout.setLayoutParams(params);
            holder.image.setLayoutParams(imgParams);
            Log.i("UserCommentAdapter", "content:" + comment.content + ", videoStatus:" + comment.videoStatus);
            // Each branch sets the visibility of videoEnable, titleTip and userInfo. A recycled
            // row therefore never keeps the previous comment's state. Status 1 shows a blurred
            // cover, and the tip text depends on commentType 2.
            if (1 == comment.videoStatus) {
                holder.titleTip.setText(context.getString(2 == comment.commentType ? R.string.yf_comment_subject_deleted : R.string.yf_comment_video_deleted));
                ImageLoader.with(context).load(comment.imageUrl).transform(blurTransformation).into(holder.image);
                holder.image.setBackgroundColor(context.getResources().getColor(R.color.yf_destroy_bg));
                holder.videoEnable.setVisibility(View.VISIBLE);
                holder.titleTip.setVisibility(View.VISIBLE);
                holder.userInfo.setVisibility(View.GONE);
            } else if (2 == comment.videoStatus) {
                holder.titleTip.setText(context.getString(R.string.yf_comment_video_destroy));
                holder.image.setImageBitmap(null);
                holder.image.setBackgroundColor(context.getResources().getColor(R.color.yf_destroy_bg));
                holder.videoEnable.setVisibility(View.VISIBLE);
                holder.titleTip.setVisibility(View.VISIBLE);
                holder.userInfo.setVisibility(View.GONE);
            } else {
                // Any other status is the normal row. The author label is hidden when authorNick
                // is empty, otherwise it is shown as "nick: ".
                if (TextUtils.isEmpty(comment.authorNick)) {
                    holder.user.setVisibility(View.GONE);
                } else {
                    holder.user.setText(comment.authorNick + ": ");
                    holder.user.setVisibility(View.VISIBLE);
                }
                holder.image.setBackgroundDrawable(io.github.telbevel.theme.ThemeUtils.getDrawable(context, R.attr.bg_video_img_color));
                holder.title.setText(comment.title);
                // Clears any compound drawables left on a recycled title view.
                holder.title.setCompoundDrawables(null, null, null, null);
                ImageLoader.with(context).load(comment.imageUrl).into(holder.image);
                holder.videoEnable.setVisibility(View.GONE);
                holder.titleTip.setVisibility(View.GONE);
                holder.userInfo.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public String getKey(UserComment item) {
        // Key type String matches the second generic argument of BaseDeleteAdapter. A null item
        // maps to a null key.
        return item != null ? item.commentId : null;
    }

    /**
     * Holds the row's child views so a reused convertView skips findViewById.
     */
    private class CommentViewHolder {
        View coverLayout;
        ImageView image;
        TextView titleTip;
        TextView user;
        TextView title;
        TextView content;
        ImageView videoEnable;
        View userInfo;
    }

}
