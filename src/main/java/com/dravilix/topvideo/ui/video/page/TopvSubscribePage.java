/*
 * Shows the subscribe page: a top bar plus a ViewPager of child category tabs, loaded through
 * SpecialChannelPresenter. setPageData takes the SubscribePageData, gets its presenter and
 * registers this page as its listener. onIntoPage, pull-to-refresh and the retry tap all call
 * loadData, which either replays the cached model through onLoaded or requests data; the presenter
 * answers through onLoaded or onLoadFailed. The CategoryPagerAdapter exists only after the sticky
 * header's first layout. Child lifecycle events go to the current tab, and login broadcasts
 * refresh child pages.
 */
package com.dravilix.topvideo.ui.video.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.topic.SpecialChannelPresenter;
import com.dravilix.topvideo.core.topic.api.result.SubscribeTopInfo;
import com.dravilix.topvideo.core.topic.model.SubscribeDataModel;
import com.dravilix.topvideo.ui.login.activity.LoginActivity;
import com.dravilix.topvideo.ui.video.adapter.CategoryPagerAdapter;
import com.dravilix.topvideo.ui.video.page.base.BaseCategoryPage;
import com.dravilix.topvideo.ui.video.page.base.CategoryPageData;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.utils.SchemeHandler;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.github.telbevel.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅页
 */
public class TopvSubscribePage extends BaseCategoryPage implements ViewPager.OnPageChangeListener, SpecialChannelPresenter.SpecialChannelListener{
    /**
     * TopvPageFactory returns and switches on this value.
     */
    public static final int PAGE_TYPE_SUBSCRIBE = 3;
    private static final String TAG = "TopvSubscribePage";
    /**
     * The child tab holding the user's own subscriptions. It gets the empty page, needsRefresh,
     * and notifyRefreshDone on login changes.
     */
    private static final String SUBSCRIBE_ALIAS = "mysubscribe";
    private LoginStatusReceiver loginReceiver;

    private SlidingTabLayout tabLayout;
    private CategoryPagerAdapter pagerAdapter;
    private List<CategoryPageData> pageDatas;

    /**
     * Index of the tab currently entered. onPageSelected uses it to find the page to leave, and
     * onLoaded clamps it to the page count.
     */
    private int currentTab = 0;

    private SubscribePageData pageDataCategory;
    private SpecialChannelPresenter subscribeProvider;

    private ViewPager viewPager;
    private TextView topTipView;
    private View subscribeTop;
    private View stickHeader;
    private View contentLayout;
    private TopvPtrLayout refreshLayout;
    private View emptyStateView;
    private TextView emptyInfo;
    private ImageView emptyImage;
    private TopvSubscribeEmptyPage emptyPage;

