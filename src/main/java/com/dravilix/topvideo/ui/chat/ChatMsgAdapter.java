/*
 * Feeds a ListView with chat messages. getItemViewType gives each message one of seven row types
 * from its body type and isSender. createViewHolder inflates a layout and builds the matching
 * ButterKnife holder for that type. bindViewHolder then passes the holder to bindHolder, which
 * sets the avatar, time header, send status and content. The held list lives in the base adapter's
 * data field; setData, addMessage, addMessages and prependMessages change it and then call
 * notifyDataSetChanged.
 */
package com.dravilix.topvideo.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.im.data.ChatMessage;
import com.dravilix.topvideo.core.im.protocol.ChatNullBody;
import com.dravilix.topvideo.core.im.protocol.chat.ChatImageContent;
import com.dravilix.topvideo.core.im.protocol.chat.ChatTextContent;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.utils.EmojiTextUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Chat messages adapter
 */
public class ChatMsgAdapter extends BaseListViewAdapter<ChatMessage> {
    private static final String TAG = "ChatMsgAdapter";

    /**
     * Row types link getItemViewType to createViewHolder and must stay between 0 and
     * VIEW_TYPE_COUNT - 1. Type 0 builds the unsupported holder and type 1 the left text holder,
     * though both use the same layout.
     */
    private static final int VIEW_TYPE_LEFT_TEXT = 0;
    private static final int VIEW_TYPE_LEFT_TEXT_ALT = 1;
    private static final int VIEW_TYPE_LEFT_IMAGE = 2;
    private static final int VIEW_TYPE_LEFT_HTML = 3;
    private static final int VIEW_TYPE_RIGHT_TEXT = 4;
    private static final int VIEW_TYPE_RIGHT_IMAGE = 5;
    private static final int VIEW_TYPE_RIGHT_HTML = 6;

    /**
     * ListView requires every getItemViewType result to be below this count, so it must grow with
     * any new type.
     */
    private static final int VIEW_TYPE_COUNT = 7;
    /**
     * Created once with the adapter and reused for every avatar load.
     */
    private CircleCropTransformation avatarTransform;

    public ChatMsgAdapter(Context context) {
        super(context);
        avatarTransform = new CircleCropTransformation(this.context);
    }

    @Override
    public void setData(List<ChatMessage> data) {
        super.setData(data);
        notifyDataSetChanged();
    }

    /**
     * Skips null messages and holders that are not chat holders. The position given to bindHolder
     * comes from the base adapter's indexOf(data), not from the position argument, and
     * bindChatTime uses it to find the message before.
     */
    @Override
    protected void bindViewHolder(ListViewHolder holder, ChatMessage data, int position) {
        if(holder != null && holder instanceof AbsChatViewHolder && data != null) {
            final int index = indexOf(data);
            bindHolder((AbsChatViewHolder) holder, data, index);
        }
    }

    /**
     * Appends one message and redraws; a null message, or no held list, does nothing.
     */
    public void addMessage(ChatMessage data) {
        if(data == null || super.data == null) {
            return;
        }
        super.data.add(data);
        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field, so super.data names the held list. Null or empty input, or
     * no held list, returns without a redraw.
     */
    public void addMessages(List<ChatMessage> data) {
        if(super.data == null || data == null || data.isEmpty()) {
            return;
        }
        for(ChatMessage src : data) {
            super.data.add(src);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts messages in front of the held list after dropping those already near its start, then
     * scrolls so the rows seen before stay in view.
     */
    public void prependMessages(List<ChatMessage> data) {
        if(super.data == null || data == null || data.isEmpty()) {
            return;
        }
        // Duplicates are removed from the caller's own list through the iterator. Each message is
        // compared with equals only against the first size held entries, where size is the
        // incoming count taken before any removal. Example: prepending 3 messages checks each
        // against held items 0, 1 and 2, so a copy at index 5 is kept.
        Iterator<ChatMessage> iterator = data.iterator();
        final int size = data.size();
        while (iterator.hasNext()) {
            ChatMessage message = iterator.next();
            int index = 0;
            for (ChatMessage src : super.data) {
                if (message != null && message.equals(src)) {
                    iterator.remove();
                    break;
                }
                if (++index >= size) {
                    break;
                }
            }
        }
        // If every message was a duplicate, nothing changes and the list keeps its scroll
        // position.
        if (!data.isEmpty()) {
            super.data.addAll(0, data);
            notifyDataSetChanged();
            // The cast assumes the base adapter's list view is a ListView.
            final ListView listView = (ListView) this.getListView();
            listView.setSelected(true);
            // Posted to run after the current UI-thread work, including the redraw requested
            // above. Selecting data.size() - 1 puts the last new message at the top with the
            // earlier top row just below it; with 4 new messages, row 3 shows first.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(data.size() - 1);
                }
            });
        }
    }

