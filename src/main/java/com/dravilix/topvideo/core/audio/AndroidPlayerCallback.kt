/*
 * Wraps one lazily created MediaPlayer that is reused across urls. play resets the player and
 * prepares it asynchronously. The MediaPlayer callbacks set the prepared flag, which every control
 * method checks before touching the player. That flag keeps pause, seek, position and duration
 * away from a player that is idle, stopped or in error. release clears both the player and the
 * flag, and a later play builds a new player.
 */
package com.dravilix.topvideo.core.audio

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import com.dravilix.base.utils.Log

/**
 * Plays one audio url at a time with the Android MediaPlayer and reports prepared, completion and
 * error to its listener.
 */
open class AndroidPlayerCallback(context: Context) : MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    interface Listener {
        fun onPrepared()

        fun onCompletion()

        fun onError(what: Int)
    }

    companion object {
        private const val TAG = "AndroidPlayerCallback"
        /** The url could not be opened. */
        const val ERROR_DATA_SOURCE = -1
    }

    /**
     * The application context is kept so a long-lived player does not hold on to the caller's
     * activity.
     */
    private val appContext = context.applicationContext
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Starts the url once it is prepared; whatever played before is dropped.
     */
    open fun play(url: String) {
        // The player is created and its listeners registered only on the first play after
        // construction or after release.
        val player = mediaPlayer ?: MediaPlayer().also {
            it.setAudioStreamType(AudioManager.STREAM_MUSIC)
            it.setOnPreparedListener(this)
            it.setOnCompletionListener(this)
            it.setOnErrorListener(this)
            mediaPlayer = it
        }
        // reset returns a reused player to idle so setDataSource is accepted; prepared stays false
        // until onPrepared fires for the new url.
        player.reset()
        prepared = false
        try {
            player.setDataSource(appContext, Uri.parse(url))
            player.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "play " + url, e)
            // Any exception from setDataSource or prepareAsync is reported as ERROR_DATA_SOURCE
            // rather than as a MediaPlayer error code.
            listener?.onError(ERROR_DATA_SOURCE)
        }
    }

    override fun onPrepared(mp: MediaPlayer) {
        prepared = true
        mp.start()
        listener?.onPrepared()
    }

    override fun onCompletion(mp: MediaPlayer) {
        listener?.onCompletion()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Log.e(TAG, "onError what=$what extra=$extra")
        prepared = false
        listener?.onError(what)
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }

    open fun pause() {
        if (isPlaying()) {
            mediaPlayer?.pause()
        }
    }

    /**
     * Returns false when nothing prepared is there to resume (never played, stopped or failed).
     */
    open fun resume(): Boolean {
        val player = mediaPlayer
        if (!prepared || player == null) {
            return false
        }
        if (!player.isPlaying) {
            player.start()
        }
        return true
    }

    open fun stop() {
        if (prepared) {
            mediaPlayer?.stop()
        }
        // prepared drops even when nothing was prepared, so a resume afterwards returns false and
        // the caller has to play again.
        prepared = false
    }

    open fun seekTo(timeMs: Int) {
        if (prepared) {
            mediaPlayer?.seekTo(timeMs)
        }
    }

    open fun isPlaying(): Boolean = prepared && mediaPlayer?.isPlaying == true

    /**
     * Gives 0 both when unprepared and when no player exists.
     */
    open fun getCurrentPosition(): Int = if (prepared) mediaPlayer?.currentPosition ?: 0 else 0

    open fun getDuration(): Int = if (prepared) mediaPlayer?.duration ?: 0 else 0

    open fun release() {
        prepared = false
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
