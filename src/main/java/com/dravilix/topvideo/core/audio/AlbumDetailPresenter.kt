/*
 * Sends one album-detail request through AudioApi and turns each answer into one callback: success
 * with the parsed model, or an error code.
 */
package com.dravilix.topvideo.core.audio

import android.content.Context
import com.dravilix.base.utils.http.HttpConnectManager
import com.dravilix.base.utils.http.OnRequestListener
import com.dravilix.topvideo.base.data.DataCallback

/**
 * Loads the detail of one audio album. Errors: [ERROR_NETWORK] when no answer came, [ERROR_EMPTY]
 * when the answer holds no album.
 */
class AlbumDetailPresenter(private val context: Context, private val callback: DataCallback<Model.AlbumDetailModel>) {

    companion object {
        const val ERROR_EMPTY = 1
        const val ERROR_NETWORK = 3
    }

    fun loadAlbum(albumMd: String) {
        AudioApi.requestAlbumDetail(context, Model.AlbumDetailParam(context, albumMd), OnRequestListener { _, state, result, _ ->
            if (state == HttpConnectManager.STATE_SUCCESS && result is Model.AlbumDetailModel) {
                callback.onSuccess(result)
            } else if (state == HttpConnectManager.STATE_FAILED) {
                callback.onError(ERROR_NETWORK, null)
            } else {
                // Reached for any state other than failed when the result is not an
                // AlbumDetailModel; e.g. a successful answer whose result is null reports
                // ERROR_EMPTY.
                callback.onError(ERROR_EMPTY, null)
            }
        })
    }
}
