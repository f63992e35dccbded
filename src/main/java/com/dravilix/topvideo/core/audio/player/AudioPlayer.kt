/*
 * Keeps the queue of the album being played and drives an AndroidPlayerCallback over it,
 * registering itself as that callback's listener on construction. playAt picks an index and hands
 * its url to the media player. onPrepared reports the start and begins a once-a-second progress
 * loop on the main thread. onCompletion advances with playNext, which loads the next server page
 * when the queue ends. Every event goes to the single AudioListener, with albumMd as its url.
 */
package com.dravilix.topvideo.core.audio.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dravilix.base.utils.Log
import com.dravilix.base.utils.http.HttpConnectManager
import com.dravilix.base.utils.http.OnRequestListener
import com.dravilix.topvideo.core.audio.AndroidPlayerCallback
import com.dravilix.topvideo.core.audio.AudioApi
import com.dravilix.topvideo.core.audio.Model

/**
 * Plays the audios of one album in list order. The queue is the list handed in, or else the pages
 * of the album loaded from the server; when the queue runs out the next page is loaded.
 */
class AudioPlayer(private val context: Context, private val playerCallback: AndroidPlayerCallback)
    : AndroidPlayerCallback.Listener {

    companion object {
        private const val TAG = "AudioPlayer"
        const val PAGE_SIZE = 15
        private const val PROGRESS_INTERVAL_MS = 1000L
    }

    private var listener: AudioListener<AudioModel>? = null
    private val playList = ArrayList<AudioModel>()
    /**
     * -1 means no current audio; getCurrentAudio returns null for it and for any index past the
     * end of the queue.
     */
    private var currentIndex = -1
    private var albumMd: String? = null
    /** The album image; callers pass it where the service names the parameter sourceName. */
    private var albumCover: String? = null
    /**
     * Chooses the order parameter of page requests: "asc" when true, "desc" otherwise.
     */
    private var ascending = false
    private val handler = Handler(Looper.getMainLooper())

    private val progressTask = object : Runnable {
        override fun run() {
            // The loop reposts itself only while playing, so it ends by itself after a pause;
            // playAt, pause, stop and the player callbacks also remove it.
            if (playerCallback.isPlaying()) {
                listener?.dispatchProgress(playerCallback.getCurrentPosition(), playerCallback.getDuration())
                handler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    init {
        playerCallback.setListener(this)
    }

    fun setListener(listener: AudioListener<AudioModel>?) {
        this.listener = listener
    }

    /**
     * Plays list[startIndex]; without a list the album's first page is loaded and played from
     * startIndex. needRandom carries the list order: true for ascending.
     */
    fun playAlbumList(albumMd: String, albumCover: String?, needRandom: Boolean?, startIndex: Int, list: List<AudioModel>?) {
        Log.d(TAG, "playAlbumList albumMd=$albumMd startIndex=$startIndex size=${list?.size}")
        this.albumMd = albumMd
        this.albumCover = albumCover
        // Only Boolean true gives ascending order; false and null both mean descending.
        this.ascending = needRandom == true
        playList.clear()
        currentIndex = -1
        if (list != null && !list.isEmpty()) {
            playList.addAll(list)
            playAt(startIndex)
        } else {
            // startIndex indexes the page to come; e.g. 3 plays the fourth audio of the first
            // page, and 15 or more only logs and plays nothing.
            loadNextPage(startIndex)
        }
    }

    private fun playAt(index: Int) {
        if (index < 0 || index >= playList.size) {
            Log.d(TAG, "playAt out of list: $index size=${playList.size}")
            return
        }
        currentIndex = index
        // Removed so no progress is reported before the new audio is prepared; onPrepared starts
        // the loop again.
        handler.removeCallbacks(progressTask)
        playerCallback.play(playList[index].url)
    }

    /**
     * Loads the page after the last audio of the queue and plays the audio at playIndex of the
     * grown queue. An empty page stops playback.
     */
    private fun loadNextPage(playIndex: Int) {
        val md = albumMd ?: return
        // Asks for the page after the queue's last audio id; e.g. a 15-audio queue asks for audios
        // after the 15th id, and an empty queue sends "" for the first page.
        val lastId = if (playList.isEmpty()) "" else playList[playList.size - 1].audioId
        val param = Model.AudioListParam(context, md, lastId, PAGE_SIZE, if (ascending) "asc" else "desc")
        AudioApi.requestAudioList(context, param, OnRequestListener { _, state, result, _ ->
            // An answer for an album that is no longer played is dropped.
            if (md != albumMd) {
                return@OnRequestListener
            }
            val page = result as? List<*>
            if (state == HttpConnectManager.STATE_SUCCESS && page != null && !page.isEmpty()) {
                // Rows are appended in order, so a playIndex equal to the queue size before the
                // request points at the first new audio.
                page.filterIsInstance<Model.AudioListModel>().mapTo(playList) {
                    AudioModel(it.audio_id, it.title, it.source, it.ly, albumCover ?: "")
                }
                playAt(playIndex)
            } else if (state == HttpConnectManager.STATE_FAILED) {
                // The HTTP state itself is passed as the error code, not a MediaPlayer code.
                listener?.dispatchError(getCurrentAudio(), md, state)
            } else {
                // A successful empty page, or any other state, ends playback at the end of the
                // queue and sends a stop event.
                stop()
            }
        })
    }

    fun seek(time: Int) {
        playerCallback.seekTo(time)
    }

    fun pause() {
        if (playerCallback.isPlaying()) {
            playerCallback.pause()
            handler.removeCallbacks(progressTask)
            listener?.dispatchPause(getCurrentAudio(), albumMd ?: "")
        }
    }

    /**
     * Goes on where playback paused; after a stop or an error the current audio starts again.
     */
    fun resume() {
        // There is nothing to resume without a current audio, and nothing to do while it already
        // plays.
        if (getCurrentAudio() == null || playerCallback.isPlaying()) {
            return
        }
        if (playerCallback.resume()) {
            handler.post(progressTask)
            listener?.dispatchResume(getCurrentAudio(), albumMd ?: "")
        } else {
            // prepared was false (stopped or failed), so the current audio is prepared again from
            // its start.
            playAt(currentIndex)
        }
    }

    fun stop() {
        playerCallback.stop()
        handler.removeCallbacks(progressTask)
        listener?.dispatchStop(getCurrentAudio(), albumMd ?: "")
    }

    /**
     * Stops and lets go of the media player; the service calls it when it is destroyed.
     */
    fun release() {
        stop()
        playerCallback.release()
    }

    fun isPlaying(): Boolean = playerCallback.isPlaying()

    fun playNext() {
        // e.g. at index 14 of a 15-audio queue this loads the next page and plays its first audio,
        // at index 15.
        if (currentIndex + 1 < playList.size) {
            playAt(currentIndex + 1)
        } else {
            loadNextPage(playList.size)
        }
    }

    fun playPrevious() {
        // At the first audio nothing happens; no earlier page is loaded.
        if (currentIndex > 0) {
            playAt(currentIndex - 1)
        }
    }

    /**
     * Skips the rest of the loaded queue and plays the first audio of the album's next page.
     */
    fun playNextAlbum() {
        // Unlike playNext, this ignores currentIndex: with 15 audios loaded and index 3 playing,
        // it still plays index 15 from the new page.
        loadNextPage(playList.size)
    }

    fun getCurrentAudio(): AudioModel? = if (currentIndex >= 0 && currentIndex < playList.size) playList[currentIndex] else null

    /**
     * The current url is the album md, not the url of the audio.
     */
    fun getCurrentUrl(): String? = albumMd

    override fun onPrepared() {
        listener?.dispatchStart(getCurrentAudio(), albumMd ?: "")
        handler.post(progressTask)
    }

    override fun onCompletion() {
        handler.removeCallbacks(progressTask)
        // Completion goes straight on to the next audio; no stop event is sent in between.
        playNext()
    }

    override fun onError(what: Int) {
        handler.removeCallbacks(progressTask)
        // The queue and currentIndex are kept, so resume prepares this audio again.
        listener?.dispatchError(getCurrentAudio(), albumMd ?: "", what)
    }
}