    /**
     * Fills a row in this order: avatar, time header, send status, then content chosen by the
     * holder's runtime class. A null body leaves the reused row as it was last bound. Text and
     * HTML branches need chat_data to be a ChatTextContent, and image branches need a
     * ChatImageContent.
     */
    private void bindHolder(AbsChatViewHolder holder, ChatMessage data, int position) {
        if(holder != null && data != null && data.body != null) {
            if (data.from != null) {
                ImageLoader.with(context).load(data.from.avatar).placeholder(R.drawable.yf_ic_chat_user_def).transform(avatarTransform).into(holder.userImg);
            } else {
                // no sender: load the default avatar
                ImageLoader.with(context).load("").placeholder(R.drawable.yf_ic_chat_user_def).transform(avatarTransform).into(holder.userImg);
            }
            bindChatTime(holder.chatTime, data, position);
            updateSendStatus(holder.mChatSendingBar,holder.mResendButton,data);
            // Each holder class extends AbsChatViewHolder directly, so at most one branch matches.
            if(holder instanceof ChatUnSupportViewHolder) {
                // unsupported item
                ((ChatUnSupportViewHolder)holder).chatText.setText(R.string.yf_chat_content_not_support);
            } else if (holder instanceof ChatLeftTextViewHolder) {
                // text
                EmojiTextUtils.setText(((ChatLeftTextViewHolder)holder).chatText,((ChatTextContent) data.body.chat_data).content);
                limitTextWidth(((ChatLeftTextViewHolder) holder).chatText);
            } else if (holder instanceof ChatLeftImageViewHolder) {
                // image
                ((ChatLeftImageViewHolder) holder).chatImg.setMaxWidth(DisplayUtils.getScreenWidth(context) / 3);
                ((ChatLeftImageViewHolder) holder).chatImg.setMaxHeight(DisplayUtils.getScreenHeight(context) / 3);
                // The image view was capped above at a third of the screen on each side, for
                // example 360 px wide on a 1080 px screen, and shows the failure drawable as its
                // placeholder.
                ImageLoader.with(context).load(((ChatImageContent) data.body.chat_data).content).placeholder(R.drawable.yf_bg_chat_img_failed).into(((ChatLeftImageViewHolder) holder).chatImg);
            } else if(holder instanceof ChatLeftHtmlViewHolder) {
                // html
                EmojiTextUtils.setHtml(((ChatLeftHtmlViewHolder) holder).chatHtml,((ChatTextContent) data.body.chat_data).content);
                limitTextWidth(((ChatLeftHtmlViewHolder) holder).chatHtml);
            } else if (holder instanceof ChatRightTextViewHolder) {
                // text
                EmojiTextUtils.setText(((ChatRightTextViewHolder) holder).chatText, ((ChatTextContent) data.body.chat_data).content);
                limitTextWidth(((ChatRightTextViewHolder) holder).chatText);
            } else if (holder instanceof ChatRightImageViewHolder) {
                // image
                ((ChatRightImageViewHolder) holder).chatImg.setMaxWidth(DisplayUtils.getScreenWidth(context) / 3);
                ((ChatRightImageViewHolder) holder).chatImg.setMaxHeight(DisplayUtils.getScreenHeight(context) / 3);
                ImageLoader.with(context).load(((ChatImageContent) data.body.chat_data).content).placeholder(R.drawable.yf_bg_chat_img_failed).into(((ChatRightImageViewHolder) holder).chatImg);
            } else if(holder instanceof ChatRightHtmlViewHolder) {
                // html
                EmojiTextUtils.setHtml(((ChatRightHtmlViewHolder) holder).chatHtml, ((ChatTextContent) data.body.chat_data).content);
                limitTextWidth(((ChatRightHtmlViewHolder) holder).chatHtml);
            }
        }
    }

