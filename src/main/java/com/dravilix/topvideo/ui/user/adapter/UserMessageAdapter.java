/*
 * Adapter for the user's messages. setMessages replaces the list and addMessages appends to it;
 * both refresh the list view. getView fills each row with the sender, the message with any quoted
 * reply, a relative time and the video author plus title. It sizes the video picture by lyid and
 * loads both images. Taps on the sender avatar or name go through one shared listener to the
 * MessageClickListener, using the row position stored in each view's tag.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.user.api.result.UserMessageData;
import com.dravilix.topvideo.core.user.api.result.UserReplyData;

import java.util.ArrayList;
import java.util.List;

public class UserMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; getCount then returns 0 and getMessage returns null.
     */
    private List<UserMessageData> messages;
    /**
     * Formatted once with the argument 1. It is shown when a message's pub_time is 0 or negative.
     */
    private String defaultTime;
    private CircleCropTransformation avatarTransform;
    private MessageClickListener listener;
    
    @Override
    public Object getItem(int position) {        
        return getMessage(position);
    }

    public UserMessageAdapter(Context ctx){
        context = ctx;
        defaultTime = context.getString(R.string.yf_topv_minute_inside,1);
        avatarTransform = new CircleCropTransformation(context);
    }

    /**
     * Stores the given list as it is, without copying. Passing null empties the adapter.
     */
    public void setMessages(List<UserMessageData> datas){
        messages = datas;
        notifyDataSetChanged();
    }
    /**
     * Null or empty input changes nothing and causes no refresh. The list is created on first use
     * when none was set.
     */
    public void addMessages(List<UserMessageData> datas){
        if(datas != null && !datas.isEmpty()){
            if(messages == null){
                messages = new ArrayList<>();
            }
            messages.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    public UserMessageData getMessage(int position){
        // Has no bounds check, so position must lie between 0 and getCount() - 1.
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserMessageData messageData = getMessage(position);
        if(messageData != null){
            MessageViewHolder messageViewHolder ;
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.yf_item_user_message,null);
                messageViewHolder = new MessageViewHolder();
                messageViewHolder.userPic = (ImageView)convertView.findViewById(R.id.msg_from_user_pic);
                messageViewHolder.comment=(TextView)convertView.findViewById(R.id.msg_comment);
                messageViewHolder.userName = (TextView)convertView.findViewById(R.id.msg_from_user_name);
                messageViewHolder.sendTime = (TextView)convertView.findViewById(R.id.msg_send_time);
                messageViewHolder.content = (TextView)convertView.findViewById(R.id.msg_from_user_content);
                messageViewHolder.videoPic = (ImageView)convertView.findViewById(R.id.msg_video_pic);
                convertView.setTag(messageViewHolder);
            }else{
                messageViewHolder = (MessageViewHolder) convertView.getTag();
            }
            // The content is set before the reply is appended, so a recycled row's old text is
            // replaced, not extended.
            messageViewHolder.userName.setText(messageData.user_name);
            messageViewHolder.content.setText(messageData.content);
            UserReplyData replyData = messageData.reply;
            if (replyData != null) {
                StringBuffer buffer = new StringBuffer();
                // A reply from "u1" saying "hi" turns content "ok" into "ok //@u1: hi".
                buffer.append(" //@").append(replyData.user_name).append(": ");
                buffer.append(replyData.content);
                messageViewHolder.content.append(buffer);
            }
            messageViewHolder.sendTime.setText(formatTime(messageData.pub_time));
            String nick = messageData.vauthor != null ? messageData.vauthor.nick :  null;
            // If the video author nick is absent, only the title is shown. Otherwise it is
            // "nick:", a line break, then the title.
            messageViewHolder.comment.setText(TextUtils.isEmpty(nick) ? messageData.title : nick + ":" + "\n" + messageData.title );
            ImageLoader.with(context).load(messageData.user_photo).placeholder(R.drawable.yf_ic_user_logo_default)
                    .transform(avatarTransform).into(messageViewHolder.userPic);

            ViewGroup.LayoutParams params = messageViewHolder.videoPic.getLayoutParams();
            int yf_60 = DisplayUtils.dipToPx(context, 60);
            Log.i("UserMessageAdapter" , "UserMessageData lyid:" + messageData.lyid);
            // lyid 46 gives a 60dp by 60dp picture, and anything else gives 107dp by 60dp.
            if (46 == messageData.lyid) { // lyid为46时使用小图
                params.width = yf_60;
            } else {
                params.width = DisplayUtils.dipToPx(context, 107);
            }
            params.height = yf_60;
            messageViewHolder.videoPic.setLayoutParams(params);
            ImageLoader.with(context).load(messageData.pic).placeholder(R.drawable.my_report_default).into(messageViewHolder.videoPic);

            // The position is stored in the tag on every bind, because a recycled view still holds
            // the previous row's position. onClick reads it back from this tag.
            messageViewHolder.userPic.setTag(position);
            messageViewHolder.userPic.setOnClickListener(clickListener);
            messageViewHolder.userName.setTag(position);
            messageViewHolder.userName.setOnClickListener(clickListener);
        }
        return convertView;
    }

    /**
     * pub_time is read as seconds and multiplied by 1000 for formatRelativeTime. A value of 0 or
     * below returns defaultTime.
     */
    private String formatTime(long pub_time) {
        String time = defaultTime;
        if(pub_time > 0){
            time = StringUtils.formatRelativeTime(context, pub_time * 1000);
        }
        return time;
    }

    /**
     * One listener serves every row and tells the avatar and name views apart by id. Both cases
     * unbox the Integer tag set in getView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                 case R.id.msg_from_user_pic:
                case R.id.msg_from_user_name:
                     int position = (Integer) v.getTag();
                     if (listener != null) {
                         listener.onUserClick(position, getMessage(position));
                     }
                    break;
            }
        }
    };
    
    /**
     * A null listener is allowed; taps are then ignored.
     */
    public void setListener(MessageClickListener listener) {
    	this.listener = listener;
    }
    
    class MessageViewHolder {
        public ImageView userPic;
        public TextView userName;
        public TextView sendTime;
        public TextView content;
        public ImageView videoPic;
        public TextView comment;
    }
    
    /**
     * Receives the tapped row's position and its message, which is looked up again when the tap
     * happens.
     */
    public interface MessageClickListener {
    	public void onUserClick(int position, UserMessageData messageData);
    }
}
