/*
 * Turns pass-through push payloads (the JSON extra) into app scheme URLs, shows a notification for
 * each one, and builds click intents that carry the push way, message ID and push source as
 * extras. buildPushUrl is the shared step. It maps info_type video, topic or web to a URL and can
 * record a show statistic through PushInstance. Any other type gives null, which stops the
 * notification. showNotification picks a big-picture, big-text or plain notification.
 * statPushClickFromIntent reads the push way and source back from the URI query or the intent
 * extras and forwards the click to PushInstance.
 */
package com.dravilix.topvideo.core.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.push.data.ExpandPushInfo;
import com.dravilix.topvideo.core.push.data.PushInfo;
import com.dravilix.topvideo.utils.NotificationUtil;
import com.dravilix.topvideo.utils.SchemeHandler;

import java.net.URLEncoder;
import java.util.Random;

/**
 * 
 * 对透传消息以各种消息类型进行区分处理，并构建成Intent
 * 
 */
public class PushMessageHandler {
	/**
	 * In the video URL the title, pic and url values are URL-encoded, while md is placed raw
	 * twice, as md and as pageid. pushway is the SDK channel and way is the push source.
	 */
	private static final String VIDEO_URL_FORMAT = "yftv://videodetail?md=%s&title=%s&duration=%d&pushway=%d&pic=%s&url=%s&page=%s&pageid=%s&way=%d";
	private static final String GROUP_URL_FORMAT = "yftv://group?id=%d&title=%s&way=%d";
	private static final String TYPE_VIDEO = "video";
	private static final String TYPE_TOPIC = "topic";
	private static final String TYPE_WEB = "web";
	private static final String TAG = "PushMessageHandler";

	public static void handlePushMessage(Context context, int pushWay, String msgId, String title, 
			String content, String extra) {
		Log.d(TAG,"handlePushMessage context: "+context+" pushWay: "+pushWay+" title: "+title+" content: "+content+" extra: "+extra);
		PushInfo pushInfo = JacksonUtils.shareJacksonUtils().parseJson2Obj(extra, PushInfo.class);
		String url = buildPushUrl(context, pushInfo, true, pushWay, msgId);
		Log.d(TAG,"handlePushMessage url: "+url);
		// A non-null url means the payload parsed and matched a type, so pushInfo fields are read
		// only inside this branch.
		if (url != null) {
			NotificationBuilder notifier = new NotificationBuilder()
					.setMsgId(msgId)
					.setTitle(title)
					.setContent(content)
					.setImageUrl(pushInfo.icon)
					.setExpandInfo(pushInfo.expand)
					.setPushWay(pushWay)
					.setUrl(url);
			Intent intent = createPushClickIntent(context, url, pushWay, msgId, pushInfo.way);
			showNotification(context, intent, notifier);
		}
	}
	
	/**
	 * Only records the show statistic; the built URL is thrown away.
	 */
	public static void statPushShow(Context context, String msgContent, int pushWay, String msgId) {
		PushInfo pushInfo = JacksonUtils.shareJacksonUtils().parseJson2Obj(msgContent, PushInfo.class);
		buildPushUrl(context, pushInfo, true, pushWay, msgId);
	}

