/*
 * Shows a floating mini-player for the audio service, either folded to a square button or unfolded
 * across the parent. Once its own AudioPlayerManager connects, it registers a playback callback
 * and a detail/play listener; each event changes visibility or fold state, or rebinds the title,
 * subtitle, cover, blurred background and playing animation. applyFoldState and bindAudio both
 * re-run themselves from a global layout listener while the view still has no size. Clicks open
 * the album page when folded or start playback when unfolded, and each fold change sends a stat
 * event after a delay. Detaching stops the animation and releases the manager.
 */
package com.dravilix.topvideo.ui.audio.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.github.ksoichiro.android.observablescrollview.ScrollUtils
import com.dravilix.base.glide.transform.GlideRoundTransform
import com.dravilix.base.image.ImageLoader
import com.dravilix.base.image.ViewBackgroundTarget
import com.dravilix.base.image.transform.CircleCropTransformation
import com.dravilix.base.image.transform.SafeBlurTransformation
import com.dravilix.base.utils.Log
import com.dravilix.base.utils.RxUtils
import com.dravilix.topvideo.R
import com.dravilix.topvideo.core.audio.AudioPlayerCallback
import com.dravilix.topvideo.core.audio.AudioPlayerManager
import com.dravilix.topvideo.core.audio.AudioServiceHolder
import com.dravilix.topvideo.core.audio.player.AudioModel
import com.dravilix.topvideo.core.stat.StatPageManager
import com.dravilix.topvideo.core.stat.StatTracker
import com.dravilix.topvideo.core.stat.UniStatTracker
import com.dravilix.topvideo.core.video.model.TopAudioDetail
import com.dravilix.topvideo.utils.SchemeHandler
import kotlinx.android.synthetic.main.yf_view_audio_float_player.view.*
import rx.functions.Action0

