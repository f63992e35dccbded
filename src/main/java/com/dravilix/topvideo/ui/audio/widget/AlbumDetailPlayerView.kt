/*
 * Compact player for one album's page. bindAlbum records the album's md, cover, sort order and
 * audio list, shows the first audio, and registers playerCallback with the audio service once;
 * release removes it. The service's current URL is compared with albumMd throughout, so progress,
 * seeks, the shown audio and the pause icon follow the service only while it plays this album.
 * Every service call goes through AudioServiceHolder's holder, whose subscribe lambda receives the
 * service binder.
 */
package com.dravilix.topvideo.ui.audio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dravilix.topvideo.R
import com.dravilix.topvideo.core.audio.AudioPlayerCallback
import com.dravilix.topvideo.core.audio.AudioServiceHolder
import com.dravilix.topvideo.core.audio.Model
import com.dravilix.topvideo.core.audio.player.AudioModel
import com.dravilix.topvideo.core.stat.StatTracker

/**
 * Player of the album page: the audio being played, play/pause, progress, previous and next.
 * It follows the service only while the service is on this view's album.
 */
class AlbumDetailPlayerView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val playButton: ImageView
    private val seekBar: SeekBar
    private val timeView: TextView

    private var statPage: String? = null
    private var statPageId: String? = null
    private var albumMd: String? = null
    private var albumCover: String? = null
    /**
     * True only when bindAlbum got the sort order "asc"; it is passed on to playAlbumList.
     */
    private var ascending = false
    /**
     * A copy of the list given to bindAlbum, so later changes to the caller's list do not reach
     * the play request.
     */
    private var playList: List<AudioModel> = ArrayList()
    /**
     * Keeps bindAlbum from registering playerCallback a second time when it runs again, and lets
     * release remove it only once.
     */
    private var listenerAdded = false

    /** Id of the audio shown (the one played when it is this album's). */
    var audioId: String? = null
        private set

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.yf_view_audio_album_player, this, true)
        titleView = findViewById(R.id.yfAudioPlayerTitle) as TextView
        playButton = findViewById(R.id.yfAudioPlayBtn) as ImageView
        seekBar = findViewById(R.id.yfAudioSeekBar) as SeekBar
        timeView = findViewById(R.id.yfAudioTimeView) as TextView
        playButton.setOnClickListener { togglePlay() }
        (findViewById(R.id.yfAudioPrevBtn) as TextView).setOnClickListener {
            // Previous and next go to the service whatever it is playing. Seek, progress and the
            // play button, by contrast, check the album first.
            AudioServiceHolder.manager.getHolder(getContext()).subscribe { it.playPrevious() }
        }
        (findViewById(R.id.yfAudioNextBtn) as TextView).setOnClickListener {
            AudioServiceHolder.manager.getHolder(getContext()).subscribe { it.playNext() }
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                // The position is read when the finger lifts and is sent only if the service is
                // still on this album. The bar's max was set from onProgress's total, so the value
                // is in the same unit the service reports.
                val progress = bar.progress
                AudioServiceHolder.manager.getHolder(getContext()).subscribe {
                    if (it.getCurrentUrl() == albumMd) {
                        it.seek(progress)
                    }
                }
            }
        })
    }

    private val playerCallback = object : AudioPlayerCallback() {
        // The started audio is shown only when it belongs to this album, but the button is always
        // updated, so another album starting turns this view's icon back to play.
        override fun onStart(model: AudioModel?, url: String) {
            if (url == albumMd && model != null) {
                showAudio(model)
            }
            showPlaying(url == albumMd)
        }

        // The callback gets no URL, so the bound service is asked directly and progress for other
        // albums is ignored. formatTime expects milliseconds: 65000 shows as 01:05.
        override fun onProgress(curTime: Int, totalTime: Int) {
            val service = AudioServiceHolder.manager.getHolder(getContext()).service
            if (service != null && service.getCurrentUrl() == albumMd) {
                seekBar.max = totalTime
                seekBar.progress = curTime
                timeView.text = String.format("%s/%s", formatTime(curTime), formatTime(totalTime))
            }
        }

        // Pause, stop and error show the play icon without checking which album they concern.
        override fun onPause(model: AudioModel?, url: String) {
            showPlaying(false)
        }

        override fun onStop(model: AudioModel?, url: String) {
            showPlaying(false)
        }

        override fun onError(model: AudioModel?, url: String, errorCode: Int) {
            showPlaying(false)
        }

        override fun onResume(model: AudioModel?, url: String) {
            // Resuming shows the pause icon only for this album's URL.
            showPlaying(url == albumMd)
        }
    }

    fun setStatPage(page: String?) {
        statPage = page
    }

    fun setStatPageId(pageId: String?) {
        statPageId = pageId
    }

    /**
     * Shows the album's first audio and starts following the service.
     */
    fun bindAlbum(detail: Model.AlbumDetailModel, list: List<AudioModel>, sortOrder: String) {
        albumMd = detail.md
        albumCover = detail.img
        // Any other sort order, including an empty one, leaves ascending false.
        ascending = sortOrder == "asc"
        playList = ArrayList(list)
        // An empty list leaves the previous title and audioId showing.
        if (!list.isEmpty()) {
            showAudio(list[0])
        }
        if (!listenerAdded) {
            listenerAdded = true
            AudioServiceHolder.manager.getHolder(getContext()).subscribe { it.addListener(playerCallback) }
        }
    }

    private fun togglePlay() {
        // Nothing happens until bindAlbum has supplied an album md.
        val md = albumMd ?: return
        AudioServiceHolder.manager.getHolder(getContext()).subscribe { binder ->
            val playing = binder.isPlaying() && binder.getCurrentUrl() == md
            // The statistic is sent before acting, and its event names what the tap will do:
            // "pause" when this album is playing, "play" otherwise.
            StatTracker.create()
                    .page(statPage)
                    .pageId(statPageId)
                    .action("interaction")
                    .event(if (playing) "pause" else "play")
                    .target("audio")
                    .targetId(audioId)
                    .build()
                    .send(getContext())
            // There are three cases. If this album is playing, it pauses. If this album is current
            // with an audio loaded, it resumes. Otherwise (another album, or nothing loaded) it
            // starts this album's list from index 0 with its cover and order.
            if (playing) {
                binder.pause()
            } else if (binder.getCurrentUrl() == md && binder.getCurrentAudio() != null) {
                binder.resume()
            } else {
                binder.playAlbumList(md, albumCover, ascending, 0, playList)
            }
        }
    }

    private fun showAudio(model: AudioModel) {
        audioId = model.audioId
        titleView.text = model.title
    }

    private fun showPlaying(playing: Boolean) {
        playButton.setImageResource(if (playing) R.drawable.yf_btn_pause else R.drawable.yf_btn_play)
    }

    private fun formatTime(timeMs: Int): String {
        // Integer division drops the remainder: 59999 ms is 59 s and shows as 00:59.
        val seconds = timeMs / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * The flag is cleared even when no service is bound, and then nothing is removed. A later
     * bindAlbum registers the callback again.
     */
    fun release() {
        if (listenerAdded) {
            listenerAdded = false
            AudioServiceHolder.manager.getHolder(getContext()).service?.removeListener(playerCallback)
        }
    }
}
