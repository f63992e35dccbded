/*
 * Shows one album: a detail header and player view above a paged play list, with a footer that
 * shows the list's loading, error and empty states. The album id from the arguments drives two
 * loads. AlbumDetailPresenter fills the header and then starts album playback. PlayListPresenter
 * fills the shared playList in pages keyed by the last audio id and the sort order, and reports
 * back through onDataLoaded and onError. While resumed, a player callback obtained through
 * AudioServiceHolder keeps the checked row and the toolbar title in step with the track that is
 * playing.
 */
package com.dravilix.topvideo.ui.audio.fragment

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.dravilix.base.utils.Log
import com.dravilix.topvideo.R
import com.dravilix.topvideo.base.data.DataCallback
import com.dravilix.topvideo.base.data.DataView
import com.dravilix.topvideo.base.fragment.BaseThemeFragment
import com.dravilix.topvideo.core.audio.AlbumDetailPresenter
import com.dravilix.topvideo.core.audio.AudioPlayerCallback
import com.dravilix.topvideo.core.audio.AudioServiceHolder
import com.dravilix.topvideo.core.audio.Model
import com.dravilix.topvideo.core.audio.PlayListPresenter
import com.dravilix.topvideo.core.audio.player.AudioModel
import com.dravilix.topvideo.core.audio.service.AudioPlayBinder
import com.dravilix.topvideo.core.stat.AlbumStatTracker
import com.dravilix.topvideo.core.stat.StatTracker
import com.dravilix.topvideo.ui.audio.adapter.PlayListAdapter
import com.dravilix.topvideo.ui.audio.widget.AlbumDetailPlayerView
import com.dravilix.topvideo.ui.audio.widget.AlbumDetailView
import com.dravilix.topvideo.ui.widget.EmptyView
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout

/**
 * desc : 音集详情页
 */
class AlbumDetailFragment : BaseThemeFragment(), DataView<MutableList<Model.AudioListModel>, Int> {

    /**
     * Read from "audio_album_id" in setArguments; loadAlbumDetail, reloadPlayList, loadMore and
     * playAudioAt all unwrap it with !!, so the argument must be set before the view is created.
     */
    private var albumId: String? = null

    private var albumDetailPresenter: AlbumDetailPresenter? = null

    private lateinit var playerView: AlbumDetailPlayerView

    private lateinit var playListAdapter: PlayListAdapter
    private lateinit var playListPresenter: PlayListPresenter
    private lateinit var playListEmptyContainer: View
    private lateinit var playListEmptyView: EmptyView
    private lateinit var headerView: View

    /**
     * Set only by a successful detail load; playAlbum skips playback while it is null, but
     * playAudioAt unwraps it with !!.
     */
    private var albumDetail: Model.AlbumDetailModel? = null
    /**
     * False from the moment reloadPlayList starts until onDataLoaded returns, so onResume only
     * syncs the checked row against a list that has arrived.
     */
    private var isLoaded = false
    /**
     * The same instance is handed to the adapter, so it is cleared and appended in place rather
     * than replaced.
     */
    private var playList = ArrayList<Model.AudioListModel>()
    /**
     * Either "asc" or "desc"; the presenter gets the string, and the player gets the result of
     * comparing it with "asc".
     */
    private var sortOrder = "desc"

    /**
     * Makes statListShow fire once, on the first load that leaves the list non-empty.
     */
    private var isFirstLoad = true

