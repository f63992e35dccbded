/*
 * Runs audio playback in a bound Android service. Clients get the service through ServiceBinder
 * and call the AudioPlayBinder methods, which forward to an AudioPlayer built in onCreate. Calls
 * that start or move playback first pass runAfterDataFlowCheck, which asks before using mobile
 * data while the app is in the foreground and keeps the answer in dataFlowAccepted. The service
 * listens to its own player, updates the notification on start and pause, and passes each event on
 * to every registered listener.
 */
package com.dravilix.topvideo.core.audio.service

import android.app.Service
import android.content.DialogInterface
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.widget.Toast
import com.dravilix.base.activity.ActivityStackManager
import com.dravilix.base.utils.AppUtils
import com.dravilix.base.utils.network.NetworkUtils
import com.dravilix.topvideo.R
import com.dravilix.topvideo.core.audio.AndroidPlayerCallback
import com.dravilix.topvideo.core.audio.player.AudioListener
import com.dravilix.topvideo.core.audio.player.AudioModel
import com.dravilix.topvideo.core.audio.player.AudioPlayer
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper
import java.util.concurrent.CopyOnWriteArraySet

class AudioPlayService : Service(), AudioListener<AudioModel>, AudioPlayBinder {

    override fun dispatchStart(audioModel: AudioModel?, url: String) {
        audioNotification.update()
        listeners.forEach { it.dispatchStart(audioModel, url) }
    }

    override fun dispatchError(audioModel: AudioModel?, url: String, errorCode: Int) {
        showToast(R.string.yf_play_toast_error_network)
        listeners.forEach { it.dispatchError(audioModel, url, errorCode) }
    }

    override fun dispatchProgress(curTime: Int, totalTime: Int) {
        listeners.forEach { it.dispatchProgress(curTime, totalTime) }
    }

    override fun dispatchStop(audioModel: AudioModel?, url: String) {
        listeners.forEach { it.dispatchStop(audioModel, url) }
    }

    override fun dispatchPause(audioModel: AudioModel?, url: String) {
        audioNotification.update()
        listeners.forEach { it.dispatchPause(audioModel, url) }
    }

    override fun dispatchResume(audioModel: AudioModel?, url: String) {
        listeners.forEach { it.dispatchResume(audioModel, url) }
    }

    private lateinit var player: AudioPlayer
    private lateinit var audioNotification: AudioNotification
    private val binder = ServiceBinder()
    private var dataFlowAccepted = false

    /**
     * Copy-on-write, so a listener can add or remove itself during a dispatch without breaking the
     * forEach, and adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<AudioListener<@JvmSuppressWildcards AudioModel>>()

    override fun onBind(intent: Intent?): IBinder {
        return getBinder(intent)
    }

    override fun onCreate() {
        super.onCreate()
        // The player reports to this service, and dispatchStart and dispatchPause call update() on
        // audioNotification, so audioNotification must be set before the player dispatches
        // anything.
        player = AudioPlayer(this, AndroidPlayerCallback(this))
        player.setListener(this)
        audioNotification = AudioNotification(this, this)
    }

    fun getBinder(intent: Intent?) = binder

    /**
     * The play overloads all narrow down to playAlbumList: play(u) becomes playAlbumList(u, null,
     * false, 0, null), which starts at index 0 with no shuffle and no preset list.
     */
    override fun play(url: String) {
        playAlbum(url, null)
    }

    override fun playAlbum(albumMd: String, sourceName: String?) {
        playAlbumAt(albumMd, sourceName, 0)
    }

    override fun playAlbumAt(albumMd: String, sourceName: String?, index: Int) {
        playAlbumFrom(albumMd, sourceName, false, index)
    }

    override fun playAlbumFrom(albumMd: String, sourceName: String?, needRandom: Boolean?, startIndex: Int) {
        playAlbumList(albumMd, sourceName, needRandom, startIndex, null)
    }

