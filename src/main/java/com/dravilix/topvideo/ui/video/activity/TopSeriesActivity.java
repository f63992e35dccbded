/*
 * Shows a series of videos opened from a link whose URI carries an "id" query parameter; without a
 * non-empty id the screen finishes at once. onCreate builds the views, toolbar and player in that
 * order, then a TopSeriesPresenter loads cached items first and the network list after. Its
 * callbacks fill the shared adapter and, when they carry a TopSeriesInfo, the collapsing header
 * and the share menu. The app bar offset drives the header fade, the toolbar title color,
 * pull-to-refresh and the small-screen player margin. Item clicks lead to source links, sharing,
 * praise or the detail page, whose count callbacks write back into the item opened last.
 * Lifecycle, configuration and key events are passed on to the player presenter, and onDestroy
 * saves the cache before releasing everything.
 */
package com.dravilix.topvideo.ui.video.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.image.ViewBackgroundTarget;
import com.dravilix.base.image.transform.ColorOverlayTransformation;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.DoubleClickDetector;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.data.DataLoadListener;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.component.RecycleViewPlayScrollMonitor;
import com.dravilix.topvideo.core.player.controller.FullVideoPlayController;
import com.dravilix.topvideo.core.player.controller.PortraitController;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.UserPraiseController;
import com.dravilix.topvideo.core.video.TopSeriesPresenter;
import com.dravilix.topvideo.core.video.model.TopSeriesInfo;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.ui.widget.EmptyView;
import com.dravilix.topvideo.ui.video.VideoPlayBeanFactory;
import com.dravilix.topvideo.ui.video.adapter.TopSeriesAdapter;
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * top系列视频
 */
