/*
 * Fills an album header from an AlbumDetailModel: cover, title, the ly text, a formatted play
 * count and publish date, and an intro clamped to four lines. After the intro text is set, a check
 * posted to the view runs once the TextView has a layout. Only if the fourth line is ellipsized
 * does it show the unfold toggle, which switches the intro between the four-line and fifty-line
 * limits.
 */
package com.dravilix.topvideo.ui.audio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.dravilix.base.image.ImageLoader
import com.dravilix.base.utils.StringUtils
import com.dravilix.topvideo.R
import com.dravilix.topvideo.core.audio.Model
import kotlinx.android.synthetic.main.yf_view_audio_detail_album.view.*

/**
 * 专辑信息
 */
class AlbumDetailView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context,attrs,defStyleAttr){

    // MAX_INTRO_LINES is the collapsed height and MAX_EXPANDED_LINES is the unfolded cap, so an
    // intro longer than fifty lines is still cut when expanded.
    companion object {
        const val MAX_INTRO_LINES = 4
        const val MAX_EXPANDED_LINES = 50
    }

    init {
        // Inflating with attachToRoot true makes the layout's children direct children of this
        // view, which the synthetic yfAlbum* accessors below look up.
        LayoutInflater.from(context).inflate(R.layout.yf_view_audio_detail_album,this,true)
    }

    fun bindData(data: Model.AlbumDetailModel) {
        ImageLoader.with(context).load(data.img).into(yfAlbumCoverView)
        yfAlbumTitleView.text = data.album_title
        yfAlbumLyView.text = data.ly
        // pt is multiplied by 1000 before formatDate, so it is read as seconds (pt = 5 becomes
        // 5000 ms); "0.#" prints at most one decimal, e.g. 12.34 plays becomes "12.3".
        yfAlbumInfoView.text = String.format(context.getString(R.string.yf_topv_item_info11),
                StringUtils.formatNumber(data.playtimes.toDouble(),"0.#"),
                StringUtils.formatDate(data.pt*1000,"yyyy-MM-dd") )
        // Visibility is reset first so that a view previously bound to an empty desc shows its
        // intro again.
        yfAlbumIntroView.visibility = View.VISIBLE
        if("" == data.desc) {
            yfAlbumIntroView.visibility = View.GONE
            yfAlbumUnfoldBtn.visibility = View.GONE
        } else {
            yfAlbumIntroView.text = String.format(context.getString(R.string.yf_audio_album_intro),data.desc)
            yfAlbumIntroView.maxLines = MAX_INTRO_LINES
            // The unfold button is only needed when the intro is cut off at the last visible line
            yfAlbumIntroView.post {
            // getEllipsisCount(MAX_INTRO_LINES - 1) reads line index 3, the last visible line, and
            // the lineCount check keeps that index valid. Posting is needed because layout is null
            // until the TextView has been measured.
            if(yfAlbumIntroView.lineCount >= MAX_INTRO_LINES && yfAlbumIntroView.layout.getEllipsisCount(MAX_INTRO_LINES - 1) > 0 ) {
                yfAlbumUnfoldBtn.visibility = View.VISIBLE
                yfAlbumUnfoldBtn.setOnCheckedChangeListener { compoundButton, b ->
                    if(b) {
                        yfAlbumIntroView.maxLines = MAX_EXPANDED_LINES
                    } else {
                        yfAlbumIntroView.maxLines = MAX_INTRO_LINES
                    }
                    // Changing maxLines alone may leave the toggle at its old position, so a
                    // layout pass is requested.
                    yfAlbumUnfoldBtn.requestLayout()
                }
            } else {
                yfAlbumUnfoldBtn.visibility = View.GONE
            }
            }
        }
    }

}
