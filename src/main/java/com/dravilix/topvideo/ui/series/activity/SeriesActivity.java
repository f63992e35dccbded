/*
 * Shows one video series page. It reads the series id from the launching Uri and asks a
 * SeriesPresenter for the series. The presenter answers through the SeriesView callbacks, which
 * fill the collapsing header and give the groups to a sticky-header list adapter. A
 * VideoPlayerPresenter, shared with the adapter, plays videos from the list and receives key
 * events after the video detail fragment. The app bar offset drives most of the visual state:
 * header fade, title visibility, back-arrow tint, which share icon shows and whether
 * pull-to-refresh is allowed.
 */
package com.dravilix.topvideo.ui.series.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.component.ComplexListPlayScrollMonitor;
import com.dravilix.topvideo.core.player.controller.FullVideoPlayController;
import com.dravilix.topvideo.core.player.controller.PortraitController;
import com.dravilix.topvideo.core.series.SeriesPresenter;
import com.dravilix.topvideo.core.series.SeriesView;
import com.dravilix.topvideo.core.series.model.SeriesModel;
import com.dravilix.topvideo.core.series.model.SeriesParam;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.series.adapter.SeriesAdapter;
import com.dravilix.topvideo.ui.widget.EmptyView;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.github.telbevel.theme.ActivityTheme;
import io.github.telbevel.theme.ThemeUtils;

import java.util.List;

/**
 * 专题页
 */
public class SeriesActivity extends BaseThemeActivity implements AppBarLayout.OnOffsetChangedListener, SeriesView {
    private static final String TAG = "SeriesActivity";

    private VideoPlayerPresenter playerController;

