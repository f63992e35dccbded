/*
 * Converts chat message JSON to and from ChatBody objects, and turns a body into text for display.
 * parseChatBody reads chat_type and chat_data and passes the content to parseContent. When the
 * message cannot be recognized, it falls back to a ChatNullBody that holds the raw string.
 * getDisplayText and toJson both branch on that ChatNullBody case. An unrecognized message
 * therefore shows the not-supported string and serializes back to its original text.
 */
package com.dravilix.topvideo.core.im.parser;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.im.protocol.ChatBody;
import com.dravilix.topvideo.core.im.protocol.ChatMsgType;
import com.dravilix.topvideo.core.im.protocol.ChatNullBody;
import com.dravilix.topvideo.core.im.protocol.chat.BaseChatContent;
import com.dravilix.topvideo.core.im.protocol.chat.ChatImageContent;
import com.dravilix.topvideo.core.im.protocol.chat.ChatTextContent;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** 聊天消息JSON转换工具类 */
public class ChatMessageParser {

    private static final String LOG_TAG = "ChatMessageParser";
    /**
     * Matches everything from a '<' to the next '>', so "<a href=x>" is removed whole; a lone '<'
     * with no closing '>' is left in place.
     */
    private static final String HTML_TAG_REGEX = "<[^>]+>";

    /** 按消息类型解析消息内容
     * @param json 消息内容数据
     * @return BaseChatContent的实现类，如ChatImageContent */
    public static BaseChatContent parseContent( ChatMsgType type, String json ) {
        // Stays null when type is null or is not TEXT, HTML or IMAGE; TEXT and HTML both read into
        // ChatTextContent.
        BaseChatContent body = null;
        if( type != null ) {
            switch( type ) {
            case HTML:
            case TEXT:
                body = JacksonUtils.shareJacksonUtils().parseJson2Obj( json, ChatTextContent.class );
                break;
            case IMAGE:
                body = JacksonUtils.shareJacksonUtils().parseJson2Obj( json, ChatImageContent.class );
                break;
            default:
                break;
            }
        }
        return body;
    }

    /** 解析消息体
     * @param json 消息数据JSON
     * @return 对应不同类型的Body */
    public static ChatBody parseChatBody( String json ) {
        Log.i( LOG_TAG, "parseChatBody json:" + json );
        ChatBody body = null;
        // Declared outside the try so the icon step below can still use the parsed object when a
        // later step fails or the required keys are missing.
        JSONObject content = null;
        try {
            content = new JSONObject( json );
            // Both keys are required; a message with only one of them leaves body null and becomes
            // a ChatNullBody below.
            if( content.has( "chat_type" ) && content.has( "chat_data" ) ) {
                ChatMsgType type = ChatMsgType.formatValue( content.getInt( "chat_type" ) );
                BaseChatContent data = parseContent( type, content.getJSONObject( "chat_data" ).toString() );
                // data is null for any type parseContent does not handle, so such messages also
                // fall back to ChatNullBody.
                if( data != null ) {
                    body = new ChatBody();
                    body.chat_type = type;
                    body.chat_data = data;
                }
            }
        } catch( JSONException e ) {
            e.printStackTrace();
        }

        // 无法识别的消息保留原始内容
        if( body == null ) {
            ChatNullBody nullBody = new ChatNullBody();
            // The input string is kept unchanged, so toJson later returns exactly this text for
            // the body.
            nullBody.body = json;
            body = nullBody;
        }
        try {
            // The icon is copied whenever the text parsed as a JSON object, even onto a
            // ChatNullBody; for example, {"icon":"a.png"} yields a ChatNullBody with icon "a.png".
            // Any error here is printed and leaves icon unset.
            if( content != null && content.has( "icon" ) ) {
                body.icon = content.getString( "icon" );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return body;
    }

    /** 取得json消息的显示文字 */
    public static String getDisplayTextFromJson( Context context, String json ) {
        // parseChatBody falls back to ChatNullBody, so malformed or unknown JSON gives the
        // not-supported string.
        ChatBody body = parseChatBody( json );
        return getDisplayText( context, body );
    }

    public static String getDisplayText( Context context, ChatBody body ) {
        String text = null;
        // A null body gives null, not an empty string.
        if( body == null ) {
            text = null;
        } else if( body instanceof ChatNullBody ) {
            text = context.getString( R.string.yf_chat_content_not_support );
        } else {
            switch( body.chat_type ) {
            case TEXT:
            case HTML:
                // The cast relies on parseContent storing a ChatTextContent for both TEXT and
                // HTML.
                ChatTextContent chatText = (ChatTextContent) body.chat_data;
                // Strips tags and turns &nbsp; into spaces, e.g. "<b>hi</b>&nbsp;there" becomes
                // "hi there". A null content throws here.
                text = Pattern.compile( HTML_TAG_REGEX, Pattern.CASE_INSENSITIVE ).matcher( chatText.content ).replaceAll( "" ).replace( "&nbsp;", " " );
                break;
            case IMAGE:
                // An image shows a fixed placeholder string from resources, not any of its
                // content.
                text = context.getString( R.string.yf_chat_content_img );
                break;
            default:
                // parseChatBody never builds a ChatBody with another type, so this is reached only
                // for bodies created elsewhere.
                text = context.getString( R.string.yf_chat_content_not_support );
                break;
            }
        }
        return text;
    }

    /** 将ChatBody转换为Json */
    public static String toJson( ChatBody body ) {
        String json = null;
        if( body == null ) {
            json = null;
        } else if( body instanceof ChatNullBody ) {
            // Returns the stored raw string instead of serializing, so an unrecognized message
            // round-trips unchanged; its icon field is not included.
            json = ( (ChatNullBody) body ).body;
        } else {
            // Recognized bodies are serialized by the shared Jackson helper.
            json = JacksonUtils.shareJacksonUtils().parseObj2Json( body );
        }
        return json;
    }
}
