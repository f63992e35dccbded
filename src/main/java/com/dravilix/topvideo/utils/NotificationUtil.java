/*
 * Posts status-bar notifications described by a NotificationBuilder. showNotification picks the
 * large icon: an image URL loaded asynchronously, a drawable resource, or the launcher icon as
 * fallback. buildNotification then wraps the caller's Intent in a PendingIntent matching the
 * builder's action type and fills a NotificationCompat.Builder, and postNotification applies
 * style, big view, defaults, icon and flags before handing the result to NotificationManager. The
 * builder's notificationId is both the PendingIntent request code and the NotificationManager id,
 * so cancelNotification with that same id removes what was posted.
 */
package com.dravilix.topvideo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.topvideo.R;

public class NotificationUtil {

    /**
     * The builder must not be null, since its imageUrl is read first. With no URL, a positive
     * iconResId is decoded here on the calling thread; an iconResId of 0 passes a null bitmap on,
     * which later becomes the launcher icon.
     */
    public static void showNotification(final Context context, final Intent intent, final NotificationBuilder builder) {
        if (TextUtils.isEmpty(builder.imageUrl)) {
            if (builder.iconResId > 0) {
                buildNotification(context, intent, builder, BitmapFactory.decodeResource(context.getResources(), builder.iconResId));
            } else {
                buildNotification(context, intent, builder, null);
            }
        } else {
            // The success and failure callbacks both reach buildNotification, so a notification is
            // still posted when the image fails to load, just with the launcher icon.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.with(context).load(builder.imageUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                            buildNotification(context, intent, builder, bitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            buildNotification(context, intent, builder, null);
                        }
                    });
                }
            });
        }
    }

    private static void buildNotification(Context context, Intent intent, NotificationBuilder builder, Bitmap bitmap) {
        PendingIntent pendingIntent = null;
        // notificationId doubles as the PendingIntent request code, so each id gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the
        // same id; FLAG_IMMUTABLE, as Android 12 requires of an app that targets it. An actionType
        // outside the three constants, or the activity type without an intent, leaves pendingIntent
        // null.
        switch (builder.actionType) {
            case NotificationBuilder.TYPE_BROADCAST:
                pendingIntent = PendingIntent.getBroadcast(context, builder.notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case NotificationBuilder.TYPE_SERVICE:
                pendingIntent = PendingIntent.getService(context, builder.notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case NotificationBuilder.TYPE_ACTIVITY://activity
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(context, builder.notificationId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                break;
            default:
                break;
        }

        // A null bitmap, from no image, a failed load or an undecodable resource, is replaced
        // here, so every posted notification carries a large icon.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
        }

        // The content string doubles as the ticker text; setAutoCancel asks for the notification
        // to be removed when tapped.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setContentTitle((CharSequence) builder.title)
                .setContentText((CharSequence) builder.content)
                .setLargeIcon(bitmap)
                .setTicker(builder.content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // style and bigContentView are applied in postNotification, so callers that build their own
        // NotificationCompat.Builder get the same handling.
        postNotification(context, nb, builder.notificationId, builder.style, builder.bigContentView);
    }

    /**
     * Builds a bare Notification with a fixed icon and an empty-layout content view and returns it
     * without posting it.
     */
    public static Notification createEmptyNotification(Context context) {
        Notification notification = new Notification();
        notification.icon = R.drawable.abc_ab_share_pack_mtrl_alpha;
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.yf_view_empty_notify);
        return notification;
    }

    /**
     * API 16及以上才设置bigContentView
     */
    public static void postNotification(Context context, NotificationCompat.Builder builder,
                               int notificationId, NotificationCompat.Style style, RemoteViews bigContentView) {
        if (style != null) {
            builder.setStyle(style);
        }
        // setOngoing is applied before build(), but the flags assignment further down replaces the
        // whole flags field, so the ongoing flag it sets does not reach the posted notification.
        builder.setOngoing(true);
        Notification notification = builder.build();

        if (bigContentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = bigContentView;
        }

        // Plain assignment: default sound, vibration and lights are always on, whatever defaults
        // the caller's builder set.
        notification.defaults = Notification.DEFAULT_ALL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_DEFAULT; // 优先级
        }
        // Set after build(), so this small icon wins over any that a caller-supplied builder
        // chose.
        notification.icon = R.drawable.yf_ic_notification;
        // Leaves FLAG_AUTO_CANCEL as the only flag; any flag build() produced is dropped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with an id already on screen replaces that notification rather than adding
        // a second one.
        manager.notify(notificationId, notification);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @SuppressWarnings("unchecked")
    public static class NotificationBuilder<T extends NotificationBuilder> {
        public static final int TYPE_ACTIVITY = 0;
        public static final int TYPE_BROADCAST = 1;
        public static final int TYPE_SERVICE = 2;
        private int notificationId;
        private String title;
        private String content;
        private String imageUrl;
        private int iconResId;
        /**
         * Defaults: an activity PendingIntent, notification id 0, and iconResId 0, meaning no
         * resource icon.
         */
        private int actionType = TYPE_ACTIVITY;
        private NotificationCompat.Style style;
        private RemoteViews bigContentView;

        public T setContent(String content) {
            this.content = content;
            return self();
        }

        public T setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return self();
        }

        public T setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return self();
        }

        public T setStyle(NotificationCompat.Style style) {
            this.style = style;
            return self();
        }

        public T setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return self();
        }

        public T setTitle(String title) {
            this.title = title;
            return self();
        }

        public T setBigContentView(RemoteViews bigContentView) {
            this.bigContentView = bigContentView;
            return self();
        }

        public T setActionType(int actionType) {
            this.actionType = actionType;
            return self();
        }

        protected T self() {
            return (T) this;
        }
    }
}