    private SeriesParam seriesParam;
    private SeriesModel seriesModel;
    /**
     * Last app bar offset seen by onOffsetChanged: 0 when fully expanded, falling to minus the
     * total scroll range when collapsed; updatePullToRefreshEnable also reads it.
     */
    private int verticalOffset = 0;
    /**
     * Set in onDestroy so that a header image finishing its load afterwards is not applied.
     */
    private boolean isDestroyed = false;
    /**
     * Kept from onPrepareOptionsMenu so onOffsetChanged can switch between the two share variants
     * as the header scrolls; both stay null until the menu is prepared.
     */
    private MenuItem blackShareItem;
    private MenuItem whiteShareItem;

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.series_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.info_layout)
    RelativeLayout infoLayout;
    @BindView(R.id.expanded_title)
    TextView expandedTitle;
    @BindView(R.id.publish_time)
    TextView publishTime;
    @BindView(R.id.view_count)
    TextView viewCount;
    @BindView(R.id.series_description)
    TextView seriesDescription;
    @BindView(R.id.refresh_layout)
    TopvPtrLayout topvPtrLayout;
    @BindView(R.id.empty_view)
    EmptyView emptyView;

    private SeriesAdapter seriesAdapter;
    private SeriesPresenter seriesPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_series);
        ButterKnife.bind(this);

        // Order matters: setupViews creates the adapter that loadSeriesFromIntent configures, and
        // loadSeriesFromIntent may finish the activity.
        applyTheme();
        setupViews();
        loadSeriesFromIntent();
    }

    private void applyTheme() {
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setTitle("");
        }
        // Titles stay empty until bindSeries receives a model.
        collapsingToolbarLayout.setTitle("");
        expandedTitle.setText("");

        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void setDeleteListener(ActivityTheme builder) {
        builder.setThemes(new int[]{R.style.TopvAppDayTheme, R.style.TopvAppNightTheme});
    }

    private void setupViews() {
        // One monitor instance is shared by the list's scroll listeners and the player presenter.
        ComplexListPlayScrollMonitor monitor = new ComplexListPlayScrollMonitor(this);
        recyclerView.addOnScrollListener(monitor);

        playerController = new VideoPlayerPresenter(this);
        playerController.setPortraitComponent(new PortraitController(this));
        playerController.setLandscapeComponent(new FullVideoPlayController(this));
        ViewGroup rootView = (ViewGroup) findViewById(R.id.root_view);
        playerController.setLandscapeContainer(rootView);
        playerController.setListScrollMonitor(monitor);
        ViewGroup smallScreenContainer = (ViewGroup) findViewById(R.id.small_screen_container);
        playerController.setSmallScreenContainer(smallScreenContainer);
        playerController.setDetailContainerId(R.id.video_fragment_container);
        int actionbarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        playerController.setSmallScreenMargins(actionbarHeight, 0);

        // Stays off until updatePullToRefreshEnable finds both the list and the header at their
        // top positions.
        topvPtrLayout.setPullToRefreshEnable(false);
        topvPtrLayout.setRefreshListener(new TopvPtrLayout.RefreshListener() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                // Relies on seriesPresenter, which loadSeriesFromIntent creates whenever it does
                // not finish the activity.
                seriesPresenter.requestSeries(seriesParam);
            }
        });

        seriesAdapter = new SeriesAdapter(this);
        seriesAdapter.setPlayPresenter(playerController);
        emptyView.setAdapter(seriesAdapter);
        // The adapter is both the data source and the sticky-header provider;
        // updatePullToRefreshEnable later casts this manager to LinearLayoutManager.
        recyclerView.setLayoutManager(new StickyLayoutManager(this, seriesAdapter));
        recyclerView.setAdapter(seriesAdapter);
    }

    private void loadSeriesFromIntent() {
        // The series comes from query parameters of the launching Uri: id is required, while sid
        // and module_id are optional and stay null when absent.
        Uri uri = getIntent().getData();
        if (uri != null) {
            seriesParam = new SeriesParam();
            seriesParam.id = uri.getQueryParameter("id");
            // An empty or missing id ends the page with only a log entry, while a missing Uri also
            // shows a short error toast.
            if (TextUtils.isEmpty(seriesParam.id)) {
                Log.e(TAG, "series id is null");
                finish();
            } else {
                seriesParam.sid = uri.getQueryParameter("sid");
                seriesParam.moduleId = uri.getQueryParameter("module_id");
                // The page name "videolist" and the series id form the same pair that shareSeries
                // reports in its share event.
                setPageInfo("videolist", seriesParam.id);
                seriesAdapter.setCategory(getPageParam());

                // Results come back through showSeries, onRequestFailed or onDataInvalid.
                seriesPresenter = new SeriesPresenter(this);
                seriesPresenter.setView(this);
                seriesPresenter.requestSeries(seriesParam);
            }
        } else {
            ToastUtil.createToast(this, R.string.yf_user_msg_load_error, 1000);
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu()");
        // Runs again after each supportInvalidateOptionsMenu in bindSeries, so the items are
        // looked up again and their visibility reset from the current model.
        blackShareItem = menu.findItem(R.id.yf_black_share);
        whiteShareItem = menu.findItem(R.id.yf_white_share);
        if (blackShareItem != null && whiteShareItem != null) {
            String shareUrl = null;
            if (seriesModel != null) {
                shareUrl = seriesModel.shareUrl;
            }
            // With no model or an empty share URL both icons hide; otherwise the white icon shows,
            // which is the one onOffsetChanged uses while the header is fully expanded.
            if (TextUtils.isEmpty(shareUrl)) {
                blackShareItem.setVisible(false);
                whiteShareItem.setVisible(false);
            } else {
                whiteShareItem.setVisible(true);
                blackShareItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        int id = item.getItemId();
        boolean invokeSuper = false;
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.yf_black_share:
            case R.id.yf_white_share:
                // Both variants trigger the same share; a missing param gives an empty id, which
                // shareSeries ignores. There is no break, so control then continues into default
                // and the superclass result is returned.
                String seriesId = seriesParam == null ? "" : seriesParam.id;
                shareSeries(seriesId, seriesModel);
            default:
                invokeSuper = true;
                break;
        }
        if (invokeSuper) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void shareSeries(final String seriesId, final SeriesModel seriesModel) {
        // Sharing needs a non-empty id and a loaded model; otherwise nothing is shared and no
        // event is recorded.
        if (!TextUtils.isEmpty(seriesId) && (seriesModel != null)) {
            ShareHelper.share(this, ShareHelper.createSpecialSeriesShareInfo(this, seriesId, seriesModel));
            StatEventFactory.triggerInteractionEvent(this, null, "videolist", seriesId, "share");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.yf_series_share, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void showSeries(SeriesModel model) {
        Log.d(TAG, "showSeries");
        topvPtrLayout.startRefreshIfIdle();
        if (model != null) {
            bindSeries(model);

            // Groups are replaced only when present, so a model without groups keeps the old rows
            // while the header is rebound.
            if (model.groups != null) {
                seriesAdapter.setItems(model.groups);
                seriesAdapter.notifyDataSetChanged();
            }
        }
        // Runs even for a null model: the list returns to its first row, the empty view hides and
        // the pull-to-refresh gate is checked again.
        recyclerView.scrollToPosition(0);
        emptyView.setVisibility(View.INVISIBLE);
        updatePullToRefreshEnable();
    }

    private void bindSeries(SeriesModel model) {
        seriesModel = model;
        // The toolbar keeps the title for its collapsed state, but its expanded title is made
        // transparent so the separate expandedTitle view is what shows over the header.
        collapsingToolbarLayout.setTitle(model.title);
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));

        expandedTitle.setText(model.title);
        if (model.isDescriptionEnable()) {
            String addTime;
            // addTime is in seconds, e.g. 1500000000 becomes 1500000000000 ms before relative
            // formatting; 0 or below uses a fixed string resource formatted with 1 instead.
            if (model.addTime > 0L) {
                addTime = StringUtils.formatRelativeTime(this, model.addTime * DateUtils.SECOND_IN_MILLIS);
            } else {
                addTime = getString(R.string.yf_topv_minute_inside, 1);
            }
            publishTime.setVisibility(View.VISIBLE);
            publishTime.setText(addTime);

            viewCount.setVisibility(View.VISIBLE);
            viewCount.setText(StringUtils.formatNumber(model.viewCount, "0.#"));

            seriesDescription.setVisibility(View.VISIBLE);
            seriesDescription.setText(model.description);

            // The picture loads as a bitmap into backgroundTarget; no picture is requested when
            // the description block is disabled.
            ImageLoader.with(this).load(model.pic).asBitmap().into(backgroundTarget);
        } else {
            publishTime.setVisibility(View.GONE);
            viewCount.setVisibility(View.GONE);
            seriesDescription.setVisibility(View.GONE);
        }
        // Invalidating the menu runs onPrepareOptionsMenu again, so the share icons follow the new
        // model's share URL.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onRequestFailed() {
        topvPtrLayout.startRefreshIfIdle();
        final int count = seriesAdapter.getItemCount();
        // The error view replaces the screen only when nothing is listed yet; existing rows stay
        // visible and the failure is otherwise silent.
        if (count < 1) {
            seriesAdapter.notifyDataSetChanged();
            appBarLayout.setExpanded(false);
            emptyView.setErrorButtonText(getString(R.string.yf_topv_loading_fail));
            emptyView.setErrorButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry sends the same seriesParam again and puts the empty view in its
                    // loading state until a callback arrives.
                    seriesPresenter.requestSeries(seriesParam);
                    emptyView.showLoading();
                }
            });
            emptyView.showError();
        }
    }

    @Override
    public void onDataInvalid() {
        topvPtrLayout.startRefreshIfIdle();
        // Clears every row and collapses the header; the empty view is left as it is.
        seriesAdapter.setItems((List) null);
        seriesAdapter.notifyDataSetChanged();
        appBarLayout.setExpanded(false);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Skips all work when the offset has not moved since the last call.
        if (this.verticalOffset != verticalOffset) {
            final int scrollRange = appBarLayout.getTotalScrollRange();
            // The header info fades twice as fast as the bar scrolls: with scrollRange 400, offset
            // 0 gives 1, -100 gives 0.5 and -200 gives 0.
            final float alpha = (float) (scrollRange + 2 * verticalOffset) / (float) scrollRange;

            Log.d(TAG, "onOffsetChanged scrollRange=" + scrollRange
                    + " verticalOffset=" + verticalOffset
                    + " alpha=" + alpha
            );
            if (infoLayout.getAlpha() != alpha) {
                infoLayout.setAlpha(alpha);
            }
            // Only the fully expanded state shows the expandedTitle view; at any other offset it
            // hides and the toolbar's own title turns opaque white instead.
            final int titleAlpha = (verticalOffset == 0) ? 0x00 : 0xff;
            int titleColor = ColorUtils.setAlphaComponent(Color.WHITE, titleAlpha);
            expandedTitle.setVisibility(verticalOffset == 0 ? View.VISIBLE : View.INVISIBLE);
            collapsingToolbarLayout.setExpandedTitleColor(titleColor);

            // The tint ratio runs from 1 when expanded to 0 when collapsed; with scrollRange 400
            // and offset -100 it is 0.75.
            updateBackIconAlpha((float) (scrollRange + verticalOffset) / (float) scrollRange);
            if ((blackShareItem != null) && (whiteShareItem != null)) {
                if (seriesModel != null) {
                    // True only at offset 0 (fully expanded, white icon); the next test holds only
                    // when fully collapsed (black icon); in between neither share icon shows.
                    if (scrollRange + verticalOffset == scrollRange) {
                        blackShareItem.setVisible(false);
                        whiteShareItem.setVisible(true);
                    } else if (scrollRange + verticalOffset == 0) {
                        blackShareItem.setVisible(true);
                        whiteShareItem.setVisible(false);
                    } else {
                        blackShareItem.setVisible(false);
                        whiteShareItem.setVisible(false);
                    }
                }
            }

            // Stored before updatePullToRefreshEnable, which reads this field rather than the
            // argument.
            this.verticalOffset = verticalOffset;
            updatePullToRefreshEnable();
        }
    }

    private void updateBackIconAlpha(float alpha) {
        final Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.drawable.yf_abc_ic_ab_back_material, getTheme());
        } else {
            drawable = getResources().getDrawable(R.drawable.yf_abc_ic_ab_back_material);
        }
        final int normalColor = ThemeUtils.getColor(this, R.attr.text_color_01);
        int targetColor = Color.WHITE;
        // blendARGB goes from the theme text color at 0 to white at 1, so an expanded header gives
        // a white arrow and a collapsed one the theme color; a fresh drawable is tinted on every
        // call.
        int color = ColorUtils.blendARGB(normalColor, targetColor, alpha);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

    private void updatePullToRefreshEnable() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // Pull-to-refresh is allowed only when position 0 is visible with its top edge exactly at
        // the list top and the app bar is fully expanded.
        final boolean recyclerViewAtTop = (firstVisibleItem == 0) && (recyclerView.getChildAt(0).getTop() == 0);
        topvPtrLayout.setPullToRefreshEnable(recyclerViewAtTop && verticalOffset == 0);
    }

    /**
     * Offset recorded at the previous configuration change, used to restore the header when the
     * device returns to portrait.
     */
    private int lastVerticalOffset = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerController != null) {
            playerController.onConfigurationChanged(newConfig);
        }

        // 回到竖屏时, 按上次的偏移恢复 appBarLayout 的展开状态
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Expands without animation only if the offset was 0 at the previous change, otherwise
            // collapses; the current offset is then saved for the next change.
            final boolean expand = (lastVerticalOffset == 0);
            appBarLayout.setExpanded(expand, false);
        }
        lastVerticalOffset = verticalOffset;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go first to the video detail fragment, then to the player presenter, and
        // reach default handling only when neither consumes them.
        if (dispatchKeyDownToFragment(keyCode, event)) {
            return true;
        }
        if (playerController != null && playerController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (dispatchKeyUpToFragment(keyCode, event)) {
            return true;
        }
        if (playerController != null && playerController.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean dispatchKeyUpToFragment(int keyCode, KeyEvent event) {
        // Finds the fragment by the tag "video_detail_fragment_tag"; without such a fragment the
        // event counts as not handled.
        final VideoDetailFragment fragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
        return (fragment != null) ? fragment.onKeyUp(keyCode, event) : false;
    }

    private boolean dispatchKeyDownToFragment(int keyCode, KeyEvent event) {
        final VideoDetailFragment fragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
        return (fragment != null) ? fragment.onKeyDown(keyCode, event) : false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * Glide target for the header picture: the bitmap is blurred with the black_alpha_176 color
     * and set as the info layout background; a null blur result leaves the background unchanged.
     */
    private SimpleTarget<Bitmap> backgroundTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
            // A load that completes after onDestroy leaves the views untouched.
            if (!isDestroyed) {
                Bitmap blurBitmap = BitmapUtils.blur(bitmap, getResources().getColor(R.color.black_alpha_176));
                if (blurBitmap != null) {
                    infoLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));
                }
            }
        }

    };
}
