/*
 * Hosts two swipeable pages, a data page and a topic page, in a ViewPager, with two title views
 * acting as tabs and an error prompt that appears when the network is down. The starting page
 * comes from the "burst_main_show_tab" argument if set, otherwise from the strategy setting. Each
 * page change updates the title selection, shrinks or stops playback, and tells the page being
 * left and the page being entered through TabPageListener, with currentTab holding the page last
 * shown. Key events and the tab visibility, double-click and reselect callbacks go to the page now
 * showing. The network monitor reports changes only between onResume and onPause.
 */
package com.dravilix.topvideo.ui.burst.fragment;

import android.content.ActivityNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.IntentUtils;
import com.dravilix.base.utils.network.NetworkMonitor;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.strategy.StrategyController;
import com.dravilix.topvideo.ui.burst.adapter.BurstPagerAdapter;
import com.dravilix.topvideo.ui.video.activity.TabChangeListener;
import com.dravilix.topvideo.ui.video.widget.TabPageListener;

public class BurstMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener
        , TabChangeListener, TabPageListener {
    private static final String TAG = "BurstMainFragment";

    /**
     * These two constants are both the pager page indices and the values stored under
     * "burst_main_show_tab", so they must match the adapter's page order.
     */
    public static final int TAB_DATA = 0;
    public static final int TAB_TOPIC = 1;

    private ViewPager viewPager;
    private BurstPagerAdapter pagerAdapter;
    private TextView dataTitle;
    private TextView topicTitle;
    private View networkErrorView;
    
    /**
     * Shows the error prompt when no network is available and hides it otherwise. A
     * NullPointerException, for example from a view not yet built, is printed rather than allowed
     * to crash.
     */
    private NetworkMonitor.NetworkChangeListener networkListener = new NetworkMonitor.NetworkChangeListener() {

        @Override
        public void onNetworkChanged(NetworkType state) {
            try {
                boolean hasNet = NetworkUtils.isNetworkAvailable(getActivity());
                networkErrorView.setVisibility(hasNet ? View.GONE : View.VISIBLE);
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    };

    private VideoPlayerPresenter playerPresenter;
    
    /**
     * Index of the page last reported as visible. onPageSelected reads it to find the page that
     * should get onDisappear, so it must change whenever the shown page changes.
     */
    private int currentTab;
    private NetworkMonitor networkMonitor;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it survives view recreation; start and stop are
        // paired in onResume and onPause.
        networkMonitor = new NetworkMonitor(getActivity(), false);
        networkMonitor.setListener(networkListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated mVideoPlayerPresenter: " + playerPresenter);
        // Sets the presenter on the adapter again and registers this fragment as its video
        // callback once the view exists. setPlayerPresenter covers values that arrive later.
        pagerAdapter.setPlayerHelper(playerPresenter);
        pagerAdapter.setVideoCallback(this);
    }
    
    private View createView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.yf_frag_burst_main, null);
        dataTitle = (TextView) contentView.findViewById(R.id.title_burst_data);
        topicTitle = (TextView) contentView.findViewById(R.id.title_burst_topic);
        viewPager = (ViewPager) contentView.findViewById(R.id.burst_viewpager);
        networkErrorView = contentView.findViewById(R.id.yf_network_error_prompt);
        networkErrorView.setOnClickListener(this);
        pagerAdapter = new BurstPagerAdapter(getChildFragmentManager());
        pagerAdapter.setPlayerHelper(playerPresenter);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        dataTitle.setOnClickListener(this);
        topicTitle.setOnClickListener(this);
        // The strategy value is only a default. Example: arguments holding 0 force the data tab
        // even if the strategy prefers topics, while a missing key or -1 keeps the strategy value.
        boolean showTopicGroup = StrategyController.getInstance(getActivity()).isShowBurstTopicFirst();
        Bundle args = getArguments();
        int showTab = -1;
        if (args != null) {
            showTab = args.getInt("burst_main_show_tab", -1);
        }
        
        // 参数中指定的标签优先于策略配置
        if (showTab > -1) {
            showTopicGroup = showTab == TAB_TOPIC;
        }
        Log.d(TAG, "setupView showTopicFirst: " + showTopicGroup);
        // viewPager is already assigned here, so showTopicTab moves the pager directly instead of
        // writing arguments. showDataTab does nothing when page 0 is already current.
        if (showTopicGroup) {
            showTopicTab();
            selectTopicTab();
            currentTab = TAB_TOPIC;
        } else {
            showDataTab();
            selectDataTab();
            currentTab = TAB_DATA;
        }
        return contentView;
    }

    /**
     * May be called before the view exists. In that case only the field is stored, and createView
     * hands it to the adapter.
     */
    public void setPlayerPresenter(VideoPlayerPresenter playerPresenter) {
        this.playerPresenter = playerPresenter;
        if (pagerAdapter != null) {
            pagerAdapter.setPlayerHelper(playerPresenter);
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(TAG, "onPageScrollStateChanged state: " + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The order matters: the previous page (currentTab) is told it disappeared before currentTab
     * is overwritten. Updating it first would send onDisappear to the newly shown page.
     */
    @Override
    public void onPageSelected(int position) {
        // 选中
        Log.d(TAG, "onPageSelected position: " + position);
        // 更新标题
        if (position == TAB_DATA) {
            selectDataTab();
        } else if (position == TAB_TOPIC) {
            selectTopicTab();
        }
        // Leaving a page shrinks or stops playback and drops the player-view callback so it does
        // not fire for the page just left.
        if (playerPresenter != null) {
            playerPresenter.toSmallScreenOrStop();
            playerPresenter.setModeSwitchListener(null);
        }
        {
            // 通知前一个页面已经不可见了
            final Fragment fragment = pagerAdapter.getItem(currentTab);
            if (fragment != null && fragment instanceof TabPageListener) {
                ((TabPageListener) fragment).onDisappear();
            }
        }

        {
            // 通知当前可见的Fragment
            final Fragment fragment = pagerAdapter.getItem(position);
            if (fragment != null && fragment instanceof TabPageListener) {
                ((TabPageListener) fragment).onAppear();
            }
        }
        currentTab = position;
    }
    
    private void selectDataTab() {
        dataTitle.setSelected(true);
        topicTitle.setSelected(false);
    }
    
    private void selectTopicTab() {
        dataTitle.setSelected(false);
        topicTitle.setSelected(true);
    }
    
    /**
     * Before the view exists, the request is saved into the arguments so createView opens this
     * tab. Afterwards the pager animates to page 0, and nothing happens if it is already there.
     */
    public void showDataTab() {
        if (viewPager == null) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("burst_main_show_tab", TAB_DATA);
            setArguments(args);
        } else if (viewPager.getCurrentItem() != TAB_DATA){
            viewPager.setCurrentItem(TAB_DATA, true);
        }
    }
    
    /**
     * Works the same way as showDataTab, but for page 1.
     */
    public void showTopicTab() {
        if (viewPager == null) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("burst_main_show_tab", TAB_TOPIC);
            setArguments(args);
        } else if (viewPager.getCurrentItem() != TAB_TOPIC) {
            viewPager.setCurrentItem(TAB_TOPIC, true);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Title taps only move the pager. Title highlighting follows in onPageSelected.
        switch (v.getId()) {
            case R.id.title_burst_data:
                showDataTab();
                break;
            case R.id.title_burst_topic:
                showTopicTab();
                break;
            case R.id.yf_network_error_prompt:
                try {
                    // Opens the system settings screen. If no activity can handle it, the
                    // exception is printed.
                    startActivity(IntentUtils.getSettingsIntent());
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current page gets the key first. Only if it returns false does the base class handle
        // it.
        Fragment fragment = getCurrentFragment();
        // 将事件发送到当前页面处理
        if (fragment != null && fragment instanceof BaseFragment) {
            if (((BaseFragment) fragment).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Fragment fragment = getCurrentFragment();
        // 将事件发送到当前页面处理
        if (fragment != null && fragment instanceof BaseFragment) {
            if (((BaseFragment) fragment).onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Network changes are reported only while resumed, so the prompt is updated only during
        // that time.
        networkMonitor.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        networkMonitor.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns null before the view is created. Otherwise it uses the pager's current item rather
     * than currentTab.
     */
    private Fragment getCurrentFragment() {
        if (pagerAdapter != null && viewPager != null) {
            return pagerAdapter.getItem(viewPager.getCurrentItem());
        }
        return null;
    }
    
    @Override
    public void onAppear() {
        // Forwards only to the page now showing; the other page is not told.
        super.onAppear();
        Log.d(TAG, "onEnterTab");
        final Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof TabPageListener) {
            ((TabPageListener) fragment).onAppear();
        }
    }

    @Override
    public void onDisappear() {
        super.onDisappear();
        Log.d(TAG, "onLeaveTab");

        final Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof TabPageListener) {
            ((TabPageListener) fragment).onDisappear();
        }
    }

    @Override
    public void onDoubleClickPage() {
        final Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof TabPageListener) {
            ((TabPageListener) fragment).onDoubleClickPage();
        }
    }

    @Override
    public void onReselectPage() {
        final Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof TabPageListener) {
            ((TabPageListener) fragment).onReselectPage();
        }
    }
    
    /**
     * Only the "topiclist" tag is handled. Title selection is guarded because this can run before
     * the view exists, in which case showTopicTab stores the request in the arguments.
     */
    @Override
    public void onTabSelected(String tag) {
        if ("topiclist".equals(tag)) {
            showTopicTab();
            if (dataTitle != null && topicTitle != null) {
                selectTopicTab();
            }
            currentTab = TAB_TOPIC;
        }
    }
    
}
