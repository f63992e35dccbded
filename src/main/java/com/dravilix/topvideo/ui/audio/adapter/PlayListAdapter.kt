/*
 * Adapter for an album's audio list. Each row inflates yf_item_audio_play_list, and an
 * AudioViewHolder fills in the title and a line with the play count and duration.
 */
package com.dravilix.topvideo.ui.audio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.dravilix.base.utils.StringUtils
import com.dravilix.base.widget.list.BaseListViewAdapter
import com.dravilix.topvideo.R
import com.dravilix.topvideo.core.audio.Model

/**
 * Rows of an album's audio list: title, play count and duration.
 */
class PlayListAdapter(context: Context) : BaseListViewAdapter<Model.AudioListModel>(context) {

    override fun createViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        return AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_audio_play_list, parent, false))
    }

    /**
     * The cast always holds, since createViewHolder makes only AudioViewHolder instances.
     */
    override fun bindViewHolder(viewHolder: ListViewHolder, data: Model.AudioListModel, position: Int) {
        (viewHolder as AudioViewHolder).bind(data)
    }

    class AudioViewHolder(itemView: android.view.View) : ListViewHolder(itemView) {
        private val titleView = itemView.findViewById(R.id.yfAudioTitle) as TextView
        private val infoView = itemView.findViewById(R.id.yfAudioInfo) as TextView

        /**
         * The play count is formatted by StringUtils.formatNumber with the pattern "0.#". A
         * duration of 125 shows as 02:05 (125 / 60 = 2, 125 % 60 = 5); minutes are not capped, so
         * 3725 shows as 62:05.
         */
        fun bind(audio: Model.AudioListModel) {
            titleView.text = audio.title
            // duration is in seconds
            infoView.text = String.format("%s  %s", StringUtils.formatNumber(audio.playtimes.toDouble(), "0.#"),
                    String.format("%02d:%02d", audio.duration / 60, audio.duration % 60))
        }
    }
}
