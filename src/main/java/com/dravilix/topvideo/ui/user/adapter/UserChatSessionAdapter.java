/*
 * Shows chat sessions as a list, one row per ChatSession, with sessions added later placed at the
 * top. setData replaces the whole list, while addSessions and addSession merge sessions in one at
 * a time. A session equal to a listed one replaces it at the top and inherits its unread count,
 * and a new one is inserted at the top. convert fills a row, and reloads the avatar only when its
 * URL differs from the one tagged on the icon.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.BadgeView;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.im.data.ChatSession;
import com.dravilix.topvideo.core.im.data.SendStatus;
import com.dravilix.topvideo.core.im.parser.ChatMessageParser;

import java.util.ArrayList;
import java.util.List;

public class UserChatSessionAdapter extends BaseRecyclerViewAdapter<ChatSession> {

    private static final String TAG = "UserChatSessionAdapter";
    private static final int CHAT_SESSION_ICON_ID = R.id.chat_session_icon;

    /**
     * Built once and reused for every avatar load.
     */
    private CircleCropTransformation avatarTransform;

    public UserChatSessionAdapter(Context context) {
        super(context);
        this.context = context;
        avatarTransform = new CircleCropTransformation(this.context);
    }

    @Override
    public void setData(List<ChatSession> data) {
        super.setData(data);
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored; sessions are added in order, so later ones end up above
     * earlier ones.
     */
    public void addSessions(List<ChatSession> sessions) {
        if (sessions != null && !sessions.isEmpty()) {
            for (ChatSession s : sessions) {
                addSession(s);
            }
        }
    }

    public List<ChatSession> getSessions() {
        return data;
    }

    /**
     * Null is ignored. Matching uses ChatSession.equals; the incoming object replaces the old one,
     * and its unreadNum is raised by the old count.
     */
    public void addSession(ChatSession session) {
        if (session != null) {
            int existPosition = -1;
            ChatSession existSession = null;
            // With no list yet, a new one holds just this session and the whole view is refreshed.
            if (data == null || data.isEmpty()) {
                data = new ArrayList<>();
                data.add(session);
                notifyDataSetChanged();
                return;
            }
            // adapter positions are shifted by one while a header view is shown
            int headerOffset = 0;
            if (getHeaderView() != null) {
                headerOffset = 1;
            }
            for (int i = 0; i < data.size(); i++) {
                ChatSession cs = data.get(i);
                if (session.equals(cs)) {
                    existSession = cs;
                    existPosition = i;
                    break;
                }
            }
            Log.i(TAG, "find position:" + existPosition);
            // At the top: replace in place; old unreadNum 2 plus new 1 gives 3, reported at
            // position 0, or 1 with a header.
            if (existPosition == 0) {
                int newPosition = 0 + headerOffset;
                session.unreadNum += existSession.unreadNum;
                data.set(existPosition, session);
                notifyItemChanged(newPosition);
            } else if (existPosition >= 1) {
                session.unreadNum += existSession.unreadNum;
                data.remove(existPosition);
                notifyItemRemoved(existPosition + headerOffset);
                data.add(0, session);
                notifyItemInserted(0 + headerOffset);
            } else {
                data.add(0, session);
                notifyItemInserted(0 + headerOffset);
            }
        }
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
        return new SessionViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_user_chat_session, viewGroup, false));
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatSession item) {
        if (holder != null && holder instanceof SessionViewHolder && item != null) {
            SessionViewHolder myHolder = (SessionViewHolder) holder;
            // The icon's tag holds the last avatar URL loaded into it, so a recycled row with the
            // same URL skips the reload; no tag, or a non-String tag, forces one.
            Object obj = myHolder.chatSessionIcon.getTag(R.id.chat_session_icon);
            boolean needUpdate = true;
            if (obj != null && obj instanceof String) {
                needUpdate = !((String) obj).equals(item.avatar);
            }
            if (needUpdate) {
                ImageLoader.with(context).load(item.avatar).placeholder(com.dravilix.topvideo.R.drawable.my_report_default).transform(avatarTransform).into(myHolder.chatSessionIcon);
                myHolder.chatSessionIcon.setTag(R.id.chat_session_icon, item.avatar);
            }
            myHolder.chatSessionTitle.setText(item.nick);
            // Time is in seconds and is scaled to milliseconds for the formatter.
            myHolder.chatSessionTime.setText(StringUtils.formatRelativeTime(context, item.time * 1000L));
            String displayText = ChatMessageParser.getDisplayTextFromJson(context, item.lastContent);
            myHolder.chatSessionContent.setText(displayText);
            Log.i(TAG, "userId:" + item.userId + ", nick:" + item.nick + ", unreadNum:" + item.unreadNum);
            // One unread shows a badge with no text, 2 to 99 show the number, more shows "99+"
            // (150 gives "99+"), and zero or less hides it.
            if (item.unreadNum == 1) {
                myHolder.chatSessionTip.setText("");
                myHolder.chatSessionTip.show();
            } else if (item.unreadNum > 0) {
                myHolder.chatSessionTip.setText(item.unreadNum > 99 ? "99+" : String.valueOf(item.unreadNum));
                myHolder.chatSessionTip.show();
            } else {
                myHolder.chatSessionTip.hide();
            }
            // The failure icon appears only for the SEND_FAILD status; every other status hides
            // it.
            if (SendStatus.SEND_FAILD == item.status) {
                myHolder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                myHolder.statusIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getItemType(int position) {
        return 0;
    }

    static class SessionViewHolder extends BaseViewHolder {
        @BindView(R.id.chat_session_icon) ImageView chatSessionIcon;
        @BindView(R.id.chat_session_title) TextView chatSessionTitle;
        @BindView(R.id.chat_session_content) TextView chatSessionContent;
        @BindView(R.id.chat_session_time) TextView chatSessionTime;
        @BindView(R.id.chat_session_tip) BadgeView chatSessionTip;
        @BindView(R.id.chat_status_icon) ImageView statusIcon;
        @BindView(R.id.user_msg_item_root) FrameLayout userMsgItemRoot;

        public SessionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // This must follow ButterKnife.bind, which fills userMsgItemRoot; the whole row root
            // is the click target.
            bindOnClick(userMsgItemRoot);
        }
    }

}