	/**
	 * Returns null for a null payload, an empty info_type, an unknown type, or a type whose
	 * required fields are empty. When stat is true, a successful match also records a show
	 * statistic of type 1, 3 or 2.
	 */
	private static String buildPushUrl(Context context, PushInfo pushInfo, boolean stat, int pushWay, String msgId) {
        String url = null;
        if (pushInfo != null && !StringUtils.isEmpty(pushInfo.info_type  ) ) {
            // A video push needs both md and url. If either is missing, the chain falls through to
            // the unsupported-type log.
            if (TYPE_VIDEO.equals(pushInfo.info_type) && !StringUtils.isEmpty(pushInfo.md)
                    && !StringUtils.isEmpty(pushInfo.url)) {
                if (stat) {
                    // push type 1: video
                    PushInstance.statPushShow(context, pushWay, 1, msgId, pushInfo.md, pushInfo.way);
                }
                String name = pushInfo.title != null ? pushInfo.title : "";
                String thumb = pushInfo.pic != null ? pushInfo.pic: "";
                // The one-argument URLEncoder.encode uses the platform default charset and turns
                // spaces into '+', so a title of "a b" becomes "a+b".
                url = String.format(VIDEO_URL_FORMAT, pushInfo.md, URLEncoder.encode(name),
                        pushInfo.duration, pushWay, URLEncoder.encode(thumb),
                        URLEncoder.encode(pushInfo.url), "push", pushInfo.md, pushInfo.way);
            } else if (TYPE_TOPIC.equals(pushInfo.info_type)) {
                if (stat) {
                    // push type 3: topic
                    PushInstance.statPushShow(context, pushWay, 3, msgId, String.valueOf(pushInfo.sid), pushInfo.way);
                }
                String name = pushInfo.title != null ? pushInfo.title : "";
                url = String.format(GROUP_URL_FORMAT, pushInfo.sid, URLEncoder.encode(name), pushInfo.way);
            } else if (TYPE_WEB.equals(pushInfo.info_type) && !StringUtils.isEmpty(pushInfo.url)) {
                if (stat) {
                    // push type 2: web
                    PushInstance.statPushShow(context, pushWay, 2, msgId, pushInfo.url, pushInfo.way);
                }
                // A web push opens the payload URL exactly as sent, with no encoding or extra
                // parameters.
                url = pushInfo.url;
            } else {
                Log.e(TAG, "推送的数据不支持的类型");
            }
        }
        return url;
	}

	public static void showNotification(Context context, Intent intent, NotificationBuilder builder) {
		if (context != null && builder != null && builder.url != null) {
			ExpandPushInfo expand = builder.expandInfo;
			// Each notification gets a new random ID before it is shown.
			builder.setNotificationId(new Random().nextInt());
			// Expanded styles are used only on API 16 and above. Older devices, unknown expand
			// types, and an empty pic or content all fall through to the plain notification.
			if (expand != null && supportsExpandedNotification()) {
				if ("pic".equals(expand.type) && !StringUtils.isEmpty(expand.pic)) {
					showPicNotification(context, intent, builder, expand);
					return;
				} else if ("text".equals(expand.type) && !StringUtils.isEmpty(expand.content)) {
					showTextNotification(context, intent, builder, expand);
					return;
				}
			}
			NotificationUtil.showNotification(context, intent, builder);
		} else {
			Log.d(TAG, "showNotification error");
		}
	}