public class TopSeriesActivity extends BaseThemeActivity implements
        AppBarLayout.OnOffsetChangedListener, DoubleClickDetector.OnDoubleClickListener,
        BaseRecyclerViewAdapter.OnItemChildClickListener<TopVideoDetail>,
		DataLoadListener<TopVideoDetail>, VideoDetailFragment.Listener {

    private static final String TAG = "TopSeriesActivity";

    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;

    private TextView seriesDetailView;
    private TextView seriesInfoView;
    private View infoLayout;
    /**
     * Wraps infoLayout so ImageLoader can paint the loaded series background onto it in
     * updateInfoView.
     */
    private ViewBackgroundTarget infoBackground;
    private TextView expandTitleView;

    private TopSeriesAdapter seriesAdapter;

    private VideoPlayerPresenter videoPlayerController;
    private RecycleViewPlayScrollMonitor scrollMonitor;

	private TopSeriesPresenter seriesLoader;

    private String seriesId;
    private String queryString;

    private RefreshLayout refreshLayout;
    private TopvPtrLayout ptrLayout;
    private RecyclerView recyclerView;

	/**
	 * The item last passed to gotoDetailVideo; the VideoDetailFragment.Listener callbacks change
	 * this object and look its row up with seriesAdapter.indexOf.
	 */
	private TopVideoDetail currentDetail = null;

    /**
     * Header data of the series, set only from a TopSeriesInfo passed as otherInfo to the full,
     * refresh or more-data callbacks; while it is null the share item stays hidden and shareSeries
     * does nothing.
     */
    private TopSeriesInfo seriesInfo = null;

    /**
     * Last app bar offset handled, starting at 0, the fully expanded state; onOffsetChanged skips
     * all work when the same offset is reported again.
     */
    private int lastOffset = 0;

    /**
     * Top margin in pixels for the small-screen player once the app bar is fully collapsed; 168 is
     * only the starting value, replaced from R.dimen.actionbar_height in initViews.
     */
    private int actionBarHeight = 168;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // applyTheme reads the series id and query from the intent; false means no usable id, and
        // the activity finishes without inflating any layout.
        boolean resolveLink = applyTheme();
        Log.d(TAG, "onCreate resolve: " + resolveLink);
        if (resolveLink) {
            // initViews must run before initPlayer, which uses recyclerView and seriesAdapter, and
            // loadSeriesData comes last because its callbacks write into those views.
            initViews();
            initToolbar();
            initPlayer();
            loadSeriesData();
            setPageInfo("videolist", queryString);
        } else {
            finish();
        }
    }

    /**
     * Returns true only when the intent has a data URI with a non-empty "id" parameter. For a URI
     * whose query is id=42&from=home, seriesId becomes "42" and queryString the whole
     * "id=42&from=home". A null intent returns false at once.
     */
    private boolean applyTheme() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                seriesId = uri.getQueryParameter("id");
                queryString = uri.getQuery();
            }
            return !StringUtils.isEmpty(seriesId);
        }
        return false;
    }

    private void initViews() {
        setContentView(R.layout.yf_act_top_series);
        coordinatorLayout = (CoordinatorLayout) findView(R.id.coordinatorLayout);

        appBarLayout = (AppBarLayout) findView(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        DoubleClickDetector clickHelper = new DoubleClickDetector(findView(R.id.toolbar));
        clickHelper.setOnDoubleClickListener(this);
        collapsingToolbar = (CollapsingToolbarLayout) findView(R.id.collapsing_toolbar);

        seriesDetailView = (TextView) findView(R.id.series_detail);
        seriesInfoView = (TextView) findView(R.id.series_info);
        expandTitleView = (TextView) findView(R.id.expand_title);

        infoLayout = findView(R.id.info_layout);
        infoBackground = new ViewBackgroundTarget(infoLayout);

        refreshLayout = (RefreshLayout) findView(R.id.refresh_layout);
        // Reaching the list bottom asks the presenter for the next page, which comes back through
        // onMoreDataLoaded; seriesLoader is only created in loadSeriesData, so this relies on
        // onCreate having finished.
        refreshLayout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                seriesLoader.loadMoreData();
            }

            @Override
            public void onLoadMoreFinished() {

            }
        });
        ptrLayout = (TopvPtrLayout) findView(R.id.data_layout);
        // Pulling down reloads the list; the answer arrives through onRefreshDataLoaded.
        ptrLayout.setRefreshListener(new TopvPtrLayout.RefreshListener(){

            @Override
            public void onRefresh(PtrFrameLayout frame) {
                seriesLoader.refreshData();
            }
        });

        seriesAdapter = new TopSeriesAdapter(this);
        seriesAdapter.setOnItemChildClickListener(this);
        recyclerView = (RecyclerView) findView(R.id.data_list);
        refreshLayout.setRefreshView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(io.github.telbevel.theme.ThemeUtils.getColor(this, R.attr.split_line_color))
                .size(1).build());
        recyclerView.setAdapter(seriesAdapter);
        seriesAdapter.setRecyclerView(recyclerView);

        EmptyView emptyView = (EmptyView) findView(R.id.empty_view);
        seriesAdapter.setEmptyView(emptyView);
        emptyView.setAdapter(seriesAdapter);

        // Replaces the default 168 with the dimension in pixels, used as the collapsed
        // small-screen margin in onOffsetChanged.
        actionBarHeight = (int) getResources().getDimension(R.dimen.actionbar_height);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("SuddenlyDream");
    }


    private void initPlayer() {
        // Half the height of a 16:9 video (0.5625 is 9/16) spanning the screen width minus 20dp.
        // On a 1080px screen at density 3: 20dp is 60px, 1020 / 0.5625 = 1813.3, halved and cast
        // to 906px, which becomes the scroll monitor's maximum scroll distance.
        int summaryMaxHeight = (int) ((DisplayUtils.getScreenWidth(this) - DisplayUtils.dipToPx(this, 20.0f)) / 0.5625f/2);
        scrollMonitor = new RecycleViewPlayScrollMonitor(this);
        scrollMonitor.setAutoPlay(false);
        scrollMonitor.setMaxScrollDistance(summaryMaxHeight);
        videoPlayerController = new VideoPlayerPresenter(this);
        videoPlayerController.setPortraitComponent(new PortraitController(this));
        videoPlayerController.setLandscapeComponent(new FullVideoPlayController(this));
        // The root view hosts the landscape player and a separate container the small-screen one;
        // the small-screen margins start at 0 and onOffsetChanged moves them as the app bar
        // collapses.
        videoPlayerController.setLandscapeContainer((ViewGroup) findViewById(R.id.root_view));
        videoPlayerController.setSmallScreenContainer((ViewGroup) findViewById(R.id.small_screen_container));
        videoPlayerController.setSmallScreenMargins(0, 0);
        videoPlayerController.setDetailContainerId(R.id.video_fragment_container);
        // The monitor is both handed to the presenter and registered on the list, so list
        // scrolling reaches the player; onDestroy unregisters it.
        videoPlayerController.setListScrollMonitor(scrollMonitor);
        recyclerView.addOnScrollListener(scrollMonitor);

        seriesAdapter.setVideoPlayerPresenter(videoPlayerController);
    }

    private void loadSeriesData() {
        // The presenter reports to this activity through DataLoadListener; only the cache load
        // starts here, and onCacheDataLoaded chains the network load.
        seriesLoader = new TopSeriesPresenter(this, seriesId);
        // The full URI query string serves as the stat page id.
        seriesLoader.setStatPageId(queryString);
        seriesLoader.setListener(this);
        seriesLoader.loadCacheData();
    }

    /**
     * Fills the header from the series info and does nothing on null.
     */
    private void updateInfoView(TopSeriesInfo infoData) {
        Log.d(TAG, "updateInfoView infoData: " + infoData);
        if (infoData != null) {
            expandTitleView.setText(infoData.title);
            collapsingToolbar.setTitle(infoData.title);

            String time = null;
            // postTime is in seconds and is turned into milliseconds, e.g. 1500000000 becomes
            // 1500000000000; a postTime of 0 or less shows the yf_topv_minute_inside text with
            // argument 1 instead.
            if (infoData.postTime > 0) {
                // The long literal makes the product long, so second values of present-day size do
                // not overflow as they would in int arithmetic.
                time = StringUtils.formatRelativeTime(this, infoData.postTime * 1000l);
            } else {
                time = getString(R.string.yf_topv_minute_inside, 1);
            }
            String plays = StringUtils.formatNumber(infoData.readTimes, "0.#");
            String info = getString(R.string.yf_topv_item_info5, time, plays);
            seriesInfoView.setText(info);
            seriesDetailView.setText(infoData.detail);

            // The background is fetched only for a non-empty URL and drawn with the
            // black_alpha_160 color overlaid on the bitmap.
            if (!StringUtils.isEmpty(infoData.background)) {
                ImageLoader.with(this)
                        .load(infoData.background)
                        .asBitmap()
						.transform(new ColorOverlayTransformation(this, getResources().getColor(R.color.black_alpha_160)))
                        .into(infoBackground);
            }

            // Rebuilds the menu so onPrepareOptionsMenu can show the share item; callers assign
            // seriesInfo before calling here because that method reads the field.
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The share item is visible only when seriesInfo exists and has a non-empty url, so it
        // stays hidden until the header data arrives.
        MenuItem shareItem = menu.findItem(R.id.yf_share);
        Log.d(TAG, "onPrepareOptionsMenu share: " + shareItem);
        if (shareItem != null) {
            shareItem.setVisible(!StringUtils.isEmpty(seriesInfo != null ? seriesInfo.url : null));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.yf_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar home button acts like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.yf_share:
				shareSeries();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

	/**
	 * Shares the series header and logs a "share" event under page "videolist" with the query
	 * string; before seriesInfo arrives the call does nothing.
	 */
	private void shareSeries() {
		Log.d(TAG, "shareSeries mSeriesInfo: " + seriesInfo);
		if (seriesInfo != null) {
			ShareHelper.share(this, ShareHelper.createSeriesShareInfo(this, seriesInfo));
			StatEventFactory.triggerInteractionEvent(this, null,
					"videolist", queryString,
					"share");
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (videoPlayerController != null) {
            videoPlayerController.onActivityResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (videoPlayerController != null) {
            // Passed on to the player presenter, which holds both the portrait and landscape
            // components.
            videoPlayerController.onConfigurationChanged(config);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A detail fragment attached under "video_detail_fragment_tag" gets the key first and its
        // answer is final; otherwise the player presenter may consume it, and only when it returns
        // false or is absent does the default activity handling run.
        VideoDetailFragment detailFragment = (VideoDetailFragment)
                getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
        if (detailFragment != null) {
            return detailFragment.onKeyDown(keyCode, event);
        }
        return videoPlayerController != null
                && videoPlayerController.onKeyDown(keyCode, event) ? true
                : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Uses the same routing as onKeyDown, so the down and up of one key go to the same
        // handler.
        VideoDetailFragment detailFragment = (VideoDetailFragment)
                getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
        if (detailFragment != null) {
            return detailFragment.onKeyUp(keyCode, event);
        }

        return videoPlayerController != null
                && videoPlayerController.onKeyUp(keyCode, event) ? true
                : super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (videoPlayerController != null) {
            videoPlayerController.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // The scroll listener is removed and the monitor reset before the player is released;
        // recyclerView is set whenever scrollMonitor is, since initViews runs before initPlayer.
        if (scrollMonitor != null) {
            recyclerView.removeOnScrollListener(scrollMonitor);
            scrollMonitor.reset();
        }
        if (videoPlayerController != null) {
            videoPlayerController.release();
        }
        if (seriesLoader != null) {
        	// Cache is saved before release so the next visit's loadCacheData can show this list
        	// immediately.
        	seriesLoader.saveCacheData();
            seriesLoader.release();
        }
    }

	@Override
	public void onCacheDataLoaded(IDataLoadPresenter presenter, List<TopVideoDetail> data, LoadInfo loadInfo, Object otherInfo) {
		// Shows the cached items right away, then starts the real load, which answers through
		// onAllDataLoaded; the cache path never touches the header or seriesInfo.
		Log.d(TAG, "onCacheDataLoaded data: " + data + " loadInfo: " + loadInfo + " otherInfo： " + otherInfo);
        seriesAdapter.setLoadMoreEnabled(loadInfo.canLoadMore);
        seriesAdapter.setData(data);
        seriesAdapter.notifyDataSetChanged();
        seriesLoader.loadData();
	}

	@Override
	public void onAllDataLoaded(IDataLoadPresenter presenter, List<TopVideoDetail> data, LoadInfo loadInfo, Object otherInfo) {
		Log.d(TAG, "onAllDataLoaded data: " + data + " loadInfo: " + loadInfo + " otherInfo: " + otherInfo);
        // Only a TopSeriesInfo in otherInfo updates the header; other values leave the current
        // header untouched.
        if (otherInfo != null && otherInfo instanceof TopSeriesInfo) {
        	 seriesInfo = (TopSeriesInfo) otherInfo;
             updateInfoView(seriesInfo);
        }
        seriesAdapter.setLoadMoreEnabled(loadInfo.canLoadMore);
        seriesAdapter.setData(data);
        seriesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefreshDataLoaded(IDataLoadPresenter presenter, List<TopVideoDetail> data, LoadInfo loadInfo, Object otherInfo) {
		Log.d(TAG, "onDataRefreshed data: " + data + " loadInfo: " + loadInfo + " otherInfo: " + otherInfo);
        if (otherInfo != null && otherInfo instanceof TopSeriesInfo) {
        	 seriesInfo = (TopSeriesInfo) otherInfo;
             updateInfoView(seriesInfo);
        }
        // The refreshed list replaces the adapter data; here load-more is switched on
        // refreshLayout, while the cache and full loads switch it on the adapter.
        seriesAdapter.setData(data);
        seriesAdapter.notifyDataSetChanged();
        
        refreshLayout.setLoadMoreEnable(loadInfo.canLoadMore);
        // Whatever the refresh result, the running pull-to-refresh is completed here.
        ptrLayout.startRefreshIfIdle();
	}

	@Override
	public void onMoreDataLoaded(IDataLoadPresenter presenter, List<TopVideoDetail> data, LoadInfo loadInfo, Object otherInfo) {
		Log.d(TAG, "onMoreDataLoaded data: " + data + " loadInfo: " + loadInfo + " otherInfo: " + otherInfo);
        if (otherInfo != null && otherInfo instanceof TopSeriesInfo) {
            seriesInfo = (TopSeriesInfo) otherInfo;
            updateInfoView(seriesInfo);
        }
        // Footer by result: code 0 with newCount 0 shows no-more, code 0 with new items (e.g. 10)
        // shows loading, code 258 shows the network error footer when offline and retry otherwise,
        // and any other code shows retry.
        refreshLayout.finishLoadMoreDelayed(true);
        if (loadInfo.resultCode == 0) {
            if (loadInfo.newCount == 0) {
                refreshLayout.showNoMoreFooter();
            } else {
                refreshLayout.showLoadingFooter();
            }
        } else if (loadInfo.resultCode == 258) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                refreshLayout.showNetworkErrorFooter();
            } else {
                // The cast selects the View.OnClickListener overload of showRetryFooter for the
                // null argument.
                refreshLayout.showRetryFooter((View.OnClickListener) null);
            }
        } else {
            refreshLayout.showRetryFooter((View.OnClickListener) null);
        }
        ptrLayout.startRefreshIfIdle();
        seriesAdapter.setData(data);
        seriesAdapter.notifyDataSetChanged();
	}

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset != lastOffset) {
            int scrollRange = appBarLayout.getTotalScrollRange();
            Log.d(TAG, "onOffsetChanged verticalOffset: " + verticalOffset
                    + " mLastOffset: " + lastOffset
                    + " scrollRange: " + scrollRange);
            ptrLayout.setPullToRefreshEnable(verticalOffset == 0);
            if (scrollRange > 0) {
                // Example with scrollRange 500: beginOffset is 450; at offset -475 the fraction is
                // 0.95, the big title alpha 0.05, and the toolbar title white with alpha
                // (475-450)/50*255 = 127; above -450 the theme's text_color_10 is used, and at
                // -500 the alpha reaches 255.
                float originOffset = Math.abs(verticalOffset);
                float beginOffset = scrollRange * 0.90f;
                float fraction = originOffset / scrollRange;
                float expandTitleAlpha = 1 - fraction;
                int toolbarTxtColor;
                if (originOffset >= beginOffset) {
                    int alpha = (int) ((originOffset - beginOffset) / (scrollRange - beginOffset) * 255);
                    toolbarTxtColor = Color.argb(alpha, 255, 255, 255);
                } else {
                    toolbarTxtColor = io.github.telbevel.theme.ThemeUtils.getColor(this, R.attr.text_color_10);
                }
                Log.d(TAG, "onOffsetChanged fraction : " + fraction + " toolbarBeginOffset: " + beginOffset
                        + " expandTitleAlpha: " + expandTitleAlpha + " toolbarTxtColor: " + Integer.toHexString(toolbarTxtColor));
                expandTitleView.setAlpha(expandTitleAlpha);
                collapsingToolbar.setCollapsedTitleTextColor(toolbarTxtColor);
                if (videoPlayerController != null) {
                    // Only when fully collapsed is the small-screen player given actionBarHeight
                    // as its first margin; any other offset resets both margins to 0.
                    if (originOffset >= scrollRange) {
                        videoPlayerController.setSmallScreenMargins(actionBarHeight, 0);
                    } else {
                        videoPlayerController.setSmallScreenMargins(0, 0);
                    }
                }
            }
            // Saved even when scrollRange is 0, so the repeat check still works.
            lastOffset = verticalOffset;
        }
    }

    /**
     * Feeds the app bar's CoordinatorLayout behavior a nested fling; with no behavior set nothing
     * happens.
     */
    private void flingAppBar() {
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            // This simulates a strong fling with velocity -10000 and consumed set to false,
            // which fully expands the app bar along with the list scroll-to-top.
            behavior.onNestedFling(coordinatorLayout, appBarLayout, collapsingToolbar, 0.f, -10000.f, false);
        }
    }

    /**
     * Reached by a double tap on the toolbar: jumps the list to the first item, then flings the
     * app bar.
     */
    private void scrollToTop() {
        Log.d(TAG, "clickToolbar");
        recyclerView.scrollToPosition(0);
        flingAppBar();
    }


    @Override
    public void onDoubleClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar:
                scrollToTop();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
    }

    /**
     * Acts only while isPraised is 0, so tapping an already praised item does nothing. On success
     * the model and label update, e.g. praiseCount 9 becomes 10 and the text is selected; on
     * failure the text is deselected and a toast shown. The stat event fires in both cases, with
     * seriesId as page parameter.
     */
    private void onPraiseClick(TopVideoDetail item, TextView textView) {
        Log.d(TAG, "onItemPraiseClick");
        if (item != null) {
        	if (item != null && item.isPraised == 0) {
                boolean praiseResult = UserPraiseController.praiseVideo(this, item.md);
                Log.d(TAG, "onItemPraiseClick praise: " + praiseResult + " praiseCount: " + item.praiseCount);
                if (praiseResult) {
                	item.isPraised = 1;
                	item.praiseCount += 1;
                    textView.setSelected(true);
                    textView.setText(StringUtils.formatNumber(item.praiseCount, "0.#"));
                } else {
                    textView.setSelected(false);
                    ToastUtil.createToast(this, R.string.yf_praise_error, Toast.LENGTH_SHORT);
                }
                StatEventFactory.triggerInteractionEvent(this, item.md, "videolist",
                        seriesId, "recommend");
            }
        }
    }

    /**
     * Opens the item's sourceUrl through SchemeHandler and logs a source click with the source
     * name.
     */
    private void onSourceClick(TopVideoDetail item) {
        Log.d(TAG, "onItemSourceClick detail: " + item + " mSeriesId: " + seriesId);
        if (item != null) {
            String url = item.sourceUrl;
            Log.d(TAG, "onItemSourceClick url: " + url);
            SchemeHandler.openUrl(this, url);
            StatEventFactory.triggerVideoSourceClick(this, item.md,
                    "videolist", seriesId, 1, url, item.sourceName);
        }

    }

    /**
     * Remembers the item in currentDetail for the later count callbacks. The view the player
     * starts from is the holder's video view for a VideoHolder and the whole row otherwise;
     * openDetailWay 1 goes into the stat info, and this activity is the detail listener.
     */
    private void gotoDetailVideo(TopVideoDetail item, BaseRecyclerViewAdapter.BaseViewHolder viewHolder) {
        Log.d(TAG, "gotoDetailVideo item: " + item + " viewHolder: " + viewHolder);
        if (item != null) {
			currentDetail = item;
            View coverView;
            if (viewHolder instanceof TopSeriesAdapter.VideoHolder) {
                coverView = ((TopSeriesAdapter.VideoHolder) viewHolder).getVideoView();
            } else {
                coverView = viewHolder.getItemView();
            }
            VideoPlayBean videoPlayBean = VideoPlayBeanFactory.fromTopVideoDetail(item);
            videoPlayBean.statInfo.openDetailWay = 1;
            videoPlayerController.prepareToPageModeWithListener(coverView, videoPlayBean, this);
        }
    }

	@Override
	public void onItemChildClick(View view, TopVideoDetail item, BaseRecyclerViewAdapter.BaseViewHolder position) {
        switch (view.getId()) {
            case R.id.info:
                onSourceClick(item);
                break;
            case R.id.share:
				shareDetail(item);
                break;
            case R.id.praise:
                onPraiseClick(item, (TextView) view);
                break;
            case R.id.comment:
                gotoDetailVideo(item, position);
                break;
        }		
	}

	/**
	 * Shares a single video with a VideoMoreOptData carrying the page name and parameter, and logs
	 * a "share" event with the same page values.
	 */
	private void shareDetail(TopVideoDetail item) {
		if (item == null) {
			Log.w(TAG, "share item data=null");
		}
		ShareHelper.share(this, ShareHelper.createTopVideoDetailShareInfo(this, item),
				new VideoMoreOptData(item, getPageName(), getPageParam()));
		StatEventFactory.triggerInteractionEvent(this, item.md, getPageName(), getPageParam(), "share");
	}

	@Override
	public void onPraiseCountChanged(int praiseCount) {
		if (currentDetail != null) {
			currentDetail.isPraised = 1;
			currentDetail.praiseCount = praiseCount;
			int position = seriesAdapter.indexOf(currentDetail);
			seriesAdapter.refreshItem(position);
		}
	}

	@Override
	public void onCommentCountChanged(int commentCount) {
		if (currentDetail != null) {
			currentDetail.commentCount = commentCount;
			int position = seriesAdapter.indexOf(currentDetail);
			seriesAdapter.refreshItem(position);	
		}
	}

}
