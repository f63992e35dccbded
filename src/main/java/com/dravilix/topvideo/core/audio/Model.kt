/*
 * Holds the data shapes for an audio album screen: two JSON-backed models, one for an album's
 * details with its current audio and one for a single audio entry in a list, plus two POST
 * parameter classes that build on BasePostParams2 with a Context and add album and paging fields.
 */
package com.dravilix.topvideo.core.audio

import android.content.Context

import com.dravilix.base.utils.json.BaseJsonData
import com.dravilix.topvideo.base.http.entity.BasePostParams2

object Model {

    /**
     * Every parameter has a default, so Kotlin also gives this class a no-argument constructor,
     * and any field missing from the data keeps an empty string or zero.
     */
    data class AlbumDetailModel(val md:String = "",
                                 val album_title:String = "",
                                val img:String = "",
                                val playtimes:Int = 0,
                                val pt:Long = 0,
                                val desc:String = "",
                                val current_audio_id:String = "",
                                val current_audio_title:String = "",
                                val current_audio_source:String = "",
                                val current_audio_duration:Int = 0,
                                val ly:String = "") : BaseJsonData

    /**
     * Describes one audio of an album, with posttime as a Long and duration as an Int.
     */
    data class AudioListModel(val audio_id:String = "",
                              val title:String ="",
                              val source:String = "",
                              val duration:Int = 0,
                              val posttime:Long = 0L,
                              val playtimes:Int = 0,
                              val ly:String = "") : BaseJsonData

    class AlbumDetailParam(context: Context,val album_md:String) : BasePostParams2(context)

    /**
     * The paging values are stored as given, with no range check here.
     */
    class AudioListParam(context: Context,val album_md: String,val audio_id: String,
                         val page_size:Int,val order: String) : BasePostParams2(context)

}