	private static boolean supportsExpandedNotification() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	private static void showPicNotification(final Context context, final Intent intent, 
			final NotificationBuilder builder, final ExpandPushInfo expand) {
		// The bitmap loads asynchronously, and each callback shows the notification. A failed
		// image therefore still produces a plain notification, only without the big view.
		ImageLoader.with(context).load(expand.pic).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
				Log.d(TAG, "showNotification image onLoadingComplete resource: " + resource);
				// A null bitmap skips the custom big view but still shows the notification.
				if (resource != null) {
					RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.yf_notify_push_video_big);
					contentView.setTextViewText(R.id.content, expand.title);
					if (expand.sub != null) {
						contentView.setTextViewText(R.id.duration, expand.sub);
					} else {
						contentView.setViewVisibility(R.id.duration, View.GONE);
					}
					contentView.setImageViewBitmap(R.id.background, resource);
					// The play icon shows only when play_visible is exactly 1; any other value
					// hides it.
					contentView.setViewVisibility(R.id.play, expand.play_visible == 1 ? View.VISIBLE : View.GONE);
					builder.setBigContentView(contentView);
				}
				NotificationUtil.showNotification(context, intent, builder);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				Log.d(TAG, "showNotification image onLoadFailed: " + e);
				NotificationUtil.showNotification(context, intent, builder);
			}
		});
	}

	private static void showTextNotification(Context context, Intent intent, NotificationBuilder builder, ExpandPushInfo expand) {
		// The summary text is taken from the payload as it stands and may be null.
		builder.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(expand.content)
				.setBigContentTitle(expand.title)
				.setSummaryText(expand.summary));
		NotificationUtil.showNotification(context, intent, builder);
	}
	
	/**
	 * The msgId travels in the uid parameter. An empty url falls back to the launch scheme, so
	 * tapping still opens the app.
	 */
	public static Intent createPushClickIntent(Context context, String url, int mPushWay, String uid, int pushSource) {
		Log.d(TAG,"createPushClickIntent url: "+url+" pushWay: "+mPushWay+" msgId: "+uid+" pushSource: "+pushSource);
		Intent intent = SchemeHandler.createIntent(context, StringUtils.isEmpty(url) ? "yftv://launch"
				: url);
		intent.putExtra("push_msg_id", uid);
		intent.putExtra("push_way", mPushWay);
		intent.putExtra("push_source", pushSource);
		// NEW_TASK lets the intent be started from a non-Activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	/**
	 * Unlike handlePushMessage, this passes stat=false, so no show statistic is recorded. A
	 * payload that does not parse gives the launch URL and push source 0.
	 */
	public static Intent createPushClickIntentByMsgContent(Context context, int pushWay, String msgContent, String uid) {
		Log.d(TAG,"createPushClickIntentByMsgContent msgContent: "+msgContent+" pushWay: "+pushWay+" msgId: "+uid);
		PushInfo pushInfo = JacksonUtils.shareJacksonUtils().parseJson2Obj(msgContent, PushInfo.class);
		String url = buildPushUrl(context, pushInfo, false, pushWay, uid);
		Intent intent = SchemeHandler.createIntent(context, StringUtils.isEmpty(url) ? "yftv://launch" : url);
		intent.putExtra("push_msg_id", uid);
		intent.putExtra("push_way", pushWay);
		intent.putExtra("push_source", pushInfo != null ? pushInfo.way : 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Values in the URI query take priority over intent extras. For example, "pushway=2" with no
	 * way parameter keeps push way 2 and takes the source from the push_source extra.
	 */
	public static void statPushClickFromIntent(Context context, Intent intent, String target, int pushType) {
		Log.d(TAG, "statPushClickFromIntent intent: "+intent+" vid:  "+target+" pushType:  "+pushType);
		if (context != null && intent != null) {
			int pushWay = 0;
			int pushSource = 0;
			Uri uri = intent.getData();
			Log.d(TAG, "statPushClickFromIntent uri: "+uri);
			if (uri != null) {
				String pushWayStr = uri.getQueryParameter("pushway");
				String pushSourceStr = uri.getQueryParameter("way");
				Log.d(TAG, "statPushClickFromIntent pushWayStr: "+pushWayStr+" wayStr: "+pushSourceStr);
				try {
					// If pushway cannot be parsed, the exception skips the way assignment, so both
					// values stay 0 and fall back to the extras. If only way fails, the parsed
					// pushWay is kept.
					pushWay = !StringUtils.isEmpty(pushWayStr) ? Integer.valueOf(pushWayStr) : 0;
					pushSource = !StringUtils.isEmpty(pushSourceStr) ? Integer.valueOf(pushSourceStr) : 0;
				} catch (Exception e) {
					// malformed numbers fall back to the intent extras below
					pushSource = 0;
				}
			}
			// Zero or negative values count as missing, the same as absent ones.
			if (pushWay <= 0) pushWay = intent.getIntExtra("push_way", 0);
			if (pushSource <= 0) pushSource = intent.getIntExtra("push_source", 0);
			Log.d(TAG, "statPushClickFromIntent pushWay: "+pushWay+" pushSource: "+pushSource);
			// Without a positive push way the intent is not treated as a push click, and nothing
			// is recorded.
			if (pushWay > 0) {
				String uid = intent.getStringExtra("push_msg_id");
				Log.d(TAG, "statPushClickFromIntent msgId: "+ uid);
				PushInstance.statPushClick(context, pushWay, pushType, uid, target, pushSource);
			}
		}
	}

	/**
	 * Adds push fields to the generic notification builder. showNotification shows nothing unless
	 * url is non-null.
	 */
	public static class NotificationBuilder extends NotificationUtil.NotificationBuilder<NotificationBuilder> {
		String msgId;
		String url;
		int pushWay;
		ExpandPushInfo expandInfo;

		public NotificationBuilder setMsgId(String msgId) {
			this.msgId = msgId;
			return this;
		}

		public NotificationBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		public NotificationBuilder setPushWay(int pushWay) {
			this.pushWay = pushWay;
			return this;
		}

		public NotificationBuilder setExpandInfo(ExpandPushInfo expandInfo) {
			this.expandInfo = expandInfo;
			return this;
		}

	}

}
