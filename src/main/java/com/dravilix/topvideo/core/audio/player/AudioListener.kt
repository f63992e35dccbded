/*
 * Declares the six playback events a player sends; the contravariant T lets a listener written for
 * a supertype of the model be registered.
 */
package com.dravilix.topvideo.core.audio.player

/**
 * Receives the playback events of the audio player. The url is the md of the album being played.
 */
interface AudioListener<in T> {

    fun dispatchStart(audioModel: T?, url: String)

    fun dispatchError(audioModel: T?, url: String, errorCode: Int)

    fun dispatchProgress(curTime: Int, totalTime: Int)

    fun dispatchStop(audioModel: T?, url: String)

    fun dispatchPause(audioModel: T?, url: String)

    fun dispatchResume(audioModel: T?, url: String)
}