    /**
     * Logged out: opens LoginActivity. Logged in: opens the top bar URL from the cached subscribe
     * data, if a top bar exists.
     */
    private TopvSubscribeEmptyPage.OnButtonClickListener emptyPageClickListener = new TopvSubscribeEmptyPage.OnButtonClickListener() {
        @Override
        public void onButtonClick(View view) {
            if (!LoginManager.getInstance(context).isLoggedIn()) {
                // 未登录
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                // 已登录
                SubscribeTopInfo topInfo = pageDataCategory.getSubscribeData().topbar;
                if (topInfo != null) {
                    SchemeHandler.openUrl(context, topInfo.url);
                }
            }
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };

    /**
     * When the refresh layout's fade-out ends, the refresh layout is hidden.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            refreshLayout.startRefreshIfIdle();
            refreshLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private class LoginStatusReceiver extends BroadcastReceiver {
        private IntentFilter filter = null;

        public LoginStatusReceiver() {
            filter = new IntentFilter("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 3, which is ignored. Only values 1 and 4 trigger
            // refreshChildPages.
            int type = intent.getIntExtra("login_state", 3);
            Log.i(TAG, "LoginBroadcastReceiver status:" + type);
            switch (type) {
                case 1:
                case 4:
                    refreshChildPages();
                    break;
            }
        }
    }

    public TopvSubscribePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TopvSubscribePage(Context context) {
        this(context, null);
    }

    public TopvSubscribePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Inflated with no parent and handed to setContentView. It is added to the base class's
        // themeViewEntities list.
        View contentView = LayoutInflater.from(context).inflate(R.layout.yf_topv_subscribe_page, null);
        setContentView(contentView);
        themeViewEntities.add(contentView);

        tabLayout = (SlidingTabLayout) ButterKnife.findById(contentView, R.id.subscribe_tab);
        viewPager = (ViewPager) ButterKnife.findById(contentView, R.id.tab_page);

        topTipView = (TextView) ButterKnife.findById(contentView, R.id.subscribe_top_tip);
        subscribeTop = ButterKnife.findById(contentView, R.id.subscribe_top);

        stickHeader = ButterKnife.findById(contentView, R.id.stick_header);
        contentLayout = ButterKnife.findById(contentView, R.id.content);
        refreshLayout = (TopvPtrLayout) ButterKnife.findById(contentView, R.id.ptr_frame_layout);
        emptyStateView = ButterKnife.findById(contentView, R.id.yf_empty_view);
        emptyInfo = (TextView) ButterKnife.findById(contentView, R.id.empty_info);
        emptyImage = (ImageView) ButterKnife.findById(contentView, R.id.empty_image);

        refreshLayout.setRefreshListener(new TopvPtrLayout.RefreshListener() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                loadData();
            }
        });

        emptyPage = new TopvSubscribeEmptyPage(context);
        // The adapter needs stickHeader, so it is built only after that view's global layout.
        // Until then pagerAdapter is null and setPageData skips setupViewPager.
        ScrollUtils.addOnGlobalLayoutListener(stickHeader, new Runnable() {
            @Override
            public void run() {
                pagerAdapter = new CategoryPagerAdapter(getContext(), stickHeader, R.id.recommend_info);
                setupViewPager();
            }
        });
        viewPager.addOnPageChangeListener(this);

        registerLoginReceiver();
        Log.i(TAG, "init");
    }

    /**
     * The null guard keeps a single receiver. A registration exception is printed and
     * loginReceiver stays set.
     */
    private void registerLoginReceiver() {
        if (loginReceiver == null) {
            unregisterLoginReceiver();
            loginReceiver = new LoginStatusReceiver();
            try {
                context.registerReceiver(loginReceiver, loginReceiver.filter);
                Log.i(TAG, "registerBd");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the field after unregistering, even if unregistering threw, so registerLoginReceiver
     * could register again.
     */
    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            try {
                context.unregisterReceiver(loginReceiver);
                Log.i(TAG, "unregisterBd");
            } catch (Exception e) {
                e.printStackTrace();
            }
            loginReceiver = null;
        }
    }

    /**
     * Refreshes the empty page text, marks every TopvCommonPageData in the adapter as first-load
     * and notifies the adapter. Then it repeats the first-load mark on the current page, and calls
     * notifyRefreshDone if that page is the mysubscribe tab. Any exception, including one from a
     * not-yet-created adapter, is caught and printed.
     */
    private void refreshChildPages() {
        try {
            emptyPage.refreshText();
            List<CategoryPageData> list =  pagerAdapter.getPageDataList();
            if (list != null) {
                for (CategoryPageData page : list) {
                    if (page instanceof TopvCommonPageData) {
                        TopvCommonPageData data = (TopvCommonPageData) page;
                        data.setFirstLoad(true);
                    }
                }
                pagerAdapter.notifyDataSetChanged();
            }

            BaseCategoryPage page = getCurrentPage();
            // Checks the page type before the casts below, so only a TopvCommonPage with data is
            // cast.
            boolean verifyOk = page != null && page.getPageData() != null && TopvCommonPage.PAGE_TYPE == page.getPageType();
            Log.i(TAG, "refreshChild , verifyOk:" + verifyOk);
            if (verifyOk) {
                TopvCommonPage pag = (TopvCommonPage) page;
                TopvCommonPageData data = (TopvCommonPageData) pag.getPageData();
                data.setFirstLoad(true);
                if (SUBSCRIBE_ALIAS.equals(page.getPageData().getCategory().alias_name)) {
                    pag.notifyRefreshDone();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If the adapter already exists, it is rewired at once; otherwise the layout callback does it.
     * The cast assumes SubscribePageData, which TopvPageFactory pairs with PAGE_TYPE_SUBSCRIBE.
     */
    @Override
    public void setPageData(CategoryPageData pageData) {
        super.setPageData(pageData);
        if (pagerAdapter != null) {
            setupViewPager();
        }
        pageDataCategory = (SubscribePageData) pageData;
        subscribeProvider = pageDataCategory.getDataProvider();
        subscribeProvider.setListener(this);
        Log.i(TAG, "setPageData mPageDataCategory:" + pageDataCategory.getCategory());
    }

    /**
     * Copies the fragment, refresh listener, player presenter and stat manager from the base class
     * into the adapter. It registers the empty page for the mysubscribe alias, binds the tabs and
     * reselects currentTab.
     */
    private void setupViewPager() {
        pagerAdapter.setFragment(fragment);
        pagerAdapter.setRefreshStateListener(refreshStateListener);
        pagerAdapter.setVideoPlayerPresenter(videoPlayerPresenter);
        pagerAdapter.setStatManager(categoryAdStatManager);
        pagerAdapter.setEmptyView(SUBSCRIBE_ALIAS, emptyPage);

        emptyPage.setOnButtonClickListener(emptyPageClickListener);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.notifyDataSetChanged();
        tabLayout.setCurrentTab(currentTab);
    }

    @Override
    public void onIntoPage() {
        super.onIntoPage();
        Log.i(TAG, "onIntoPage");
        loadData();
    }

    @Override
    public int getPageType() {
        return PAGE_TYPE_SUBSCRIBE;
    }

    /**
     * Can return null when the adapter has no page at the current index. Every caller checks for
     * this.
     */
    private BaseCategoryPage getCurrentPage() {
        BaseCategoryPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
        return page;
    }

    /**
     * Null data shows the empty or failure state. Otherwise it fades the content in, sets up the
     * top bar and adds a page for each child category not yet present. Matching is by id, so
     * repeated loads add no duplicate tabs.
     */
    @Override
    public void onLoaded(final SubscribeDataModel data) {
        Log.i(TAG, "queryDataResult data:" + data);
        refreshLayout.startRefreshIfIdle();
        if (data == null) {
            showEmptyState(false, true);
        } else {
            showEmptyState(true, false);
            //show sub view
            if (data.topbar != null) {
                topTipView.setText(data.topbar.name);
                subscribeTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // data is final so this click listener can capture it.
                        SchemeHandler.openUrl(context, data.topbar.url);
                    }
                });
            }

            //subscribe pages
            if (pageDatas == null) {
                pageDatas = new ArrayList<>();
            }
            boolean hasAdd = false;
            List<Category> children = data.children;
            for (int i = 0; i < children.size(); i++) {
                Category c = children.get(i);
                if (!hasPage(c)) {
                    CategoryPageData pageData = TopvPageFactory.createPageData(getContext(), c);
                    if (SUBSCRIBE_ALIAS.equals(c.alias_name)) {
                        pageData.setNeedsRefresh(true);
                    }
                    // Each child gets the parent's alias as its page key, which TopvCommonPageData
                    // forwards to its presenter for stats.
                    pageData.setPageKey(getPageData().getCategory().alias_name);
                    pageDatas.add(pageData);
                    hasAdd = true;
                }
            }
            Log.i(TAG, "setPageData data:" + data + ", hasAdd:" + hasAdd);
            if (hasAdd) {
                // The model is cached only when a page was added, and the adapter and tabs are
                // refreshed only then.
                pageDataCategory.setSubscribeData(data);
                pagerAdapter.setPages(pageDatas);
                pagerAdapter.notifyDataSetChanged();
                tabLayout.notifyDataSetChanged();
                // Example: currentTab 4 with 3 pages becomes 2. hasAdd guarantees at least one
                // page, so the result is never below 0.
                if (currentTab >= pageDatas.size()) {
                    currentTab = pageDatas.size() - 1;
                }
                tabLayout.setCurrentTab(currentTab);
            }
        }
    }

    /**
     * Matches on category id only. A null argument gives false, and stored pages with a null
     * category are skipped.
     */
    private boolean hasPage(Category category) {
        boolean has = false;
        if (category == null) {
            return false;
        }

        if (pageDatas != null) {
            for (CategoryPageData page: pageDatas) {
                Category c = page.getCategory();
                if (c != null) {
                    if (c.id == category.id) {
                        has = true;
                        break;
                    }
                }
            }
        }
        return has;
    }

    /**
     * testing=true shows the loading text at once. With false, the outcome is decided 800 ms
     * later: "nothing loaded" if the network is available, otherwise a failure text with a
     * tap-to-retry image. withoutAnimation=false fades the refresh layout out over 300 ms and the
     * content in over 800 ms.
     */
    private void showEmptyState(boolean testing, boolean withoutAnimation) {
        if (testing) {
            emptyInfo.setText(R.string.yf_topv_loading);
            emptyImage.setImageResource(R.drawable.yf_ic_data_list_empty);
        } else {
            // The network is checked when the runnable runs, not when it is posted.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        emptyInfo.setText(R.string.yf_topv_loading_null);
                        emptyImage.setImageResource(R.drawable.yf_user_empty);
                        emptyImage.setOnClickListener(null);
                    } else {
                        emptyInfo.setText(R.string.yf_topv_loading_fail);
                        emptyImage.setImageDrawable(ThemeUtils.getDrawable(context, R.attr.empty_restart));
                        emptyImage.setOnClickListener(retryClickListener);
                    }
                }
            }, 800);
        }
        if (!withoutAnimation) {
            Animation outAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
            outAnim.setAnimationListener(animationListener);
            outAnim.setDuration(300);

            Animation inAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
            inAnim.setDuration(800);
            refreshLayout.startAnimation(outAnim);
            contentLayout.startAnimation(inAnim);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the content and shows the refresh layout with loading text before deciding. A cached
     * model skips the request entirely, and a null category goes straight to the failure state.
     */
    private void loadData() {
        contentLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        showEmptyState(true, true);
        SubscribeDataModel model = pageDataCategory.getSubscribeData();
        if (model == null) {
            Category category = pageDataCategory.getCategory();
            Log.i(TAG, "refreshData category:" + category);
            if (category == null) {
                showEmptyState(false, true);
            } else {
                // The result comes back through onLoaded or onLoadFailed.
                subscribeProvider.subscribe(category.id, category.alias_name);
            }
        } else {
            onLoaded(model);
        }
    }

    @Override
    public void onLoadFailed(int status) {
        // The status code is ignored. Every failure shows the same delayed empty state.
        refreshLayout.startRefreshIfIdle();
        showEmptyState(false, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * Stops playback and clears the mode switch listener before switching. It leaves the previous
     * tab's page, enters the new one, then records the new index as currentTab.
     */
    @Override
    public void onPageSelected(int pos) {
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.stopPlayback();
            videoPlayerPresenter.setModeSwitchListener(null);
        }
        if (currentTab != -1) {
            BaseCategoryPage oPage = pagerAdapter.getPage(currentTab);
            if (oPage != null) {
                oPage.onLeavePage();
            }else{
                Log.e(TAG, "page is null! onLeavePage");
            }
        }
        BaseCategoryPage page = pagerAdapter.getPage(pos);
        if (page != null) {
            page.onIntoPage();
        }else{
            Log.e(TAG, "page is null! onintopage");
        }
        currentTab = pos;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAppear() {
        super.onAppear();
        BaseCategoryPage page = getCurrentPage();
        if (page != null) {
            page.onAppear();
        }
    }

    /**
     * Only the current child page is notified.
     */
    @Override
    public void onDisappear() {
        BaseCategoryPage page = getCurrentPage();
        if (page != null) {
            page.onDisappear();
        }
    }

    @Override
    public void onDoubleClickPage() {
        BaseCategoryPage page = getCurrentPage();
        if (page != null) {
            page.onDoubleClickPage();
        }
    }

    @Override
    public void onReselectPage() {
        BaseCategoryPage page = getCurrentPage();
        if (page != null) {
            page.onReselectPage();
        }
    }

    /**
     * Activity pause and resume reach only the current child page, not other pages the adapter
     * holds.
     */
    @Override
    public void onActivityPause() {
        BaseCategoryPage page = getCurrentPage();
        if (page != null) {
            page.onActivityPause();
        }
    }

    @Override
    public void onActivityResume() {
        BaseCategoryPage page = getCurrentPage();
        if (page != null) {
            page.onActivityResume();
        }
    }

    /**
     * The login receiver is registered in initView, and this is where it is unregistered, after
     * the base cleanup.
     */
    @Override
    public void onDestroyPage() {
        super.onDestroyPage();
        unregisterLoginReceiver();
    }

    /**
     * Forwards to the current child only. The login receiver is left registered here.
     */
    @Override
    public void onActivityDestroy() {
        Log.i(TAG, "onDestroy.");
        BaseCategoryPage page = getCurrentPage();
        if (page != null) {
            page.onActivityDestroy();
        }
    }

    /**
     * The base class handles the result first, then the current child page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseCategoryPage page = getCurrentPage();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