class AudioFloatPlayView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private lateinit var mContext: Context
    private val playerManager: AudioPlayerManager
    private val imageTransform: CircleCropTransformation
    private val blurTransform: SafeBlurTransformation
    private var playingAnim: AnimationDrawable? = null
    /**
     * folded is the current shape and starts true. applyFoldState compares against it to skip
     * repeated requests.
     */
    private var folded = true

    /**
     * onStart and onStop also show or hide the whole view. The other events only rebind the
     * content for the model and url they report.
     */
    private val playbackListener = object : AudioPlayerCallback() {
        override fun onStart(model: AudioModel?, url: String) {
            visibility = View.VISIBLE
            bindAudio(model, url)
        }

        override fun onPause(model: AudioModel?, url: String) {
            bindAudio(model, url)
        }

        override fun onStop(model: AudioModel?, url: String) {
            visibility = View.GONE
            bindAudio(model, url)
        }

        override fun onError(model: AudioModel?, url: String, errorCode: Int) {
            bindAudio(model, url)
        }

        override fun onResume(model: AudioModel?, url: String) {
            bindAudio(model, url)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.yf_view_audio_float_player, this)
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A null context throws here, since the manager and both transforms are built from
        // mContext.
        mContext = context!!
        playerManager = AudioPlayerManager(mContext)
        yfPlayerLayout.setOnClickListener(this)
        imageTransform = CircleCropTransformation(mContext)
        blurTransform = SafeBlurTransformation(mContext, 0.8f, 60)
        // Listeners are attached only after the connection exists, while updateVisibility below
        // runs at once against whatever currentDetail returns at that moment.
        playerManager.whenConnected { _ ->
            playerManager.addListener(playbackListener)
            // A new detail unfolds the bar, starting playback folds it, pausing unfolds it, and a
            // null detail hides it.
            playerManager.setPlayerListener(object : AudioPlayerManager.Listener {
                override fun onDetailChanged(detail: TopAudioDetail?) {
                    if (detail == null) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        applyFoldState(false)
                    }
                }

                override fun onPlay() {
                    applyFoldState(true)
                }

                override fun onPause() {
                    applyFoldState(false)
                }
            })
        }
        updateVisibility()
    }

    /**
     * folded is forced to false before applyFoldState(true) so that the early return cannot skip
     * the fold when folded is already true.
     */
    private fun updateVisibility() {
        if (playerManager.currentDetail() == null) {
            visibility = View.GONE;
        } else {
            // 无论之前什么状态，都隐藏掉
            folded = false
            visibility = View.VISIBLE
            applyFoldState(true)
        }
    }

    /**
     * A request for the current state returns at once. Otherwise folded is updated first, and the
     * layout, a rebind and a stat event follow.
     */
    private fun applyFoldState(fold: Boolean) {
        if (fold == folded) return
        folded = fold
        if (fold) {
            // Only determine width and height after layout
            if (height <= 0) {
                // folded was already set to fold above, so the retry resets it to false first.
                // Without that reset, the deferred applyFoldState(true) would hit the early return
                // and never size the view.
                ScrollUtils.addOnGlobalLayoutListener(this) {
                    // 重置状态
                    folded = false
                    applyFoldState(fold)
                }
                return
            }
            // Setting the width to the current height makes the folded bar square, e.g. a height
            // of 120 px gives 120 × 120.
            layoutParams = layoutParams.apply {
                width = this@AudioFloatPlayView.height
            }
            yfAudioInfoView.visibility = View.GONE
        } else {
            layoutParams = layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            yfAudioInfoView.visibility = View.VISIBLE
            yfTitle.isSelected = true
        }
        setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent))
        // After the resize is laid out, the content is rebound. The service's current audio and
        // url are preferred while it is playing; otherwise an AudioModel is built from the detail
        // with detail.md as the url.
        ScrollUtils.addOnGlobalLayoutListener(this) {
            val detail = playerManager.currentDetail();
            var model: AudioModel? = null
            var md: String? = null
            var service = AudioServiceHolder.manager.getHolder(mContext).service
            if (service != null && service.isPlaying() ) {
                model = service.getCurrentAudio()
                md = service.getCurrentUrl()
            } else if ( detail != null ) {
                model = AudioModel(detail.current_audio_id,detail.title,detail.source,detail.ly,detail.img)
                md = detail.md
            }
            Log.i("AudioFloatPlayView", "md:"+md)
            // Nothing is rebound unless both a model and a url are known.
            if ( model != null && md != null ) {
                bindAudio(model, md)
            }
        }

        reportPopStat(fold)
    }

    /**
     * The event is sent 500 ms later and only if a current page exists then: "audioBton" for
     * folding and "audioPop" for unfolding.
     */
    private fun reportPopStat(fold: Boolean) {
        RxUtils.runDelayed(Action0 {
            val page = StatPageManager.currentPage()
            if (page != null) {

                Log.i("AudioFloatPlayView", "stat pop:${if (fold) "audioBton" else "audioPop"}, page:$${page.name}, pageId:${page.id}")
                UniStatTracker.create()
                        .event(if (fold) "audioBton" else "audioPop")
                        .page(page.name)
                        .pageId(page.id)
                        .build().send(mContext)
            }
        }, 500)
    }

    private fun bindAudio(audio: AudioModel?, url: String) {
        // width and height feed the image override size and the corner radius, so binding waits
        // for the first layout when the width is still 0.
        if (width <= 0) {
            ScrollUtils.addOnGlobalLayoutListener(this) { bindAudio(audio, url) }
            return
        }
        var model: AudioModel? = audio
        // When a callback passes no model, it is rebuilt from the current detail, as in
        // applyFoldState.
        if (model == null) {
            val detail = playerManager.currentDetail()
            if (detail != null) {
                model = AudioModel(detail.current_audio_id,detail.title,detail.source,detail.ly,detail.img)
            }
        }

        if (model != null) {
            // Tapping the info area opens the album scheme for the current detail and tracks a
            // "like" with button "audioBton", but only when a current page exists.
            yfAudioInfoView.setOnClickListener {
                var detail = playerManager.currentDetail()
                if ( detail != null ) {
                    val page = StatPageManager.currentPage()
                    if (page != null) {
                        SchemeHandler.openUrl(mContext, String.format("yftv://audio?album_md=%s", detail?.md))

                        StatTracker.create()
                                .page(page.name)
                                .pageId(page.id)
                                .location("popup")
                                .action("like")
                                .button("audioBton")
                                .type("audio")
                                .audioId(detail?.current_audio_id)
                                .build()
                                .send(mContext);
                    }
                }
            }
            // The view's own background is the cover, center-cropped, blurred and rounded with
            // radius height/2, which gives a pill shape (height 100 px gives radius 50).
            val builder = ImageLoader.with(mContext)
                    .load(model!!.cover)
                    .asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                    .override(width,height)
                    .placeholder(R.color.transparent)
                    .transform(CenterCrop(mContext),blurTransform,GlideRoundTransform(mContext, height/2))
            builder.into(ViewBackgroundTarget(this))

            yfTitle.text = model.title
            yfSubTitle.text = model!!.sourceName
            ImageLoader.with(mContext)
                    .load(model.cover)
                    .transform(imageTransform)
                    .into(yfCover)

            // The animation runs only while the service reports playing; otherwise it is stopped,
            // cleared and hidden, and the play icon is shown.
            val playingAnim = getAudioPlayingAnim()
            if (playingAnim != null) {
                var service = AudioServiceHolder.manager.getHolder(mContext).service
                if (service != null && service.isPlaying()) {
                    yfPlayerBtn.setImageResource(R.drawable.yf_ic_audio_float_bg)
                    playingImg.visibility = View.VISIBLE
                    playingImg.setImageDrawable(playingAnim)
                    playingAnim.start()
                } else {
                    playingAnim.stop()
                    yfPlayerBtn.setImageResource(R.drawable.yf_ic_audio_float_play)
                    playingImg.setImageDrawable(null)
                    playingImg.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The AnimationDrawable is loaded once and cached, so start and stop act on the same instance
     * that playingImg shows.
     */
    private fun getAudioPlayingAnim(): AnimationDrawable? {
        if (playingAnim == null) {
            playingAnim = ContextCompat.getDrawable(mContext, R.drawable.yf_tv_audio_paying) as AnimationDrawable?
        }
        return playingAnim
    }

    private fun stopPlayingAnim() {
        playingAnim?.stop()
    }

    /**
     * The tracked action mirrors the branch taken: "like" when folded, "play" when unfolded.
     * Nothing happens without a current detail and page.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.yfPlayerLayout) {
            val detail = playerManager.currentDetail()
            if (detail != null) {
                val page = StatPageManager.currentPage()
                if (page != null) {
                    val action: String
                    if (folded) {
                        action = "like";
                        SchemeHandler.openUrl(mContext, String.format("yftv://audio?album_md=%s", detail.md))
                    } else {
                        action = "play";
                        playerManager.play()
                    }

                    StatTracker.create()
                            .page(page.name)
                            .pageId(page.id)
                            .location("popup")
                            .action(action)
                            .button("audioPop")
                            .type("audio")
                            .audioId(detail.current_audio_id)
                            .build()
                            .send(mContext)
                }
            }
        }
    }

    override protected fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.i("AudioFloatPlayView", "onDetachedFromWindow")
        release()
    }

    /**
     * Removing the callback before releasing the manager stops any further events from rebinding
     * this view after it leaves the window.
     */
    fun release() {
        stopPlayingAnim();
        if (animation != null) {
            animation = null
        }
        playerManager.removeListener(playbackListener)
        playerManager.release()
    }
}
