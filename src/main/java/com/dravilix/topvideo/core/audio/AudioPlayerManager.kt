/*
 * Reaches the service through the application-wide AudioServiceHolder. Once setPlayerListener has
 * run, it registers a private AudioPlayerCallback. That callback turns start, resume, pause and
 * stop into onPlay and onPause, and album changes into onDetailChanged. currentDetail rebuilds a
 * TopAudioDetail from the binder's current audio on every call. release must be called when the
 * view goes away: it drops the listener, removes the callback and makes later whenConnected
 * actions do nothing.
 */
package com.dravilix.topvideo.core.audio

import android.content.Context
import com.dravilix.topvideo.core.audio.player.AudioModel
import com.dravilix.topvideo.core.audio.service.AudioPlayBinder
import com.dravilix.topvideo.core.video.model.TopAudioDetail

/**
 * Gives a view the audio the service is on as an album detail, and tells it when the album
 * changes and when playback plays or pauses.
 */
class AudioPlayerManager(context: Context) {

    interface Listener {
        fun onDetailChanged(detail: TopAudioDetail?)

        fun onPlay()

        fun onPause()
    }

    private val holder = AudioServiceHolder.manager.getHolder(context)
    private var playerListener: Listener? = null
    /**
     * The album md last reported. It is seeded from the service on connect, so the first start of
     * the same album does not count as a change.
     */
    private var lastAlbumMd: String? = null
    private var released = false

    private val stateCallback = object : AudioPlayerCallback() {
        override fun onStart(model: AudioModel?, url: String) {
            // The url is the album md, so onDetailChanged fires, before onPlay, only when a start
            // belongs to a different album.
            if (url != lastAlbumMd) {
                lastAlbumMd = url
                playerListener?.onDetailChanged(currentDetail())
            }
            playerListener?.onPlay()
        }

        override fun onResume(model: AudioModel?, url: String) {
            playerListener?.onPlay()
        }

        override fun onPause(model: AudioModel?, url: String) {
            playerListener?.onPause()
        }

        // The view is shown a stop as a pause.
        override fun onStop(model: AudioModel?, url: String) {
            playerListener?.onPause()
        }
    }

    fun whenConnected(action: (AudioPlayBinder) -> Unit) {
        holder.subscribe {
            // Actions queued before connecting may run after release; this check turns them into
            // no-ops.
            if (!released) {
                action(it)
            }
        }
    }

    fun addListener(listener: AudioPlayerCallback) {
        // Without a connected service the listener is neither added nor kept for later; use
        // whenConnected to wait for the connection.
        holder.service?.addListener(listener)
    }

    fun removeListener(listener: AudioPlayerCallback) {
        holder.service?.removeListener(listener)
    }

    fun setPlayerListener(listener: Listener?) {
        playerListener = listener
        whenConnected {
            lastAlbumMd = it.getCurrentUrl()
            it.addListener(stateCallback)
        }
    }

    /**
     * The album and audio the service is on, or null when it has none (or is not connected).
     */
    fun currentDetail(): TopAudioDetail? {
        val binder = holder.service ?: return null
        val audio = binder.getCurrentAudio() ?: return null
        val detail = TopAudioDetail()
        detail.md = binder.getCurrentUrl()
        detail.current_audio_id = audio.audioId
        detail.title = audio.title
        detail.source = audio.url
        detail.url = audio.url
        detail.ly = audio.sourceName
        detail.img = audio.cover
        return detail
    }

    /**
     * Goes on with the current audio.
     */
    fun play() {
        holder.subscribe { it.resume() }
    }

    fun release() {
        released = true
        playerListener = null
        holder.service?.removeListener(stateCallback)
    }
}
