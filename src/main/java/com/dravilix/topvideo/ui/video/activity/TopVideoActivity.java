/*
 * Hosts the main screen: one VideoPlayerPresenter shared by the tab fragments, a FragmentTagHost
 * that swaps fragments as the bottom radio buttons are checked, and routing of launch intents.
 * onCreate builds the player, then the tabs; onPostCreate and onNewIntent pass the intent to
 * handleIntent, which may pick a burst sub-tab, select a tab, record a push click and open a link.
 * Lifecycle, configuration, activity results and key events go on to the player and the current
 * tab, with an open video detail fragment taking key events first.
 */
package com.dravilix.topvideo.ui.video.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.controller.FullVideoPlayController;
import com.dravilix.topvideo.core.player.controller.PortraitController;
import com.dravilix.topvideo.core.push.PushMessageHandler;
import com.dravilix.topvideo.ui.burst.fragment.BurstMainFragment;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.user.fragment.UserFragment;
import com.dravilix.topvideo.ui.video.fragment.TopvAutoTaskFragment;
import com.dravilix.topvideo.ui.video.fragment.TopvContainerFragment;
import com.dravilix.topvideo.ui.video.widget.FragmentTagHost;
import com.dravilix.topvideo.utils.SchemeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部五个按钮，头条、爆料、拍摄、免流、我的。拍摄按钮没有自己的页面，只打开录制界面。
 * Started single-top with action MAIN_DATA, so a second start arrives in onNewIntent.
 */