    override fun playAlbumList(albumMd: String, sourceName: String?, needRandom: Boolean?, startIndex: Int, list: List<AudioModel>?) {
        runAfterDataFlowCheck(Runnable { player.playAlbumList(albumMd, sourceName, needRandom, startIndex, list) })
    }

    /**
     * Off mobile data the action runs at once. On mobile data with the app in the foreground and
     * no consent yet, it shows a dialog that cannot be cancelled and runs the action only after
     * "continue". Otherwise it runs the action if consent was already given, shows a hint toast
     * unless showHint is false, and marks consent as given.
     */
    @JvmOverloads
    private fun runAfterDataFlowCheck(runnable: Runnable, showHint: Boolean = true) {
        if(!isOnMobileNetwork()) {
            runnable.run()
        } else if (AppUtils.isAppForeground(this) && !dataFlowAccepted) {
            DialogHelper.create(ActivityStackManager.getInstance().currentActivity,
                    DialogHelper.DialogParams().setMessage(getString(R.string.yf_play_dialog_msg_data_flow))
                            .setNegativeText(getString(R.string.yf_play_dialog_continue_play))
                            .setPositiveText(getString(R.string.yf_play_dialog_stop_play))
                            .setStyle(DialogHelper.DialogActStyle.NOT_OUTSIDE_NOT_CANCEL)
                            .setPositiveListener(DialogInterface.OnClickListener { dialog, id ->
                                dialog.dismiss()
                                // 负按钮为继续播放，正按钮为停止播放
                                if (id == R.id.btn_negative) {
                                    dataFlowAccepted = true
                                    runnable.run()
                                } else if (id == R.id.btn_positive) {
                                    // Choosing stop clears consent, so the next gated call asks
                                    // again.
                                    dataFlowAccepted = false
                                }
                            }))
        } else {
            if (dataFlowAccepted)
                runnable.run()
            if (showHint)
                showToast(R.string.yf_play_toast_by_data_flow)
            dataFlowAccepted = true
        }
    }

    /**
     * True only when a network is connected and it is not Wi-Fi. With no connection at all this is
     * false, and gated actions run directly.
     */
    private fun isOnMobileNetwork() : Boolean {
        return !NetworkUtils.isWifiConnected(this) && NetworkUtils.isNetworkConnected(this)
    }

    /**
     * Seeking passes showHint false, so repeated seeks on mobile data show no toast.
     */
    override fun seek(time: Int) {
        runAfterDataFlowCheck(Runnable {
            player.seek(time)
        }, false)
    }

    /**
     * Pause is not gated and leaves the notification as it is.
     */
    override fun pause() {
        player.pause()
    }

    override fun playNext() {
        runAfterDataFlowCheck(Runnable { player.playNext() })
    }

    override fun stop() {
        player.stop()
        audioNotification.update()
    }

    override fun resume() {
        player.resume()
        audioNotification.update()
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    /**
     * Returns true whether or not the check lets the step run now.
     */
    override fun playPrevious(): Boolean {
        runAfterDataFlowCheck(Runnable { player.playPrevious() })
        return true
    }

    override fun playNextAlbum(): Boolean {
        runAfterDataFlowCheck(Runnable { player.playNextAlbum() })
        return true
    }

    override fun addListener(listener: AudioListener<in AudioModel>) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AudioListener<in AudioModel>) {
        listeners.remove(listener)
    }

    private var toast : Toast? = null

    /**
     * Cancels the previous toast first, so long toasts replace each other instead of queueing.
     */
    private fun showToast(resId: Int) {
        toast?.cancel()
        toast = Toast.makeText(this, resId, Toast.LENGTH_LONG)
        toast?.show()
    }

    override fun getCurrentAudio(): AudioModel? {
        return player.getCurrentAudio()
    }

    override fun getCurrentUrl(): String? {
        return player.getCurrentUrl()
    }

    override fun onDestroy() {
        super.onDestroy()
        audioNotification.cancel()
        player.release()
    }


    /**
     * getService returns the outer service itself, so a bound client in the same process calls its
     * methods directly.
     */
    inner class ServiceBinder : Binder() {

        fun getService() = this@AudioPlayService

    }


}
