/*
 * Both requests go through post. It builds a Request with an EncryptJsonParser for the expected
 * model, attaches the listener, keeps the param as the request tag, adds the common uri params and
 * posts the param as the body through HttpConnectManager.
 */
package com.dravilix.topvideo.core.audio

import android.content.Context
import com.dravilix.base.utils.http.HttpConnectManager
import com.dravilix.base.utils.http.OnRequestListener
import com.dravilix.base.utils.http.Request
import com.dravilix.topvideo.config.ApiConfig
import com.dravilix.topvideo.config.CryptConfig
import com.dravilix.topvideo.core.api.ApiRequestHelper
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider

/**
 * Requests of the audio albums: an album's detail and one page of its audio list. Answers come in
 * the encrypted envelope of the feed API (key 1002).
 */
object AudioApi {

    private const val ALBUM_DETAIL_PATH = "audio/album/detail"
    private const val AUDIO_LIST_PATH = "audio/album/list"

    fun requestAlbumDetail(context: Context, param: Model.AlbumDetailParam, listener: OnRequestListener) {
        // Parsed as a single object with TargetType.OBJECT, unlike the audio list below, which
        // uses TargetType.LIST.
        post(context, ApiConfig.BASE_URL + ALBUM_DETAIL_PATH, param,
                EncryptJsonParser(Model.AlbumDetailModel::class.java, EncryptJsonParser.TargetType.OBJECT, false,
                        EncryptKeyProvider(CryptConfig.secretKey1002)), listener)
    }

    fun requestAudioList(context: Context, param: Model.AudioListParam, listener: OnRequestListener) {
        post(context, ApiConfig.BASE_URL + AUDIO_LIST_PATH, param,
                EncryptJsonParser(Model.AudioListModel::class.java, EncryptJsonParser.TargetType.LIST, false,
                        EncryptKeyProvider(CryptConfig.secretKey1002)), listener)
    }

    private fun post(context: Context, url: String, param: Any, parser: EncryptJsonParser<*>, listener: OnRequestListener) {
        val request = Request(url)
        request.parser = parser
        request.onRequestListener = listener
        // The param is used twice: it is stored as the tag, and toPostData turns it into the body.
        request.tag = param
        request.uriParam = ApiRequestHelper.getUriParam(context)
        // Sent through the HttpConnectManager instance for this context; the answer reaches the
        // listener, not this object.
        HttpConnectManager.getInstance(context).doPost(request, ApiRequestHelper.toPostData(param))
    }
}