public class TopVideoActivity extends BaseThemeActivity implements TabChangeListener,
        FragmentTagHost.OnTabSwitchListener {

    private static final String TAG = "TopVideoActivity";

    private FragmentTagHost tagHost;
    /**
     * Created in initPlayer, shared by the top and burst fragments and released in onDestroy.
     */
    private VideoPlayerPresenter playerPresenter;
    private TopvContainerFragment topFragment;
    private BurstMainFragment burstFragment;
    private TopvAutoTaskFragment preloadFragment;
    private UserFragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.yf_act_top_video);
        // initPlayer must run first, because initTabs hands playerPresenter to the top and burst
        // fragments.
        initPlayer();
        initTabs();
    }

    /**
     * The intent may switch tabs, which tells the first tab it disappears; its fragment has built
     * its views once the activity has started.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent intent: " + intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void initPlayer() {
        playerPresenter = new VideoPlayerPresenter(this);
        playerPresenter.setPortraitComponent(new PortraitController(this));
        playerPresenter.setLandscapeComponent(new FullVideoPlayController(this));
        // All player containers are views of this layout, so setContentView must have run before
        // this.
        playerPresenter.setLandscapeContainer((ViewGroup) findViewById(R.id.root_view));
        playerPresenter.setSmallScreenContainer((ViewGroup) findViewById(R.id.small_screen_container));
        playerPresenter.setSmallScreenMargins(0, 0);
        playerPresenter.setDetailContainerId(R.id.video_fragment_container);
    }

    /**
     * The fragment list follows the toggle children of the tab bar; the record button at index 2
     * has no fragment.
     */
    private void initTabs() {
        topFragment = new TopvContainerFragment();
        topFragment.setVideoPlayerPresenter(playerPresenter);
        burstFragment = new BurstMainFragment();
        burstFragment.setPlayerPresenter(playerPresenter);
        preloadFragment = new TopvAutoTaskFragment();
        userFragment = new UserFragment();

        // Order must match the tab bar's buttons from left to right.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(topFragment);
        fragments.add(burstFragment);
        fragments.add(preloadFragment);
        fragments.add(userFragment);

        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.yf_main_tab_group);
        tagHost = new FragmentTagHost(this, fragments, tabGroup, R.id.yf_main_tab_container);
        tagHost.setTabSwitchListener(this);
    }

    /**
     * tab_index is an index in the tab bar, sub_tab_index the page inside the burst tab; uri is the
     * link the app was opened with, which is opened unless it only launches the app.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // -1 marks a missing extra, so an intent without tab_index leaves the current tab alone.
        int tabIndex = intent.getIntExtra("tab_index", -1);
        int subTabIndex = intent.getIntExtra("sub_tab_index", -1);
        String uri = intent.getStringExtra("uri");
        Log.d(TAG, "handleIntent tab: " + tabIndex + " subTab: " + subTabIndex + " uri: " + uri
                + " msgId: " + intent.getStringExtra("push_msg_id"));
        // The burst page is chosen before the tab switch below; any non-negative sub_tab_index
        // other than TAB_TOPIC opens the data tab.
        if (tabIndex == FragmentTagHost.TAB_BURST && subTabIndex > -1) {
            if (subTabIndex == BurstMainFragment.TAB_TOPIC) {
                burstFragment.showTopicTab();
            } else {
                burstFragment.showDataTab();
            }
        }
        if (tabIndex > -1) {
            tagHost.selectTab(tabIndex);
        }
        // push_way and push_source are read from the extras when the link carries none.
        PushMessageHandler.statPushClickFromIntent(getApplicationContext(), intent, uri, 0);
        // An empty uri, or one that only starts the app, is not opened; the push click above is
        // recorded either way.
        if (!StringUtils.isEmpty(uri) && !uri.startsWith(SchemeHandler.LAUNCH_SCHEME)) {
            SchemeHandler.openUrl(this, uri);
        }
    }

    @Override
    public void onTabSelected(String tab) {
        // The tag is passed on as given; mapping it to a tab is left to the host.
        tagHost.onTabSelected(tab);
    }

    @Override
    public void onTabPreChecked(RadioGroup rg, int checkedId, int index) {
        // Only logs; nothing is prepared before a switch.
        Log.d(TAG, "onTabPreChecked index: " + index);
    }

    @Override
    public void onTabChecked(RadioGroup rg, int checkedId, int index) {
        // Only the record button does extra work here: it opens the recorder, since it has no page
        // of its own.
        if (checkedId == R.id.yf_main_tab_record) {
            openRecorder();
        }
    }

    private void openRecorder() {
        // If no activity handles the recorder action, the exception is printed and nothing opens.
        Intent intent = new Intent("com.dravilix.topvideo.MEDIA_RECORDER");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tab pages start players with this activity, so their results are handed on to the current
     * tab; results of a fragment's own requests (index in the high bits) the base class delivers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = tagHost != null ? tagHost.getCurrentFragment() : null;
        // Example: requestCode 0x10005 >> 16 is 1, a fragment's own request, and is skipped here;
        // 5 >> 16 is 0, so the current tab gets it. A null current tab also skips.
        if ((requestCode >> 16) == 0 && current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover callbacks arriving when onCreate did not reach initPlayer.
        if (playerPresenter != null) {
            playerPresenter.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerPresenter != null) {
            playerPresenter.onActivityPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerPresenter != null) {
            playerPresenter.onConfigurationChanged(newConfig);
        }
    }

    /**
     * An open detail fragment gets key events first, then the player, then the current tab.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Whatever fragment sits under this tag is cast to VideoDetailFragment; when it exists its
        // answer is final, even false, so the player and tab never see the key.
        VideoDetailFragment detailFragment = (VideoDetailFragment) getSupportFragmentManager()
                .findFragmentByTag("video_detail_fragment_tag");
        if (detailFragment != null) {
            return detailFragment.onKeyDown(keyCode, event);
        }
        if (playerPresenter != null && playerPresenter.onKeyDown(keyCode, event)) {
            return true;
        }
        Fragment current = tagHost != null ? tagHost.getCurrentFragment() : null;
        // instanceof is false for null, so no current tab, or one that is not a BaseFragment,
        // falls through to the default handling.
        if (current instanceof BaseFragment && ((BaseFragment) current).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same order as onKeyDown, so both halves of a key press take the same route while nothing
        // changes between them.
        VideoDetailFragment detailFragment = (VideoDetailFragment) getSupportFragmentManager()
                .findFragmentByTag("video_detail_fragment_tag");
        if (detailFragment != null) {
            return detailFragment.onKeyUp(keyCode, event);
        }
        if (playerPresenter != null && playerPresenter.onKeyUp(keyCode, event)) {
            return true;
        }
        Fragment current = tagHost != null ? tagHost.getCurrentFragment() : null;
        if (current instanceof BaseFragment && ((BaseFragment) current).onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerPresenter != null) {
            // Releases the player after the base teardown; the presenter is not used afterwards.
            playerPresenter.release();
        }
    }
}
