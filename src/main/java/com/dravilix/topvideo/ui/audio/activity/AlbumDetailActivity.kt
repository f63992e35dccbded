/*
 * Opens an album page from a link. It reads album_md from the intent's URI and shows
 * AlbumDetailFragment over the whole content area, passing the value as "audio_album_id". The
 * activity closes at once when the parameter is missing or empty.
 */
package com.dravilix.topvideo.ui.audio.activity

import android.os.Bundle
import com.dravilix.topvideo.base.activity.BaseThemeActivity
import com.dravilix.topvideo.ui.audio.fragment.AlbumDetailFragment

/**
 * Hosts AlbumDetailFragment for a link yftv://audio?album_md=<md>.
 */
class AlbumDetailActivity : BaseThemeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val albumMd = intent.data?.getQueryParameter("album_md")
        if (albumMd.isNullOrEmpty()) {
            finish()
            return
        }
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = AlbumDetailFragment()
            val args = Bundle()
            args.putString("audio_album_id", albumMd)
            fragment.arguments = args
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}
