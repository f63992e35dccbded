/*
 * Adapts AudioListener to overridable hooks. Each dispatch method forwards its arguments unchanged
 * to the matching on method, whose default body does nothing. AudioPlayer calls the dispatch side.
 * A subclass such as the state callback in AudioPlayerManager overrides only the events it reacts
 * to.
 */
package com.dravilix.topvideo.core.audio

import com.dravilix.topvideo.core.audio.player.AudioListener
import com.dravilix.topvideo.core.audio.player.AudioModel

/**
 * An audio listener whose events arrive as onStart/onPause/...; override only the ones needed.
 */
open class AudioPlayerCallback : AudioListener<AudioModel> {

    open fun onStart(model: AudioModel?, url: String) {
    }

    open fun onError(model: AudioModel?, url: String, errorCode: Int) {
    }

    /**
     * AudioPlayer passes the MediaPlayer position and duration here, both in milliseconds.
     */
    open fun onProgress(curTime: Int, totalTime: Int) {
    }

    open fun onStop(model: AudioModel?, url: String) {
    }

    open fun onPause(model: AudioModel?, url: String) {
    }

    open fun onResume(model: AudioModel?, url: String) {
    }

    override fun dispatchStart(audioModel: AudioModel?, url: String) {
        onStart(audioModel, url)
    }

    override fun dispatchError(audioModel: AudioModel?, url: String, errorCode: Int) {
        onError(audioModel, url, errorCode)
    }

    override fun dispatchProgress(curTime: Int, totalTime: Int) {
        onProgress(curTime, totalTime)
    }

    override fun dispatchStop(audioModel: AudioModel?, url: String) {
        onStop(audioModel, url)
    }

    override fun dispatchPause(audioModel: AudioModel?, url: String) {
        onPause(audioModel, url)
    }

    override fun dispatchResume(audioModel: AudioModel?, url: String) {
        onResume(audioModel, url)
    }
}