    /**
     * Caps text width at screen width minus 127 dp. Example: on a 1080 px screen where 127 dp
     * converts to 381 px, the cap is 699 px.
     */
    private void limitTextWidth(TextView view) {
        view.setMaxWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 127.0f));
    }

    /**
     * Shows a time header on the first row and on any row more than 30 * 60 = 1800 units of
     * data.time after the row before; otherwise it is hidden. Example: previous 1000 and current
     * 2900 differ by 1900, so the header shows, while a current of 2500 hides it. A time of 0 or a
     * null previous item leaves the reused header as it was.
     */
    private void bindChatTime(TextView view, ChatMessage data, int position) {
        if (data != null && data.time != 0) {
            Log.d(TAG,"chat time="+ data.time);
            // The layout-params cast needs the time view to sit in a RelativeLayout.
            if (position == 0) {
                //the first top position
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin = DisplayUtils.dipToPx(context, 20.0f);
                setTextOrHide(view, StringUtils.formatChatTime(context, data.time * 1000L));
            } else {
                //set margin top
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin = DisplayUtils.dipToPx(context, 0.0f);
                // The margin is reset to 0 dp above because a reused row may still carry the first
                // row's 20 dp.
                ChatMessage prevData = getItem(position - 1);
                if (prevData != null) {
                    if ((data.time - prevData.time) > 30 * 60) {
                        setTextOrHide(view, StringUtils.formatChatTime(context, data.time * 1000));
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * TextUtils.isEmpty is true for null too, so a null formatted time also hides the view.
     */
    private void setTextOrHide(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * SENDING shows only the progress bar, SEND_FAILD shows only the retry button, and
     * SEND_SUCCESS or a null status hides both. Each case sets both views because rows are reused.
     */
    private void updateSendStatus(ProgressBar sendingProgressBar,ImageButton retryButton,ChatMessage data) {
        if(data != null) {
            Log.d(TAG,"data.status=" + data.status);
            if(data.status != null) {
                switch (data.status) {
                    case SENDING:
                        sendingProgressBar.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        break;
                    case SEND_SUCCESS:
                        sendingProgressBar.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                        break;
                    case SEND_FAILD:
                        sendingProgressBar.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                sendingProgressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Inflates without attaching to parent, because the list attaches rows itself. Each holder's
     * constructor binds its views. Any type outside the switch gets the unsupported holder.
     */
    @Override
    protected ListViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        AbsChatViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_LEFT_TEXT:
                view = LayoutInflater.from(context).inflate(R.layout.yf_item_chat_left_text, parent, false);
                holder = new ChatUnSupportViewHolder(view);
                break;
            case VIEW_TYPE_LEFT_TEXT_ALT:
                view = LayoutInflater.from(context).inflate(R.layout.yf_item_chat_left_text, parent, false);
                holder = new ChatLeftTextViewHolder(view);
                break;
            case VIEW_TYPE_LEFT_IMAGE:
                view = LayoutInflater.from(context).inflate(R.layout.yf_item_chat_left_img, parent, false);
                holder = new ChatLeftImageViewHolder(view);
                break;
            case VIEW_TYPE_LEFT_HTML:
                view = LayoutInflater.from(context).inflate(R.layout.yf_item_chat_left_html, parent, false);
                holder = new ChatLeftHtmlViewHolder(view);
                break;
            case VIEW_TYPE_RIGHT_TEXT:
                view = LayoutInflater.from(context).inflate(R.layout.yf_item_chat_right_text, parent, false);
                holder = new ChatRightTextViewHolder(view);
                break;
            case VIEW_TYPE_RIGHT_IMAGE:
                view = LayoutInflater.from(context).inflate(R.layout.yf_item_chat_right_img, parent, false);
                holder = new ChatRightImageViewHolder(view);
                break;
            case VIEW_TYPE_RIGHT_HTML:
                view = LayoutInflater.from(context).inflate(R.layout.yf_item_chat_right_html, parent, false);
                holder = new ChatRightHtmlViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.yf_item_chat_left_text, parent, false);
                holder = new ChatUnSupportViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * TEXT, IMAGE and HTML each get a right-hand type when isSender is true and a left-hand type
     * when it is false. Example: IMAGE with isSender false gives VIEW_TYPE_LEFT_IMAGE, 2.
     */
    @Override
    public int getItemViewType(int position) {
        // Null data or a null type falls back to VIEW_TYPE_LEFT_TEXT. Unknown chat types also keep
        // that default, and createViewHolder then gives them the unsupported holder.
        int type = VIEW_TYPE_LEFT_TEXT;
        ChatMessage data = getItem(position);
        if(data != null && data.body != null && data.body.chat_type != null) {
            switch(data.body.chat_type) {
                case TEXT:
                    type = data.isSender ? VIEW_TYPE_RIGHT_TEXT : VIEW_TYPE_LEFT_TEXT_ALT;
                    break;
                case IMAGE:
                    type = data.isSender ? VIEW_TYPE_RIGHT_IMAGE : VIEW_TYPE_LEFT_IMAGE;
                    break;
                case HTML:
                    type = data.isSender ? VIEW_TYPE_RIGHT_HTML : VIEW_TYPE_LEFT_HTML;
                    break;
            }
            // A ChatNullBody forces type 0, the unsupported holder, whatever its chat_type.
            if (data.body instanceof ChatNullBody) {
                type = VIEW_TYPE_LEFT_TEXT;
            }
        }
        return type;
    }

    /**All type holders need to extend this*/
    protected class AbsChatViewHolder extends ListViewHolder {
        /**
         * Every layout inflated in createViewHolder needs these ids, because a missing required
         * view makes binding throw.
         */
        @BindView(R.id.yf_tv_chat_time)
        TextView chatTime;
        @BindView(R.id.yf_user_img)
        ImageView userImg;
        @BindView(R.id.yf_chat_content)
        FrameLayout chatContent;
        @BindView(R.id.yf_chat_sending)
        ProgressBar mChatSendingBar;
        @BindView(R.id.yf_btn_resend)
        ImageButton mResendButton;

        /**
         * Fields are bound before bindOnClick receives them, since before that they are null.
         */
        public AbsChatViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            bindOnClick(userImg);
            bindOnClick(chatContent);
            bindOnClick(mResendButton);
        }
    }

    /**
     * Built for type 0 and unknown types; bindHolder only puts the not-supported string into its
     * text.
     */
    protected class ChatUnSupportViewHolder extends AbsChatViewHolder {
        @BindView(R.id.yf_chat_text)
        EmojiTextView chatText;

        public ChatUnSupportViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Built for type 1, the type that TEXT messages with isSender false get.
     */
    protected class ChatLeftTextViewHolder extends AbsChatViewHolder {
        @BindView(R.id.yf_chat_text)
        EmojiTextView chatText;

        public ChatLeftTextViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Used for IMAGE messages with isSender false.
     */
    protected class ChatLeftImageViewHolder extends AbsChatViewHolder {
        @BindView(R.id.yf_chat_img)
        ImageView chatImg;

        public ChatLeftImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Used for HTML messages with isSender false.
     */
    protected class ChatLeftHtmlViewHolder extends AbsChatViewHolder {
        @BindView(R.id.yf_chat_html)
        EmojiTextView chatHtml;

        public ChatLeftHtmlViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Used for TEXT messages with isSender true.
     */
    protected class ChatRightTextViewHolder extends AbsChatViewHolder {
        @BindView(R.id.yf_chat_text)
        EmojiTextView chatText;

        public ChatRightTextViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Used for IMAGE messages with isSender true.
     */
    protected class ChatRightImageViewHolder extends AbsChatViewHolder {
        @BindView(R.id.yf_chat_img)
        ImageView chatImg;

        public ChatRightImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Used for HTML messages with isSender true.
     */
    protected class ChatRightHtmlViewHolder extends AbsChatViewHolder {
        @BindView(R.id.yf_chat_html)
        EmojiTextView chatHtml;

        public ChatRightHtmlViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
