/*
 * Plays a series as a list that advances on its own. The series comes from the static cachedSeries
 * and is flattened into playlist items, and the entry matching the item passed in the intent
 * becomes the starting index. onCreate builds the player presenter, the adapter and a scroll
 * monitor over the RecyclerView, then starts auto flow at that index. Player callbacks fade a next
 * button in and out and scroll to the following item, but only while listMode is true; page mode
 * and full screen turn it off. Lifecycle, key and configuration events are forwarded to the
 * presenter, and onDestroy releases it and clears cachedSeries.
 */
package com.dravilix.topvideo.ui.autoflow.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.playlist.PlaylistItem;
import com.dravilix.topvideo.core.playlist.model.VideoInfo;
import com.dravilix.topvideo.core.player.PlayerCallbacks;
import com.dravilix.topvideo.core.player.PlayerModeCallbacks;
import com.dravilix.topvideo.core.player.PlayerBuilder;
import com.dravilix.topvideo.core.player.VideoPlayPresenter;
import com.dravilix.topvideo.core.player.binder.PlayerEventBinder;
import com.dravilix.topvideo.core.player.binder.PlayerStateBinder;
import com.dravilix.topvideo.core.player.controller.FullVideoPlayController;
import com.dravilix.topvideo.core.series.model.SeriesDataModel;
import com.dravilix.topvideo.core.series.model.SeriesGroupModel;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.core.series.model.SeriesModel;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.StatTracker;
import com.dravilix.topvideo.ui.autoflow.adapter.AutoFlowAdapter;
import com.dravilix.topvideo.ui.autoflow.widget.AutoFlowPlayerOptions;
import com.dravilix.topvideo.ui.autoflow.widget.AutoFlowScrollMonitor;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class AutoFlowActivity extends BaseThemeActivity implements PlayerCallbacks.PlayerListener,
        PlayerModeCallbacks.PlayerModeListener, AutoFlowPlayerOptions.AutoFlowPlayerListener {
    public static final String TAG = AutoFlowActivity.class.getName();

    /**
     * Passed to the player options through setDelayMs in onCreate, in milliseconds, so 5000 is
     * five seconds.
     */
    public static final int autoFlowDelayMs = 5000;

    /**
     * Static hand-off for the series: readIntentExtras reads it instead of an intent extra and
     * reports failure when it is null, and onDestroy resets it so every launch needs it set again.
     */
    public static SeriesModel cachedSeries;

    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.auto_flow_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.auto_flow_next)
    View autoFlowNextView;

    private AutoFlowAdapter adapter;

    /**
     * Built in onCreate and shared with the adapter and the scroll monitor; lifecycle, key and
     * configuration events are forwarded to it.
     */
    private VideoPlayPresenter playerController;

    private String seriesId;
    private SeriesModel series;

    /**
     * Flat list built by buildPlaylistItems; its positions are the indices used by currentIndex
     * and startAutoFlow.
     */
    private List<VideoInfo> playlistItems;

    private AutoFlowScrollMonitor scrollMonitor;

    /**
     * Read from the intent; its md value is compared with playlist ids to find currentIndex.
     */
    private SeriesItemModel currentItem;
    /**
     * 当前在列表中的index，通过当前单体视频id确定，不要随意修改
     */
    private int currentIndex;

    /**
     * True while the list is the active mode; page mode and full screen set it false, which stops
     * the next button and the automatic scroll.
     */
    private boolean listMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yf_act_auto_flow);

        ButterKnife.bind(this);

        setupToolbar();

        // A false result means cachedSeries was null.
        boolean success = readIntentExtras();
        if (!success) {
            finish();
        }

        setPageInfo("list_auto", seriesId);

        // Must follow readIntentExtras, because it uses the series, seriesId and currentItem read
        // there.
        locateCurrentItem();

        AutoFlowPlayerOptions options = new AutoFlowPlayerOptions(this);
        options.setListener(this);
        options.setDelayMs(autoFlowDelayMs);

        // Auto start is off; the starting position is given to the scroll monitor through
        // startAutoFlow at the end of onCreate.
        playerController = PlayerBuilder.newBuilder(this)
                .withOptions(options)
                .withEventBinders(new PlayerEventBinder(this), new PlayerStateBinder(this))
                .withRootView((ViewGroup) findViewById(R.id.root_view))
                .withContainerId(R.id.video_fragment_container)
                .withAutoStart(false)
                .withPlayerListener(this)
                .withPlayerModeListener(this)
                .withComponent(new FullVideoPlayController(this))
                .build();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AutoFlowAdapter(this, playerController);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        int color = getResources().getColor(R.color.yf_auto_flow_split_line);
        itemDecoration.setDrawable(new ColorDrawable(color));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(adapter);

        // The monitor follows the list's scrolling and reports to the presenter, which is
        // registered as its player component listener.
        scrollMonitor = new AutoFlowScrollMonitor(this, mRecyclerView);
        scrollMonitor.setPlayerComponentListener(playerController);
        mRecyclerView.addOnScrollListener(scrollMonitor);

        adapter.setItems(playlistItems);
        adapter.notifyDataSetChanged();

        // Runs last, after the adapter holds its items, so that the monitor starts from the
        // located currentIndex.
        scrollMonitor.startAutoFlow(currentIndex);
    }

    private void setupToolbar() {
        setSupportActionBar(mToolBar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu()");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.yf_auto_flow_share, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu()");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        // Share breaks out of the switch and still reaches the super call; only Home returns true
        // directly.
        switch (item.getItemId()) {
            case R.id.yf_white_share:
                shareSeries(seriesId, series);
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareSeries(String seriesId, SeriesModel series) {
        // Without a series id or a series, neither the share nor the stat event is sent.
        if (TextUtils.isEmpty(seriesId) || series == null) {
            return;
        }
        ShareHelper.share(this, ShareHelper.buildShareContent(this, seriesId, series));
        //统计
        ((StatTracker.StatEventBuilder) ((StatTracker.StatEventBuilder) StatTracker.create().page("list_auto"))
                .subPage(String.valueOf(this.seriesId))).area("titlebar").type("interaction")
                .action("share")
                .object("subject")
                .value(String.valueOf(this.seriesId))
                .build().send(this);
    }

    @Override
    protected void setDeleteListener(io.github.telbevel.theme.ActivityTheme attrs) {
        // Registers the day and night styles this page uses for theme switching.
        attrs.setThemes(R.style.AutoFlowDayTheme, R.style.AutoFlowNightTheme);
    }

    private boolean readIntentExtras() {
        Intent intent = getIntent();
        currentItem = intent.getParcelableExtra("extra_series_item_model");
        seriesId = intent.getStringExtra("extra_series_id");
        // The series comes from the static cache, not the intent; only a null cache makes this
        // return false, and otherwise the toolbar title is taken from it.
        series = cachedSeries;
        if (series != null) {
            getSupportActionBar().setTitle(series.title);
            return true;
        } else {
            return false;
        }
    }

    private void locateCurrentItem() {
        buildPlaylistItems(series);
        // Linear search by id; if nothing matches, currentIndex keeps its default of 0. For ids
        // [a, b, c] and an md of b, the loop stops with currentIndex 1.
        int size = playlistItems.size();
        for (int i = 0; i < size; i++) {
            if (playlistItems.get(i).id.equals(currentItem.md)) {
                currentIndex = i;
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (playerController != null) {
            playerController.resumeLastItem();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerController != null) {
            // Playback is paused in onStop rather than onPause, which pairs it with resumeLastItem
            // in onResume; a paused but still visible activity is not paused by this class.
            playerController.pauseLastItem();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the detail fragment exists, it owns key handling: its result is returned as is,
        // and neither the presenter nor the default handling sees the key.
        VideoDetailFragment videoDetailFragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
        if (videoDetailFragment != null) {
            boolean consumed = videoDetailFragment.onKeyDown(keyCode, event);
            return consumed;
        }

        // Otherwise the presenter gets the key first, and only keys it leaves unconsumed reach the
        // activity's default handling.
        if (playerController.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp keyCode: " + keyCode + " event: " + event);
        // Routed the same way as onKeyDown: fragment first, then the presenter, then the default
        // handling.
        VideoDetailFragment videoDetailFragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
        if (videoDetailFragment != null) {
            boolean consumed = videoDetailFragment.onKeyUp(keyCode, event);
            return consumed;
        }

        if (playerController.onKeyUp(keyCode, event)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private void buildPlaylistItems(SeriesModel series) {
        playlistItems = new ArrayList<>();
        // series here is the same object as cachedSeries, assigned in readIntentExtras; a null
        // cache or a null datas list leaves the playlist empty.
        if (cachedSeries != null && cachedSeries.datas != null) {
            for (SeriesDataModel dataModel : series.datas) {
                int modelType = dataModel.style;
                switch (modelType) {
                    // styles that group several items
                    case 1:
                    case 4:
                    case 6:
                        // Grouped styles are cast to SeriesGroupModel and each child becomes one
                        // playlist item; a null items list adds nothing.
                        SeriesGroupModel groupModel = (SeriesGroupModel) dataModel;
                        if (groupModel.items != null) {
                            for (SeriesItemModel item : groupModel.items) {
                                playlistItems.add(PlaylistItem.create(item, getListType(), getListKey()));
                            }
                        }
                        break;
                    // styles that are a single item
                    case 2:
                    case 5:
                    case 34:
                        // Single styles are cast straight to SeriesItemModel; any other style is
                        // left out of the playlist.
                        playlistItems.add(PlaylistItem.create((SeriesItemModel) dataModel, getListType(), getListKey()));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The playlist items are counted under this page's stat name and the series id.
     */
    private String getListType() {
        return "list_auto";
    }

    private String getListKey() {
        return seriesId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerController != null) {
            playerController.onConfigurationChanged(newConfig);
        }
    }

    @OnClick(R.id.auto_flow_next)
    public void clickNext() {
        // Hiding first resets nextShown, so the button can show again before the next item ends.
        hideAutoFlowNext();
        scrollMonitor.scrollToNext();
    }

    @Override
    public void onPlayAlmostOver() {
        Log.d(TAG, "onPlayAlmostOver");
        // Ignored outside list mode, and on the last item, where there is nothing to advance to.
        if (!listMode) {
            return;
        }

        if (!scrollMonitor.hasNext()) {
            return;
        }

        showAutoFlowNext();
    }

    @Override
    public void onPlayWaitingOver() {
        Log.d(TAG, "onPlayWaitingOver");
        if (!listMode) {
            return;
        }

        if (!scrollMonitor.hasNext()) {
            return;
        }

        // The waiting period is over, so the prompt fades out; the current item is not changed
        // here.
        hideAutoFlowNext();
    }

    @Override
    public void onPlayOver() {
        Log.d(TAG, "onPlayOver");
        if (!listMode) {
            return;
        }

        if (!scrollMonitor.hasNext()) {
            return;
        }

        // At the end of playback the prompt is hidden and the list moves on to the following item.
        hideAutoFlowNext();
        scrollMonitor.scrollToNext();
    }

    /**
     * nextShown is the logical state of the next button and is set before any fade finishes;
     * nextAnimator is the fade in progress, if there is one.
     */
    private boolean nextShown = false;
    private Animator nextAnimator = null;

    private void showAutoFlowNext() {
        // Repeated calls while the button is already shown do nothing, so the fade-in does not
        // restart.
        if (nextShown) {
            return;
        }
        Log.d(TAG, "showAutoFlowNext");
        nextShown = true;
        // Cancelling a running fade-out also fires its onAnimationEnd, which sets the view GONE;
        // setting VISIBLE after the cancel keeps the view on screen.
        if (nextAnimator != null) {
            nextAnimator.cancel();
            nextAnimator = null;
        }
        autoFlowNextView.setVisibility(View.VISIBLE);
        // Fades alpha from 0 to 1 over 300 ms.
        nextAnimator = ObjectAnimator.ofFloat(autoFlowNextView, View.ALPHA, 0f, 1f);
        nextAnimator.setDuration(300);
        nextAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        nextAnimator.start();
    }

    private void hideAutoFlowNext() {
        if (!nextShown) {
            return;
        }
        Log.d(TAG, "hideAutoFlowNext");
        nextShown = false;
        if (nextAnimator != null) {
            nextAnimator.cancel();
            nextAnimator = null;
        }
        // Fades alpha from 1 to 0 over 300 ms, then takes the view out of the layout.
        nextAnimator = ObjectAnimator.ofFloat(autoFlowNextView, View.ALPHA, 1f, 0f);
        nextAnimator.setDuration(300);
        nextAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        nextAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when the fade-out is cancelled, since Animator.cancel ends the
                // animation too; showAutoFlowNext depends on setting VISIBLE after that.
                autoFlowNextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        nextAnimator.start();
    }

    @Override
    public void onIntoPageMode() {
        Log.d(TAG, "onIntoPageMode");
        listMode = false;
    }

    @Override
    public void onIntoListMode() {
        Log.d(TAG, "onIntoListMode");
        listMode = true;
    }

    @Override
    public void onSwitchToFullScreen() {
        Log.d(TAG, "onSwitchToFullScreen");
        // Full screen is treated like page mode: automatic advance stops until onExitFullScreen.
        listMode = false;

    }

    @Override
    public void onExitFullScreen() {
        Log.d(TAG, "onExitFullScreen");
        // Leaving full screen turns list behaviour back on even if page mode was entered earlier.
        listMode = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The monitor is detached from the list and the presenter released, and cachedSeries is
        // cleared so that a later launch without a new series finishes instead of reusing this
        // one.
        mRecyclerView.removeOnScrollListener(scrollMonitor);
        playerController.release();
        cachedSeries = null;
    }
}