    /**
     * Takes the album id and the page info from the arguments; a null bundle leaves both unset.
     */
    override fun setArguments(bundle: Bundle?) {
        super.setArguments(bundle)
        bundle?.let {
            albumId = it.getString("audio_album_id")
            setPageInfo("album", albumId)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The presenter is created in onCreate() and kept for the fragment's life; this fragment receives
        // its results through onDataLoaded and onError.
        playListPresenter = PlayListPresenter(context!!)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.yf_frag_album_detail, container, false)

    /**
     * Order matters: attachView must come before initPlayList triggers the first reload;
     * initHeaderAndFooter must create playListEmptyView and headerView before initPlayList and
     * loadAlbumDetail use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playListPresenter.attachView(this)
        initToolbar()
        initHeaderAndFooter()
        initPlayList()
        loadAlbumDetail()
    }

    private fun initToolbar() {
        view!!.findViewById<Toolbar>(R.id.yfToolBar).setNavigationIcon(R.drawable.yf_abc_ic_ab_black_back_material)
        view!!.findViewById<Toolbar>(R.id.yfToolBar).setNavigationOnClickListener {
            activity?.finish()
        }
    }

    /**
     * Each call, including every retry, builds a new presenter and shows the full-page loading
     * state until the callback answers.
     */
    private fun loadAlbumDetail() {
        view!!.findViewById<EmptyView>(R.id.yfEmptyView).showLoading()
        val detailView = headerView.findViewById(R.id.yfAlbumDetailView) as AlbumDetailView
        albumDetailPresenter = AlbumDetailPresenter(context!!, object : DataCallback<Model.AlbumDetailModel> {
            override fun onSuccess(model: Model.AlbumDetailModel?) {
                // An answer that comes after the view is gone has nothing to show.
                if (view == null) return
                view!!.findViewById<com.dravilix.topvideo.ui.widget.EmptyView>(R.id.yfEmptyView).visibility = View.GONE
                albumDetail = model
                detailView.bindData(model!!)
                view!!.findViewById<Toolbar>(R.id.yfToolBar).title = model.album_title
                // Runs after albumDetail is assigned, because playAlbum builds its track from that
                // field.
                playAlbum()
            }

            override fun onError(code: Int, msg: String?) {
                if (view == null) return
                // Code 3 shows the error state; any other code shows the empty state; both retry
                // by calling loadAlbumDetail again.
                if (code == 3) {
                    view!!.findViewById<com.dravilix.topvideo.ui.widget.EmptyView>(R.id.yfEmptyView).setErrorButtonListener { loadAlbumDetail() }
                    view!!.findViewById<com.dravilix.topvideo.ui.widget.EmptyView>(R.id.yfEmptyView).setErrorImageListener { loadAlbumDetail() }
                    view!!.findViewById<com.dravilix.topvideo.ui.widget.EmptyView>(R.id.yfEmptyView).showError()
                } else {
                    view!!.findViewById<com.dravilix.topvideo.ui.widget.EmptyView>(R.id.yfEmptyView).setEmptyButtonListener { loadAlbumDetail() }
                    view!!.findViewById<com.dravilix.topvideo.ui.widget.EmptyView>(R.id.yfEmptyView).setEmptyImageListener { loadAlbumDetail() }
                    view!!.findViewById<com.dravilix.topvideo.ui.widget.EmptyView>(R.id.yfEmptyView).showEmpty()
                }
            }
        })

        albumDetailPresenter?.loadAlbum(albumId!!)
    }

    private fun initHeaderAndFooter() {
        Log.d("javaClass", "initAlbumDetail")
        // Inflated with no parent because the ListView takes it as a header below.
        headerView = LayoutInflater.from(context).inflate(R.layout.yf_header_audio_detail, null)

        playerView = headerView.findViewById(R.id.yfAlbumPlayerView) as AlbumDetailPlayerView
        playerView.setStatPage(pageName)
        playerView.setStatPageId(pageParam)

        // The header takes ListView position 0, so every list row sits one position after its
        // playList index.
        view!!.findViewById<ListView>(R.id.yfListView).addHeaderView(headerView)

        playListEmptyContainer = LayoutInflater.from(context).inflate(R.layout.yf_view_audio_play_list_empty, null)
        playListEmptyView = playListEmptyContainer.findViewById(R.id.empty_view) as EmptyView

        // Tapping the footer's error image reloads the list from its first page.
        playListEmptyView.setErrorImageListener {
            playListEmptyView.showLoading()
            reloadPlayList()
        }

        view!!.findViewById<ListView>(R.id.yfListView).addFooterView(playListEmptyContainer)

    }

    private fun initPlayList() {
        // Flips the order between asc and desc and updates the label to match, e.g. "desc" becomes
        // "asc"; it then sends a sort stat and reloads from the first page.
        view!!.findViewById<TextView>(R.id.yfSortBtn).setOnClickListener {
            if (sortOrder == "asc") {
                sortOrder = "desc"
                view!!.findViewById<TextView>(R.id.yfSortBtn).setText(R.string.yf_audio_play_list_order_desc)
            } else {
                sortOrder = "asc"
                view!!.findViewById<TextView>(R.id.yfSortBtn).setText(R.string.yf_audio_play_list_order_asc)
            }
            StatTracker.create()
                .page(pageName)
                .pageId(pageParam)
                .action("interaction")
                .event("sort")
                .target("audio")
                .targetId(playerView.audioId)
                .build()
                .send(context)
            reloadPlayList()
        }

        playListAdapter = PlayListAdapter(context)
        playListAdapter.setData(playList)
        view!!.findViewById<ListView>(R.id.yfListView).setAdapter(playListAdapter)
        playListEmptyView.setAdapter(playListAdapter)

        // Each load-more request fetches the page that follows the last loaded item.
        view!!.findViewById<RefreshLayout>(R.id.yfRefreshLayout).setLoadMoreListener(object : RefreshLayout.LoadMoreListener {
            override fun onLoadMoreFinished() {
            }

            override fun onLoadMore() {
                loadMore()
            }
        })
        view!!.findViewById<RefreshLayout>(R.id.yfRefreshLayout).setRefreshView(view!!.findViewById<ListView>(R.id.yfListView))
        // Stays off until onDataLoaded receives a non-empty list.
        view!!.findViewById<RefreshLayout>(R.id.yfRefreshLayout).setLoadMoreEnable(false)

        reloadPlayList()

        // The position counts the header, so tapping the first track gives position 1, which
        // becomes playList index 0.
        view!!.findViewById<ListView>(R.id.yfListView).setOnItemClickListener { _, _, position, _ ->
            view!!.findViewById<ListView>(R.id.yfListView).setItemChecked(position, true)

            //播放
            playAudioAt(position - 1)

        }
    }

    /**
     * A single instance is kept so that the same object can be added in onResume and removed in
     * onPause.
     */
    private val audioPlayerCallback = object : AudioPlayerCallback() {
        override fun onStart(model: AudioModel?, url: String) {
            super.onStart(model, url)
            model?.let {
                setCheckedAudio(it.audioId)
                view!!.findViewById<Toolbar>(R.id.yfToolBar).title = it.title
            }
        }
    }

    private fun registerPlayerListener() {
        AudioServiceHolder.manager.getHolder(context!!).subscribe {
            it.addListener(audioPlayerCallback)
        }
    }

    private fun unregisterPlayerListener() {
        AudioServiceHolder.manager.getHolder(context!!).subscribe {
            it.removeListener(audioPlayerCallback)
        }
    }

    /**
     * Returns null when the holder has no service yet; otherwise it asks the bound player for its
     * current track.
     */
    private fun currentAudio(): AudioModel? {
        val serviceHolder = AudioServiceHolder.manager.getHolder(context!!)
        val binder = serviceHolder.service as AudioPlayBinder?
        return binder?.getCurrentAudio()
    }

    private fun syncCurrentAudio() {
        val currentAudio = currentAudio()
        if (currentAudio != null) {
            setCheckedAudio(currentAudio.audioId)
            view!!.findViewById<Toolbar>(R.id.yfToolBar)!!.title = currentAudio.title
        }
    }

    /**
     * Skips setItemChecked when the row is already checked.
     */
    private fun setCheckedAudio(audioId: String) {
        val audioIndex = indexOfAudio(audioId)
        if (!view!!.findViewById<ListView>(R.id.yfListView).isItemChecked(audioIndex)) {
            view!!.findViewById<ListView>(R.id.yfListView).setItemChecked(audioIndex, true)
        }
    }

    /**
     * Returns the ListView position rather than the playList index, e.g. a match at index 2 gives
     * 3; returns -1 when no item has that id.
     */
    private fun indexOfAudio(audioId: String?): Int {
        playList.forEachIndexed { index, audioListModel ->
            if (audioId == audioListModel.audio_id) {
                return index + 1
            }
        }
        return -1
    }

    override fun onResume() {
        super.onResume()
        if (isLoaded) {
            syncCurrentAudio()
        }
        // Added on resume and removed in onPause(), so the toolbar and checked row follow playback only
        // while this page is in the foreground.
        registerPlayerListener()
    }

    override fun onPause() {
        super.onPause()
        unregisterPlayerListener()
    }

    /**
     * Detaches before the view goes away, so later presenter results no longer reach onDataLoaded
     * or onError here.
     */
    override fun onDestroyView() {
        playListPresenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        playerView.release()
    }


    /**
     * Emptying the list and notifying the adapter removes the old rows at once; the empty cursor
     * asks for the first page.
     */
    private fun reloadPlayList() {
        playList.clear()
        playListAdapter.notifyDataSetChanged()

        isLoaded = false
        playListEmptyView.showLoading()

        playListPresenter.loadPlayList(albumId!!, "", sortOrder)
    }

    private fun loadMore() {
        // The cursor is the audio_id of the last loaded item, or "" when the list is empty.
        playListPresenter.loadPlayList(albumId!!, lastAudioId(playList), sortOrder)
    }

    /**
     * Play-list failures only affect the footer; its error image retries via reloadPlayList.
     */
    override fun onError(code: Int, msg: String?) {
        playListEmptyView.showError()
    }

    /**
     * Appends the page, then tells RefreshLayout whether the list has items and whether this page
     * held at least 15. For example, 15 items give (true, true); a following page of 4 gives
     * (true, false), with 19 items in total. An empty first page gives (false, false) and stops
     * the refresh.
     */
    override fun onDataLoaded(list: MutableList<Model.AudioListModel>?, vararg tag: Int?) {
        list?.let {
            playList.addAll(it)
        }

        if (isFirstLoad && playList.size > 0) {
            isFirstLoad = false
            statListShow()
        }

        playListAdapter.notifyDataSetChanged()
        val count = list?.size ?: 0
        val isListEmpty = playList.isEmpty()
        view!!.findViewById<RefreshLayout>(R.id.yfRefreshLayout).setLoadMoreState(!isListEmpty, count >= 15)
        if (!isListEmpty) {
            view!!.findViewById<RefreshLayout>(R.id.yfRefreshLayout).setLoadMoreEnable(true)
            view!!.findViewById<RefreshLayout>(R.id.yfRefreshLayout).finishLoadMore()
        } else {
            view!!.findViewById<RefreshLayout>(R.id.yfRefreshLayout).setRefreshing(false)
        }
        isLoaded = true
        // Syncs only while the page is resumed, so a load that finishes in the background does not move the
        // checked row or toolbar title.
        if (isResumed) {
            syncCurrentAudio()
        }
    }

    /**
     * Returns the audio_id of the final element, or "" for a null or empty list.
     */
    private fun lastAudioId(list: List<Model.AudioListModel>?): String {
        if (list != null && !list.isEmpty()) {
            return list[list.size - 1].audio_id
        }
        return ""
    }

    /**
     * Sends the album list-impression stat with this album's id.
     */
    private fun statListShow() {
        AlbumStatTracker.getInstance()
            .page("album")
            .pageId(pageParam)
            .action("list")
            .target("audio")
            .albumId(albumId)
            .build()
            .send(context)
    }

    /**
     * If the service's current url equals this album id and playback is paused, it only resumes.
     * Otherwise it plays a one-item list built from the detail's current-track fields, starting at
     * index 0, and binds the same list to the player view.
     */
    private fun playAlbum() {
        AudioServiceHolder.manager.getHolder(context!!).subscribe { binder ->
            val isPlaying = binder?.isPlaying ?: false
            if (binder.currentUrl == albumId && !isPlaying) {
                binder.resume()
                return@subscribe
            }

            albumDetail?.let { detail ->
                val currentList = ArrayList<AudioModel>(playList.size)
                currentList.add(AudioModel(
                        detail.current_audio_id,
                        detail.current_audio_title,
                        detail.current_audio_source,
                        detail.ly,
                        detail.img))

                playerView.bindAlbum(detail, currentList, sortOrder)
                binder?.playAlbumList(detail.md, detail.img, sortOrder == "asc", 0, currentList)
            }

        }
    }

    /**
     * Sends a detail stat, then replaces the player queue with every loaded track, each using the
     * album image. Playback starts at the given playList index, and the current sort order is
     * passed as an ascending flag.
     */
    private fun playAudioAt(position: Int) {
        StatTracker.create()
            .page("album")
            .pageId(pageParam)
            .module("list")
            .event("detail")
            .target("audio")
            .targetId(playerView.audioId)
            .build()
            .send(context)

        AudioServiceHolder.manager.getHolder(context!!).subscribe { binder ->
            val currentList = playList.mapTo(ArrayList(playList.size)) { audio ->
                AudioModel(audio.audio_id, audio.title, audio.source, audio.ly, albumDetail!!.img)
            }
            binder.playAlbumList(
                    albumId!!,
                    albumDetail!!.img,
                    sortOrder == "asc",
                    position,
                    currentList)
        }
    }

}
