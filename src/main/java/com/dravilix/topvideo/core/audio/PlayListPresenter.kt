/*
 * Requests one page of PAGE_SIZE audios for an album in the given order and hands it to the
 * attached view. The view may be detached at any time; an answer arriving after detachView is
 * dropped.
 */
package com.dravilix.topvideo.core.audio

import android.content.Context
import com.dravilix.base.utils.http.HttpConnectManager
import com.dravilix.base.utils.http.OnRequestListener
import com.dravilix.topvideo.base.data.DataView

/**
 * Loads an album's audio list page by page; the page after an audio starts from its id ("" for the
 * first page).
 */
class PlayListPresenter(private val context: Context) {

    companion object {
        const val PAGE_SIZE = 15
    }

    private var view: DataView<MutableList<Model.AudioListModel>, Int>? = null

    fun attachView(view: DataView<MutableList<Model.AudioListModel>, Int>) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    fun loadPlayList(albumMd: String, audioId: String, order: String) {
        AudioApi.requestAudioList(context, Model.AudioListParam(context, albumMd, audioId, PAGE_SIZE, order), OnRequestListener { _, state, result, _ ->
            // An answer without audios (not parsed into a list) is an empty page.
            if (state == HttpConnectManager.STATE_FAILED) {
                view?.onError(state, null)
            } else {
                // Any state other than failed passes the result on, and a result that is not a
                // list reaches the view as null.
                @Suppress("UNCHECKED_CAST")
                view?.onDataLoaded(result as? MutableList<Model.AudioListModel>)
            }
        })
    }
}
