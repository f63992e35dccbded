/*
 * Shows one pager page per burst source for the uri in the launching intent, with a sliding tab
 * strip over the pager and one shared video player presenter. onCreate finishes at once when the
 * intent has no data uri; otherwise it binds views, sets up the toolbar, builds the presenter and
 * asks BurstSourceController for sources. The source callback turns each source into a
 * BurstDataFragment that shares the presenter and picks the page whose type and flid match the
 * intent uri, and selectTab hands the list to BurstSourceAdapter. Lifecycle, configuration and key
 * events go to the presenter, and onDestroy releases it and clears the loader's listener.
 */
package com.dravilix.topvideo.ui.burst.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.burst.BurstSourceController;
import com.dravilix.topvideo.core.burst.model.BurstSourceModel;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.controller.FullVideoPlayController;
import com.dravilix.topvideo.core.player.controller.PortraitController;
import com.dravilix.topvideo.ui.burst.adapter.BurstSourceAdapter;
import com.dravilix.topvideo.ui.burst.fragment.BurstDataFragment;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class BurstDataActivity extends BaseThemeActivity {
    private static final String TAG = "BurstDataActivity";
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Set only by readIntentData, so it is non-null once onCreate gets past that check; its type
     * and flid query parameters choose the starting page.
     */
    private Uri dataUri;
    private VideoPlayerPresenter playerHelper;
    private BurstSourceAdapter sourceAdapter;
    @BindView(R.id.yf_burst_source_indicator)
    SlidingTabLayout mTabSourceTitle;
    @BindView(R.id.yf_vp_burst_source)
    ViewPager mVpBurstSource;
    /**
     * Pages in tab order; selectTab hands this same list object to sourceAdapter, so adding to it
     * changes what the adapter counts.
     */
    private List<BurstDataFragment> fragments = new ArrayList<>();
    private BurstSourceController burstLoader;
    /**
     * Index of the page to show; -1 means no source matched the intent uri, which selectTab
     * answers by appending a fallback page.
     */
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_burst);
        // When this check fails the activity finishes without binding views or creating the
        // presenter or loader, so the later lifecycle methods depend on their null checks.
        if (readIntentData()) {
            burstLoader = new BurstSourceController(this);
            // Fills mToolbar, mTabSourceTitle and mVpBurstSource, so it must follow setContentView
            // and come before applyTheme and selectTab use them.
            ButterKnife.bind(this);
            applyTheme();
            // initPlayer runs before initSourceAdapter so playerHelper is already set when the
            // source callback builds fragments.
            initPlayer();
            initSourceAdapter();
        } else {
            finish();
        }
    }

    private void applyTheme() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void initSourceAdapter() {
        sourceAdapter = new BurstSourceAdapter(getSupportFragmentManager());
        loadSources();
    }

    private void loadSources() {
        burstLoader.loadSources(this, new BurstSourceController.BurstSourceCallback() {
            @Override
            public void onSourcesLoaded(final List<BurstSourceModel> sources) {
                // Page building and view updates are posted to the UI thread, where ViewPager and
                // the tab layout must be touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no sources, a single page for the intent's uri is built,
                        // currentIndex points at it, and sources are asked for again.
                        if (sources == null || sources.isEmpty()) {
                            BurstDataFragment fragment = new BurstDataFragment();
                            fragment.setUri(dataUri);
                            fragment.setPlayerController(playerHelper);
                            fragments.add(fragment);
                            currentIndex = fragments.size() - 1;
                            burstLoader.requestBurstSources(BurstDataActivity.this);
                        } else {
                            BurstDataFragment fragment = null;
                            for (BurstSourceModel item : sources) {
                                fragment = new BurstDataFragment();
                                Log.d(TAG, "item.type=" + item.type + "item.flid=" + item.flid);
                                fragment.setUri(Uri.parse(item.url));
                                fragment.setSourceModel(item);
                                fragment.setPlayerController(playerHelper);
                                fragments.add(fragment);
                            }
                            // With no match this is -1 and selectTab appends a page for dataUri;
                            // for example three sources with no matching type keep indices 0 to 2
                            // and the fallback becomes page 3.
                            currentIndex = findSourceIndex(sources, dataUri);
                        }
                        // In the empty branch currentIndex is already valid, so selectTab only
                        // rebuilds the pager.
                        selectTab(currentIndex);
                    }
                });
            }
        });
    }

    /**
     * 按uri中的type查找对应的播放源，type相同的有多个时再比较flid，
     * 找不到时返回-1
     */
    private int findSourceIndex(List<BurstSourceModel> sources, Uri uri) {
        // item.type must be non-null, as equals is called on it; a missing type query parameter
        // matches nothing.
        if (sources == null || sources.isEmpty() || uri == null) {
            return -1;
        }
        int result = -1;
        String type = uri.getQueryParameter("type");
        String flid = uri.getQueryParameter("flid");
        List<BurstSourceModel> list = new ArrayList<>();
        for (int index = 0; index < sources.size(); index++) {
            BurstSourceModel item = sources.get(index);
            if (item.type.equals(type)) {
                list.add(item);
            }
        }
        if (list.size() == 0) {
            result = -1;
        } else if (list.size() == 1) {
            // A single type match wins whatever its flid; for example uri ?type=a&flid=9 with
            // sources [b, a with flid 3] gives index 1.
            result = sources.indexOf(list.get(0));
        } else if (list.size() > 1) {
            // With several type matches only a non-empty flid equal to the uri's flid picks one;
            // if none does the result stays -1.
            for (BurstSourceModel s : list) {
                if (!TextUtils.isEmpty(s.flid) && s.flid.equals(flid)) {
                    result = sources.indexOf(s);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * An index of -1 is first replaced by a fallback page at the end of the list, then the adapter
     * is set again and the tab strip rebound so count and titles follow the current list.
     */
    private void selectTab(int index) {
        if (index == -1) {
            BurstDataFragment fragment = new BurstDataFragment();
            fragment.setUri(dataUri);
            fragment.setPlayerController(playerHelper);
            fragments.add(fragment);
            currentIndex = fragments.size() - 1;
            //重新加载播放源
            burstLoader.requestBurstSources(this);
        }
        sourceAdapter.setFragments(fragments);
        mVpBurstSource.setAdapter(sourceAdapter);
        // false switches straight to the page without a scroll animation.
        mVpBurstSource.setCurrentItem(currentIndex, false);
        mTabSourceTitle.setViewPager(mVpBurstSource);
        mTabSourceTitle.setCurrentTab(currentIndex);
        mTabSourceTitle.notifyDataSetChanged();
    }

    /**
     * Returns true only when an intent exists and carries a data uri, which is then kept in
     * dataUri.
     */
    private boolean readIntentData() {
        boolean dataValidate = false;
        Intent intent = getIntent();
        Uri uri = intent != null ? intent.getData() : null;
        if (uri != null) {
            dataUri = uri;
            dataValidate = true;
        }
        return dataValidate;
    }

    private void initPlayer() {
        playerHelper = new VideoPlayerPresenter(this);
        playerHelper.setPortraitComponent(new PortraitController(this));
        playerHelper.setLandscapeComponent(new FullVideoPlayController(this));
        // root_view holds the full-screen player, small_screen_container the small view with zero
        // margins, and video_fragment_container the detail fragment.
        playerHelper.setLandscapeContainer((ViewGroup) findViewById(R.id.root_view));
        playerHelper.setSmallScreenContainer((ViewGroup) findViewById(R.id.small_screen_container));
        playerHelper.setSmallScreenMargins(0, 0);
        playerHelper.setDetailContainerId(R.id.video_fragment_container);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        boolean result;
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow, enabled in applyTheme, acts like the back key.
            case android.R.id.home: {
                onBackPressed();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerHelper != null) {
            playerHelper.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerHelper != null) {
            playerHelper.onActivityPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerHelper != null) {
            playerHelper.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed;
        // A detail fragment found by this tag gets the key first and its answer is final;
        // otherwise the presenter may consume it, and only then does default handling run.
        VideoDetailFragment detailFragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
        if (detailFragment != null) {
            isConsumed = detailFragment.onKeyDown(keyCode, event);
        } else if (playerHelper != null && playerHelper.onKeyDown(keyCode, event)) {
            isConsumed = true;
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isConsumed;
        // Same order as onKeyDown, so a key's down and up events reach the same handler.
        VideoDetailFragment detailFragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
        if (detailFragment != null) {
            isConsumed = detailFragment.onKeyUp(keyCode, event);
        } else if (playerHelper != null && playerHelper.onKeyUp(keyCode, event)) {
            isConsumed = true;
        } else {
            isConsumed = super.onKeyUp(keyCode, event);
        }
        return isConsumed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These null checks cover the path where onCreate finished early and neither object was
        // created.
        if (playerHelper != null) {
            playerHelper.release();
        }
        if (null != burstLoader) {
            burstLoader.clearListener();
        }
    }
}
