/*
 * Holds one audio track's id, title, stream url, optional source name and cover, and lets it pass
 * between Android components as a Parcelable. The secondary constructor reads the five strings
 * back in the same order that writeToParcel writes them, and CREATOR hands that work to
 * AudioModelCreator.
 */
package com.dravilix.topvideo.core.audio.player

import android.os.Parcel
import android.os.Parcelable
import com.dravilix.base.utils.json.BaseJsonData

data class AudioModel(val audioId: String, val title: String, val url: String,
                      val sourceName: String?, val cover: String) : Parcelable, BaseJsonData {
    /**
     * The read order must match writeToParcel field for field, or values shift into the wrong
     * properties.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString())


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(audioId)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(sourceName)
        parcel.writeString(cover)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = AudioModelCreator()
    }

    class AudioModelCreator : Parcelable.Creator<AudioModel> {
        override fun createFromParcel(parcel: Parcel): AudioModel {
            return createModel(parcel)
        }

        override fun newArray(size: Int): Array<AudioModel?> {
            return createArray(size)
        }

        fun createModel(parcel: Parcel): AudioModel {
            return AudioModel(parcel)
        }

        fun createArray(size: Int): Array<AudioModel?> {
            return arrayOfNulls(size)
        }

    }

}
