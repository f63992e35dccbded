/*
 * Builds the notification from the binder's current audio each time update is called. It uses one
 * fixed id, so each update replaces the last one. Nothing in this class listens for state changes,
 * so callers must call update again after each one.
 */
package com.dravilix.topvideo.core.audio.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.dravilix.topvideo.R

/**
 * The notification of the audio being played; a tap opens its album page.
 */
class AudioNotification(private val context: Context, private val binder: AudioPlayBinder) {

    companion object {
        const val NOTIFICATION_ID = 0x2101
    }

    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Shows the current audio, ongoing while it plays; without a current audio the notification
     * goes away.
     */
    fun update() {
        val audio = binder.getCurrentAudio()
        if (audio == null) {
            cancel()
            return
        }
        // The link carries the current album md as its album_md parameter.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("yftv://audio?album_md=%s", binder.getCurrentUrl())))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23 (M), so older devices get FLAG_UPDATE_CURRENT
            // alone.
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        // The notification is ongoing only while playing, so the notification of a paused audio
        // can be swiped away.
        val builder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(audio.title)
                .setContentText(audio.sourceName)
                .setOngoing(binder.isPlaying())
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags))
        // NOTIFICATION_ID serves as both the PendingIntent request code and the notification id;
        // notifying again with it replaces the shown notification.
        manager.notify(NOTIFICATION_ID, builder.build())
    }

    fun cancel() {
        manager.cancel(NOTIFICATION_ID)
    }
}
