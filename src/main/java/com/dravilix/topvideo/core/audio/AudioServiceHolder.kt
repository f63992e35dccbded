/*
 * Keeps one connection per process to AudioPlayService. subscribe runs an action on the connected
 * binder, or queues it and starts a bind when none is in progress. onServiceConnected stores the
 * binder and runs the queued actions in the order they were added. onServiceDisconnected clears
 * both the binder and the binding flag, so the next subscribe binds again.
 */
package com.dravilix.topvideo.core.audio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.dravilix.base.utils.Log
import com.dravilix.topvideo.core.audio.service.AudioPlayBinder
import com.dravilix.topvideo.core.audio.service.AudioPlayService

/**
 * Holds the connection to AudioPlayService. The service is started and bound on the first
 * subscribe; actions given before it is connected run once it is.
 */
class AudioServiceHolder private constructor(private val context: Context) {

    /** One holder for the whole application. */
    class Manager {
        private var holder: AudioServiceHolder? = null

        @Synchronized
        fun getHolder(context: Context): AudioServiceHolder {
            // The first context given wins, and only its application context is kept, so the
            // holder outlives any activity.
            return holder ?: AudioServiceHolder(context.applicationContext).also { holder = it }
        }
    }

    companion object {
        private const val TAG = "AudioServiceHolder"

        @JvmField
        val manager = Manager()
    }

    var service: AudioPlayBinder? = null
        private set

    /**
     * True from the bind request until a disconnect, so repeated subscribes while waiting queue
     * their actions without binding twice.
     */
    private var binding = false
    private val pending = ArrayList<(AudioPlayBinder) -> Unit>()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            Log.d(TAG, "onServiceConnected")
            // A binder of another type leaves service null and the queued actions waiting.
            val playService = (binder as? AudioPlayService.ServiceBinder)?.getService() ?: return
            service = playService
            // The queue is copied and cleared before any action runs, so the walk happens over a
            // list that nothing else changes.
            val actions = ArrayList(pending)
            pending.clear()
            actions.forEach { it(playService) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d(TAG, "onServiceDisconnected")
            service = null
            binding = false
        }
    }

    /**
     * Runs the action with the service at once when connected, else after connecting.
     */
    fun subscribe(action: (AudioPlayBinder) -> Unit) {
        val current = service
        if (current != null) {
            action(current)
            return
        }
        pending.add(action)
        if (!binding) {
            binding = true
            val intent = Intent(context, AudioPlayService::class.java)
            // Started as well as bound, so playback goes on when the pages unbind.
            context.startService(intent)
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }
}
