/*
 * Shows one category of top videos as a list with pull-to-refresh, load-more, an optional ad
 * header, and loading, empty and failure states. setPageData supplies the TopvCommonPageData, its
 * TopPresenter (videoLoader) and its scroll monitor, so it must run before onLoadPage, onIntoPage
 * or any refresh, because those use categoryData and videoLoader without null checks. The
 * presenter's callbacks go to the handle* methods, which update the adapter, the first-load and
 * refreshing flags in categoryData, and the refresh header and footer. The page lifecycle hooks
 * attach and detach the presenter listener, autoplay, statistics and the ad animation. Row clicks
 * are routed by view id, and follow results come back from UserFollowOperator, matched to rows
 * through followRequests.
 */
package com.dravilix.topvideo.ui.video.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.list.BaseListViewAdapter.ListViewHolder;
import com.dravilix.base.widget.list.BaseListViewAdapter.OnListItemClickListener;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.category.CategoryAdClosePresenter;
import com.dravilix.topvideo.core.category.model.CategoryAd;
import com.dravilix.topvideo.core.category.model.CategoryAdInfo;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.component.ListViewPlayScrollMonitor;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.stat.StatPageManager;
import com.dravilix.topvideo.core.user.UserFollowOperator;
import com.dravilix.topvideo.core.user.UserPraiseController;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.core.user.storage.UserFollowCache;
import com.dravilix.topvideo.core.video.TopPresenter;
import com.dravilix.topvideo.core.video.model.TopModel;
import com.dravilix.topvideo.core.video.model.TopSeriesDetail;
import com.dravilix.topvideo.core.video.model.TopSeriesModel;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.core.video.model.TopVideoModel;
import com.dravilix.topvideo.core.video.model.TopVideoUserInfo;
import com.dravilix.topvideo.core.video.model.TopWebDetail;
import com.dravilix.topvideo.core.video.model.TopWebModel;
import com.dravilix.topvideo.ui.login.helper.LoginChecker;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.ui.video.VideoPlayBeanFactory;
import com.dravilix.topvideo.ui.video.adapter.TopvCommonAdapter;
import com.dravilix.topvideo.ui.video.page.base.BaseCategoryPage;
import com.dravilix.topvideo.ui.video.page.base.CategoryPageData;
import com.dravilix.topvideo.ui.widget.ChildUpdatedListView;
import com.dravilix.topvideo.ui.widget.GifImageLoadView;
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrUIHandler;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.github.telbevel.theme.ThemeUtils;

import java.util.HashMap;
import java.util.List;

public class TopvCommonPage extends BaseCategoryPage implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnListItemClickListener<TopModel>, UserFollowOperator.FollowResultListener ,
        TopPresenter.TopListener<TopModel>, TopvPtrUIHandler.RefreshTimeProvider{
    public static final String TAG = "TopvCommonPage";
    /**
     * Returned by getPageType to identify this kind of category page.
     */
    public static final int PAGE_TYPE = 0x01;

    /**
     * In checkAutoRefresh, an absence of at least 300,000 ms (5 minutes) but under 12 hours
     * triggers an incremental refreshData on return.
     */
    private static final long AUTO_REFRESH_INTERVAL = 5 * 60 * 1000L; // 5分钟自动
    /**
     * 43,200,000 ms (12 hours). At or beyond this absence, checkAutoRefresh sets firstLoad, so the
     * next load is a full loadData rather than refreshData.
     */
    private static final long MAX_REFRESH_INTERVAL = 12 * 60 * 60 * 1000l;  // 12小时自动刷新

    /**
     * Passed with the screen width to ViewUtils.setHeightByRatio to size the ad holder whenever a
     * new ad is bound.
     */
    private static final double AD_HEIGHT_RATIO = 0.2;
    /**
     * Delay in milliseconds after which dismissRunnable closes the hint popup when nothing closed
     * it earlier.
     */
    private static final long POPUP_DISMISS_DELAY = 3 * 1000L;

    /**
     * Set by setPageData and consumed once by onLoadPage, which jumps to the top only when cached
     * models are shown straight away.
     */
    private boolean needScrollToTop = false;
    /**
     * Info of the ad currently bound. updateCategoryAd compares it with equals to skip rebinding
     * the same ad, and resets it to null whenever the ad cannot be shown.
     */
    private CategoryAdInfo shownAdInfo = null;
    /**
     * The video row last opened in detail. praiseListener writes praise and comment counts back
     * into it.
     */
    private TopModel lastClickedModel = null;
    /**
     * At most one hint popup exists at a time. showHintPopupWindow dismisses any earlier one
     * before building a new one.
     */
    private PopupWindow hintPopup = null;
    /**
     * Compared with the freshly computed offsets in showHintPopupWindow. An identical position
     * returns before any popup is built.
     */
    private int lastPopupX = 0;
    private int lastPopupY = 0;

    /**
     * The same object as getPageData(), cast. It carries the models, the firstLoad and refreshing
     * flags, the leave time and the last load time.
     */
    private TopvCommonPageData categoryData;
    private TopvCommonAdapter adapter;
    /**
     * Records an ad close by category id when the ad's close button is pressed.
     */
    private CategoryAdClosePresenter adManager;
    /**
     * Owns the load-more footer and the prompt text shown by showTip. ptrLayout below owns the
     * pull-to-refresh header.
     */
    private RefreshLayout refreshLayout;
    private PtrClassicFrameLayout ptrLayout;
    /**
     * Sends follow and unfollow requests. Results come back through onResultWithMessage and
     * onResult.
     */
    private UserFollowOperator followManager;
    private ChildUpdatedListView listView;
    /**
     * Serves as both the header view and a UI handler of ptrLayout. updateHeaderOffset moves it
     * with negative bottom margins.
     */
    private TopvPtrUIHandler headerHandler;
    private ImageView emptyImage;
    private TextView emptyText;
    private RelativeLayout emptyContainer;
    private View loadingView;
    private View adHolderView;
    private GifImageLoadView adImageView;
    private Button adCloseButton;
    /**
     * Taken from the page data. It is the list's scroll listener and is also handed to the player
     * presenter whenever the page appears.
     */
    private ListViewPlayScrollMonitor scrollListener;
    /**
     * Holds only the listener most recently registered by subscribeUser. releaseUserListener
     * removes that one from UserFollowCache.
     */
    private UserFollowCache.FollowListener userListener;
    private LoginChecker loginHelper;

    /**
     * Row user of the follow action now in progress. clickOperate sets it, and it is cleared after
     * a result, a login cancel, or a self-follow.
     */
    private TopVideoUserInfo followUser;
    // The row user of each follow or unfollow request still outstanding, by the request's user.
    private final HashMap<BaseUserData, TopVideoUserInfo> followRequests = new HashMap<BaseUserData, TopVideoUserInfo>();
    private TopPresenter videoLoader;
    /**
     * Anchor for the one-time subscribe tip that is shown after a successful follow.
     */
    private View followView;
    /**
     * Height of the external sticky header passed to attachHeaderView. It is 0 until that header
     * has been measured.
     */
    private int headerHeight = 0;
    /**
     * Last value computed by updateHeaderOffset, which is headerHeight minus the scroll offset it
     * was given.
     */
    private int scrollOffset = 0;

    /**
     * When true, the category shows content only to a logged-in user. Every load path checks it
     * first and shows the empty view instead.
     */
    private boolean mustLogin = false;

    /**
     * Builds the view tree before creating the follow operator, which reports results to this
     * page. The login checker serves the follow button when the user is not logged in.
     */
    public TopvCommonPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
        followManager = new UserFollowOperator(context);
        followManager.setListener(this);

        loginHelper = new LoginChecker();
    }

    public TopvCommonPage(Context context) {
        this(context, null);
    }

    public TopvCommonPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the page layout and wires the pull header, the list, the empty and loading views,
     * load-more and the ad header. The adapter is created here but not set on the list, because
     * attachHeaderView does that.
     */
    public void setupView(Context context){
        adManager = new CategoryAdClosePresenter(getContext());
        View view = LayoutInflater.from(context).inflate(R.layout.yf_topv_category_page, null);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.yf_refresh_layout);
        refreshLayout.setLoadMoreEnable(true);
        ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.yf_category_ptr_layout);
        headerHandler = new TopvPtrUIHandler(context);
        ptrLayout.setHeaderView(headerHandler);
        ptrLayout.addPtrUIHandler(headerHandler);
        // Refresh begins only when the pulled header is released, not as soon as it passes the
        // threshold.
        ptrLayout.setPullToRefresh(false);
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // '&&' binds tighter than '||', so a pull is allowed on an empty adapter, or when
                // the first child is position 0 with its top at 0. The child-count test guards
                // getChildAt(0).
                return adapter != null && (adapter.getCount() < 1
                        || listView.getChildCount() > 0
                        && listView.getFirstVisiblePosition() == 0
                        && listView.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.d(TAG,"onRefreshBegin");
                // The pull only starts the request. The presenter's result callbacks later end the
                // spinner through hideRefreshing.
                notifyRefreshDone();
            }

        });

        listView = (ChildUpdatedListView) view.findViewById(R.id.yf_category_list_view);
        refreshLayout.setRefreshView(listView);

        emptyContainer = (RelativeLayout)view.findViewById(R.id.yf_category_empty_view);
        emptyText = (TextView)emptyContainer.findViewById(R.id.empty_info);
        emptyImage = (ImageView)emptyContainer.findViewById(R.id.empty_image);
        loadingView = view.findViewById(R.id.yf_category_page_loading);
        // The list shows emptyContainer in its own place whenever the adapter reports no items.
        listView.setEmptyView(emptyContainer);
        listView.setOnItemClickListener(this);

        refreshLayout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {

            @Override
            public void onLoadMoreFinished() {
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        // The ad header is added before attachHeaderView sets the adapter, because older ListView
        // versions require headers to be added before setAdapter.
        View adHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.yf_category_ad_header, null);
        // Registered in the base class's themeViewEntities list. onDetachedFromWindow clears that
        // list.
        themeViewEntities.add(adHeaderView);
        listView.addHeaderView(adHeaderView);
        adHolderView = adHeaderView.findViewById(R.id.yf_category_ad_holder);
        adCloseButton = (Button) adHeaderView.findViewById(R.id.yf_category_ad_close_btn);
        adImageView = (GifImageLoadView) adHeaderView.findViewById(R.id.yf_category_ad_img);
        adapter = new TopvCommonAdapter(context);
        // videoPlayerPresenter may not be set yet during construction. setVideoPlayerPresenter
        // passes the later value on to the adapter.
        adapter.setVideoPlayerPresenter(videoPlayerPresenter);
        adapter.setOnListItemClickListener(this);

        adapter.setListView(listView);
        setContentView(view);
    }

    @Override
    public void onResultWithMessage(BaseUserData userModel, int result, String message) {
        Log.d(TAG, "onAddFollow userModel: " + userModel + " result： " + result + " mFollowItem: " + followUser + " mFollowView: " + followView);
        final TopVideoUserInfo user = followRequests.remove(userModel);
        if (user != null && (result == 0 || result == 1001)) {
            user.follow_byme = 1;
            adapter.notifyDataSetChanged();
        }
        if (result == 0) {
            final boolean subscribeTipShown = SettingHelper.isTopVideoSubscribeTips(context);
            if (followView != null && !subscribeTipShown) {
                showHintPopupWindow(followView, R.string.yf_topv_subscribe_tip,
                        R.attr.bg_top_subscribe_tip_popup, 20);
                SettingHelper.setTopVideoSubscribeTips(context, true);
            }
        } else {
            if (!StringUtils.isEmpty(message)) {
                ToastUtil.createToast(context, message, Toast.LENGTH_SHORT);
            }
        }
        followUser = null;
        followView = null;
    }

    @Override
    public void onResult(BaseUserData userModel, int result) {
        Log.d(TAG, "onCancelFollow userModel: " + userModel + " result： " + result);
        final TopVideoUserInfo user = followRequests.remove(userModel);
        if (result == 0) {
            user.follow_byme = 0;
            adapter.notifyDataSetChanged();
        } else {
            final int message = result == 258 ? R.string.yf_follow_fail_network : R.string.yf_cancel_follow_fail;
            ToastUtil.createToast(context, message, Toast.LENGTH_SHORT);
        }
        followUser = null;
        followView = null;
    }

    /**
     * Makes headerView sticky above the list and tracks scrolling, so the pull header and prompts
     * sit below it. A header not yet laid out (height 0) has its height read after global layout.
     * setAdapter runs even when headerView is null, and it is the only place shown where the list
     * gets its adapter.
     */
    public void attachHeaderView(final View headerView, int stickId) {
        if (headerView != null) {
            listView.addScrollViewCallbacks(scrollCallback);
            listView.attachStickView(headerView, stickId, true);
            if (headerView.getHeight() <= 0) {
                ScrollUtils.addOnGlobalLayoutListener(headerView, new Runnable() {
                    @Override
                    public void run() {
                        headerHeight = headerView.getHeight();
                        updateHeaderOffset(0);
                    }
                });
            } else {
                headerHeight = headerView.getHeight();
                updateHeaderOffset(0);
            }
        }
        listView.setAdapter(adapter);
    }

    private void updateHeaderOffset(int offset) {
        // Example: headerHeight 150 and offset 40 give offsetUpdate 110. The pull header gets
        // bottomMargin -110, the prompt gets top margin 110, and scrollOffset becomes 110.
        final PtrFrameLayout.LayoutParams lp = (PtrFrameLayout.LayoutParams) headerHandler.getLayoutParams();
        final int offsetUpdate = headerHeight - offset;
        lp.bottomMargin = -offsetUpdate;
        headerHandler.setLayoutParams(lp);
        refreshLayout.setPromptMargins(0, offsetUpdate, 0, 0);
        scrollOffset = offsetUpdate;
    }

    private ObservableScrollViewCallbacks scrollCallback = new ObservableScrollViewCallbacks() {

        @Override
        public void onDownMotionEvent() {
        }

        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            if (scrollY != scrollOffset) {
                if (scrollY < listView.getScrollHeight()) {
                    updateHeaderOffset(scrollY);
                } else {
                    updateHeaderOffset(listView.getScrollHeight());
                }
            }
        }

        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {

        }
    };

    @Override
    public void setEmptyView(View view) {
        if (emptyView != null) {
            emptyContainer.removeView(emptyView);
        }
        super.setEmptyView(view);
        if (view != null) {
            ViewParent viewParent = view.getParent();
            // A view can have only one parent, so it is detached from any current parent before
            // being added to emptyContainer.
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup)viewParent).removeView(view);
            }
            if (emptyContainer != null) {
                // This adds the field set by super.setEmptyView, not the argument, and fills the
                // empty container.
                emptyContainer.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public void setVideoPlayerPresenter(VideoPlayerPresenter videoPlayerPresenter) {
        this.videoPlayerPresenter = videoPlayerPresenter;
        if (adapter != null) {
            adapter.setVideoPlayerPresenter(this.videoPlayerPresenter);
        }
    }

    @Override
    public int getPageType() {
        return PAGE_TYPE;
    }

    @Override
    public void setPageData(CategoryPageData data) {
        Log.d(TAG, "setPageData");
        super.setPageData(data);
        TopvCommonPageData topvData = (TopvCommonPageData) data;
        this.categoryData = topvData;
        this.mustLogin = categoryData.isMustLogin();
        this.videoLoader = topvData.getVideoDataSource();
        this.videoLoader.setListener(this);
        this.scrollListener = topvData.getPlayerComponent();
        listView.setOnScrollListener(scrollListener);
        needScrollToTop = true;
        completeRefresh();
        Log.d(TAG, "setPageData listView scrollY="+ listView.getScrollY() + getPageData().getCategory());
    }

    private void completeRefresh(){
        if (refreshLayout != null) {
            refreshLayout.resetViewStatus();
        }
    }

    @Override
    public void init() {
        updateCategoryAd();
    }

    @Override
    public void onLoadPage() {
        super.onLoadPage();
        Log.d(TAG, "onLoadPage Category:" + this.getPageData().getCategory());
        videoLoader.setListener(this);

        final List<TopModel> models = categoryData.getTopModels();
        if (models != null && models.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            adapter.setData(models);
            adapter.notifyDataSetChanged();

            if (needScrollToTop) {
                listView.setSelection(0);
                needScrollToTop = false;
            }
            if (ptrLayout.isRefreshing()) {
                hideRefreshing();
            }
            showLoading(false, false);
        }else {
            loadCacheOrLogin();
        }
        if(isPageVisible()){
            Log.d(TAG, "onLoadPage isCurrentPage mVideoPlayerPresenter toSmallScreenOrStopPlay");
            if(videoPlayerPresenter != null){
                videoPlayerPresenter.toSmallScreenOrStop();
            }
        }
    }

    /**
     * Hides the header when there is no ad, the ad is closed, or it is outside its post time. The
     * same info already bound returns early, so the display statistic is sent only for a newly
     * bound ad. The image click reads the current ad from categoryData when clicked, while the
     * close button acts on the ad captured here and marks it closed, so the next call hides it.
     */
    private void updateCategoryAd(){
        final CategoryAd categoryAd = categoryData.getCategoryAd();
        if (categoryAd == null || categoryAd.isClosed() || !categoryAd.isInPostTime()) {
            Log.d(TAG, "invalidateCategoryAd category can't display!" + categoryAd);
            shownAdInfo = null;
            adHolderView.setVisibility(View.GONE);
            return;
        }
        if (shownAdInfo != null && shownAdInfo.equals(categoryAd.getInfo())) {
            Log.d(TAG, "category info is same!");
            return;
        }

        shownAdInfo = categoryAd.getInfo();
        adHolderView.setVisibility(View.VISIBLE);
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        ViewUtils.setHeightByRatio(adHolderView, screenWidth, AD_HEIGHT_RATIO);

        categoryAdStatManager.statHeadlineDisplay(categoryAd);
        if (categoryAd.getInfo() != null) {
            String img = categoryAd.getInfo().getImg();
            Log.d(TAG, "replaceCategoryAd  img=" + img);
            adImageView.setUri(img);
            adImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final CategoryAd ad = categoryData.getCategoryAd();
                    if (ad != null && ad.getInfo() != null) {
                        SchemeHandler.openUrl(getContext(), ad.getInfo().getLink());
                        categoryAdStatManager.statHeadlineClick(ad);
                    }
                }
            });
            adCloseButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    adHolderView.setVisibility(View.GONE);
                    categoryData.getCategoryAd().setClosed(true);
                    adManager.closeCategoryAd(categoryAd.getCid());
                    categoryAdStatManager.statHeadlineClose(categoryAd);
                }
            });
        }
    }

    @Override
    public void onRemovePage() {
        super.onRemovePage();
        Log.d(TAG, "onRemovePage Category:" + this.getPageData().getCategory());
        listView.setVisibility(View.INVISIBLE);
        showLoading(true, true);
        videoLoader.setListener(null);
        if (adImageView != null) {
            adImageView.stop();
        }
    }

    @Override
    public void onIntoPage() {
        Log.d(TAG, "onIntoPage Category:" + this.getPageData().getCategory() + " hadLoadedCache=" + categoryData.isRefreshing() + " this: "+this + " mVideoPlayerPresenter: "+videoPlayerPresenter);
        super.onIntoPage();
        listView.adjustHeaderPosition();
        final boolean needLogin = mustLogin && !LoginManager.getInstance(context).isLoggedIn();
        if (!needLogin && categoryData.isRefreshing()) {
            checkAutoRefresh();
        }
        updateCategoryAd();
        if (scrollListener != null) {
            scrollListener.setAutoPlay(true);
        }
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.setListScrollMonitor(scrollListener);
            videoPlayerPresenter.setModeSwitchListener(this);
        }
        StatPageManager.onPageStart(getStatPage(), getPageId());
        listView.enableScrollCallbacks();

        if (needLogin) {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
            showEmptyView();
            showLoading(false, false);
        }
        if (adImageView != null) {
            adImageView.start();
        }
    }

    @Override
    public void onIntoListMode() {
        super.onIntoListMode();
        releaseUserListener();
    }

    private void releaseUserListener(){
        Log.d(TAG, "releaseListener()");
        if(userListener != null){
            UserFollowCache.getInstance().removeListener(userListener);
            userListener = null;
        }

    }

    /**
     * Category id as a string, used as the page id in all statistics on this page.
     */
    private String getPageId(){
        CategoryPageData pageData = getPageData();
        return String.valueOf(pageData.getCategory().id);
    }

    @Override
    public void onLeavePage() {
        super.onLeavePage();
        Log.d(TAG, "onLeavePage Category:" + this.getPageData().getCategory() + " this: "+this);
        listView.disableScrollCallbacks();
        if (scrollListener != null) {
            scrollListener.setAutoPlay(false);
        }
        StatPageManager.onPageEnd(context, getStatPage(), getPageId());
    }

    @Override
    public void onDestroyPage() {
        Log.d(TAG, "onDestroyPage ");
        if (scrollListener != null) {
            scrollListener.reset();
        }

        if (videoLoader != null) {
            videoLoader.setListener(null);
        }

        if (listView != null) {
            listView.removeScrollViewCallbacks(scrollCallback);
        }
        if (adImageView != null) {
            adImageView.stop();
        }

        if (listView != null) {
            listView.release();
        }
        releaseUserListener();
    }

    /**
     * interval is the time since the page was left. Example: a page left 10 minutes ago (600,000
     * ms) with rows does a refreshData, one left 2 minutes ago does nothing, and one left 13 hours
     * ago does a full loadData. An empty adapter forces a refresh even after a short absence.
     */
    private void checkAutoRefresh() {
        Log.d(TAG, "checkAutoRefreshList");
        long currTime = System.currentTimeMillis();
        long interval = currTime - categoryData.getLeaveTime();
        Log.d(TAG, "checkAutoRefreshList currTime: " + currTime +" interval: "+interval);
        if (categoryData.isFirstLoad() || interval >= MAX_REFRESH_INTERVAL) {
            categoryData.setFirstLoad(true);
            refreshList();
        } else if (interval >= AUTO_REFRESH_INTERVAL || adapter.getCount() < 1) {
            categoryData.setFirstLoad(false);
            refreshList();
        }
    }

    /**
     * Scrolls to the top, then asks the pull layout to refresh at once, which reaches
     * notifyRefreshDone through onRefreshBegin. A pull already in progress is left alone.
     */
    private void refreshList() {
        boolean refreshing = ptrLayout.isRefreshing();
        Log.d(TAG, "refreshing = " + refreshing);
        listView.setSelection(0);
        if(!refreshing) {
            ptrLayout.autoRefresh(true);
        }
    }

    /**
     * The adapter is cleared before branching. The cache is requested only while categoryData is
     * not yet marked refreshing, so a cache load happens once per page data. Its result comes back
     * through onCacheDataLoaded.
     */
    private void loadCacheOrLogin() {
        Log.i(TAG, "mustLogin:" + mustLogin + ", HASH:" + hashCode());
        Log.i(TAG, "mustLogin:" + mustLogin + ", isLogin:" + LoginManager.getInstance(context).isLoggedIn());
        adapter.setData(null);
        adapter.notifyDataSetChanged();
        if (mustLogin && !LoginManager.getInstance(context).isLoggedIn()) {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
            showEmptyView();
            showLoading(false, false);
        } else {
            Log.d(TAG, "loadCacheData");
            if(!categoryData.isRefreshing()) {
                showLoading(true, true);
                videoLoader.loadCacheData();
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs when a pull begins, and after a cache load on a visible page. It starts the network
     * load: a full loadData while firstLoad is set, otherwise an incremental refreshData.
     */
    public void notifyRefreshDone() {
        final boolean notLoad = mustLogin && !LoginManager.getInstance(context).isLoggedIn();
        Log.d(TAG, "refreshData mustLogin:" + mustLogin + ", notLoad:" + notLoad);
        if (notLoad) {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
            showEmptyView();
            showLoading(false, false);
        } else {
            startRefresh();
            if (categoryData.isFirstLoad()) {
                videoLoader.loadData();
            } else {
                videoLoader.refreshData();
            }
        }
    }

    /**
     * Login-gated pages end both the pull and the load-more footer and show the empty view.
     * Otherwise the next page is requested, and it comes back through onMoreDataLoaded.
     */
    private void loadMoreData() {
        final boolean notLoad = mustLogin && !LoginManager.getInstance(context).isLoggedIn();
        if (notLoad) {
            hideRefreshing();
            refreshLayout.finishLoadMore();
            adapter.setData(null);
            adapter.notifyDataSetChanged();
            showEmptyView();
            showLoading(false, false);
        } else {
            Log.d(TAG, "loadMoreData");
            startRefresh();
            videoLoader.loadMoreData();
        }
    }

    /**
     * Every successful load ends here. The list is stored in categoryData, so onLoadPage can
     * restore it, and replaces the adapter's rows. A visible page also shrinks or stops the
     * player, because the row it played may have moved.
     */
    private void setData(List<TopModel> data) {
        Log.d(TAG, "setData data: "+data);
        hideRefreshing();
        listView.adjustHeaderPosition();
        this.categoryData.setTopModels(data);
        this.adapter.setData(data);
        this.adapter.notifyDataSetChanged();
        if(isPageVisible()){
            Log.d(TAG, "setData isCurrentPage mVideoPlayerPresenter toSmallScreenOrStopPlay");
            if(videoPlayerPresenter != null) {
                videoPlayerPresenter.toSmallScreenOrStop();
            }
        }
    }

    /**
     * Acts only when a custom empty view was given through setEmptyView.
     */
    private void setThirdEmptyVisibility(int visibility) {
        if (emptyView != null) {
            emptyView.setVisibility(visibility);
        }
    }

    @Override
    public void onManualRefresh() {
        Log.d(TAG, "onManualRefresh");
        refreshList();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // The last item is paused on activity pause, and resumed on activity resume below.
        Log.d(TAG, "onResume");
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.pauseLastItem();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.resumeLastItem();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginHelper != null) {
            loginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Only video rows open a detail. openDetailWay records the origin, 1 for the comment button
     * and 2 for a title or image. The player switches to page mode anchored on itemView, with
     * praiseListener bringing count changes back. The uploader is then watched for follow changes.
     */
    private void gotoDetailVideo(TopModel item, View itemView, int openDetailWay) {
        Log.d(TAG, "gotoDetailVideo item: " + item + " itemView: " + itemView);
        if (item != null && item instanceof TopVideoModel) {
            lastClickedModel = item;
            VideoPlayBean videoPlayBean = VideoPlayBeanFactory.fromTopVideoDetail(((TopVideoModel) item).detail);
            videoPlayBean.statInfo.openDetailWay = openDetailWay;
            videoPlayerPresenter.prepareToPageModeWithListener(itemView, videoPlayBean, praiseListener);
            final TopVideoDetail detail = ((TopVideoModel) item).detail;
            final TopVideoUserInfo uinfo = detail != null ? detail.uinfo : null;
            if (uinfo != null && !TextUtils.isEmpty(uinfo.user_id)) {
                subscribeUser(uinfo.user_id);
            }
        }
    }

    /**
     * Any follow change for this user redraws every row, so follow buttons stay current while a
     * detail or profile is open.
     */
    private void subscribeUser(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            userListener = new UserFollowCache.FollowListener(userId) {
                @Override
                public void onFollowChanged(BaseUserData userModel) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            UserFollowCache.getInstance().addListener(userListener);
        }
    }


    @Override
    public void onAppear() {
        final String pageId = getPageId();
        if (scrollListener != null) {
            scrollListener.setAutoPlay(true);
        }
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.setListScrollMonitor(scrollListener);
            videoPlayerPresenter.setModeSwitchListener(this);
        }
        Log.d(TAG, "onAppear page="+getStatPage() + ", pageId = " + pageId);
        StatPageManager.onPageStart(getStatPage(), pageId);
        if (adImageView != null) {
            adImageView.start();
        }
    }

    @Override
    public void onDisappear() {
        final String pageId = getPageId();
        Log.d(TAG, "onDisAppear pageId = " + pageId);
        if (scrollListener != null) {
            scrollListener.setAutoPlay(false);
        }
        StatPageManager.onPageEnd(context, getStatPage(), pageId);
        if (adImageView != null) {
            adImageView.stop();
        }
    }

    @Override
    public void onReselectPage() {
        super.onReselectPage();
        refreshList();
    }

    @Override
    public void onCacheDataLoaded(IDataLoadPresenter loader, List<TopModel> result, LoadInfo info, Object args) {
        handleCacheData(result);
    }

    @Override
    public void onFilter(List<TopModel> result) {
        Log.d(TAG, "onStickTopDataChange data: " + result);
        setData(result);
    }

    @Override
    public void onAllDataLoaded(IDataLoadPresenter loader, List<TopModel> data, LoadInfo info, Object args) {
        handleAllDataLoaded(info.resultCode, data);
    }

    @Override
    public void onRefreshDataLoaded(IDataLoadPresenter loader, List<TopModel> data, LoadInfo info, Object args) {
        handleRefreshDataLoaded(data, info.newCount, info.resultCode);
    }

    @Override
    public void onMoreDataLoaded(IDataLoadPresenter loader, List<TopModel> data, LoadInfo info, Object args) {
        TopModel stickTopModel = null;
        if (args != null && args instanceof TopModel) {
            stickTopModel = (TopModel) args;
        }
        handleMoreDataLoaded(info.resultCode, info.newCount, data, stickTopModel);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        final Adapter adapter = parent.getAdapter();
        Log.d(TAG, "onItemClick  adapter: "+adapter);
        Object obj = adapter.getItem(position);
        Log.d(TAG, "onItemClick  obj: " + obj + " view: "+view);
        if (obj != null && obj instanceof TopModel) {
            clickTitleOrImage((TopModel) obj, view);
        }
    }

    /**
     * Video rows use their video container as the view the player anchors to. Other rows use the
     * whole row view.
     */
    private View getItemView(ListViewHolder viewHolder) {
        View itemView = null;
        if (viewHolder instanceof TopvCommonAdapter.ItemViewHolder) {
            final TopvCommonAdapter.ItemViewHolder holderItem = (TopvCommonAdapter.ItemViewHolder) viewHolder;
            itemView = holderItem.getVideoContainer();
        } else {
            itemView = viewHolder.getItemView();
        }
        return itemView;
    }

    @Override
    public void onListItemClick(View view, int position, TopModel item, ListViewHolder viewHolder) {
        switch (view.getId()) {
            case R.id.title:
            case R.id.image_view:
            case R.id.image_view1:
            case R.id.image_view2:
            case R.id.image_view3:
                clickTitleOrImage(item, getItemView(viewHolder));
                break;
            case R.id.operate:
                clickOperate(view, item);
                break;
            case R.id.last_refresh:
                refreshList();
                break;
            case R.id.info:
                onItemSourceClick(item);
                break;
            case R.id.share:
                shareItem(item);
                break;
            case R.id.nick:
            case R.id.icon:
                clickNickOrIcon(item);
                break;
            case R.id.praise:
                onItemPraiseClick(item, (TextView)view);
                break;
            case R.id.more_info:
                clickMoreInfo(item);
                break;
            case R.id.comment:
                gotoDetailVideo(item, getItemView(viewHolder), 1);
            default:
                break;
        }
    }

    /**
     * Only video rows with a detail are shared. The interaction statistic is sent before the share
     * UI opens.
     */
    private void shareItem(TopModel item) {
        Log.d(TAG, "shareItem="+item);
        if(item instanceof TopVideoModel && ((TopVideoModel) item).detail != null) {
            StatEventFactory.triggerInteractionEvent(context, ((TopVideoModel) item).detail.md,
                    getStatPage(), getPageId(),
                    "share");
            SharePrepareInfo shareInfo = ShareHelper.createTopVideoDetailShareInfo(context, ((TopVideoModel) item).detail);
            VideoMoreOptData optData = new VideoMoreOptData(((TopVideoModel) item).detail, getStatPage(), getPageId());
            ShareHelper.share(context, shareInfo, optData);
        }
    }


    /**
     * The user is watched before the profile opens, so a follow change made there redraws these
     * rows. The profile activity receives a UserInfoData built from the row's user id, nick and
     * avatar.
     */
    private void clickNickOrIcon(TopModel data) {
        Log.d(TAG, "clickNickOrIcon data: "+data);
        if(data instanceof  TopVideoModel){
           final TopVideoDetail detail = ((TopVideoModel) data).detail;
            final TopVideoUserInfo uinfo = detail != null ? detail.uinfo : null;
           if(uinfo != null && !StringUtils.isEmpty(uinfo.user_id)){
               subscribeUser(uinfo.user_id);
               UserInfoData user = new UserInfoData();
               user.userId = uinfo.user_id;
               user.nick = uinfo.nick;
               user.avatar = uinfo.avatar;
               Intent intent = new Intent(context, UserHomePageActivity.class);
               intent.putExtra("extra_user_info_data", user);
               context.startActivity(intent);
           }
        }

    }

    /**
     * Remembers the row user and the button for the result. A logged-in user sends the request at
     * once. Otherwise the login flow runs: a successful login sets firstLoad so the next load is
     * full, following oneself only redraws the rows, and a cancel clears the pending state.
     */
    private void clickOperate(final View itemView, TopModel item) {
        Log.d(TAG, "clickOperate item: " + item + " itemView: " + itemView);
        followUser = ((TopVideoModel) item).detail.uinfo;
        Log.d(TAG, "clickOperate mFollowItem: " + followUser);
        if (followUser != null) {
            followView = itemView;
            if (LoginManager.getInstance(context).isLoggedIn()) {
                followOrUnfollow();
            } else {
                loginHelper.checkLogin(fragment, new LoginChecker.LoginCallback() {
                    @Override
                    public void onPreLogin() {
                        Log.d(TAG, "onPreLogin: ");
                        ToastUtil.createToast(context, R.string.yf_login_first, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onLogined(UserInfo2 userInfo) {
                        Log.d(TAG, "onLogined userInfo: " + userInfo);
                        String currUserId = LoginManager.getInstance(context).getUserId();
                        Log.d(TAG, "operate currUserId: " + currUserId + " mFollowItem: " + followUser);
                        if (!StringUtils.isEmpty(currUserId)&& getPageData() instanceof TopvCommonPageData) {
                            ((TopvCommonPageData)getPageData()).setFirstLoad(true);
                        }
                        if (followUser == null) {
                            followView = null;
                        } else if (StringUtils.isEqual(currUserId, followUser.user_id)) {
                            followUser = null;
                            followView = null;
                            adapter.notifyDataSetChanged();
                        } else {
                            followOrUnfollow();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel: ");
                        followUser = null;
                        followView = null;
                    }
                });
            }
        }
    }

    /**
     * A fresh BaseUserData keyed by user id maps back to the row user. A followed user
     * (follow_byme 1) gets an unfollow, with statistic value 2, whose result sets follow_byme to 0
     * in onResult. Any other value gets a follow, with statistic value 1, whose result sets it to
     * 1 in onResultWithMessage.
     */
    private void followOrUnfollow() {
        final BaseUserData userModel = new BaseUserData();
        userModel.userId = followUser.user_id;
        followRequests.put(userModel, followUser);
        if (followUser.follow_byme == 1){
            StatEventFactory.triggerInteractionEvent(context, followUser.user_id,
                    getStatPage(), getPageId(), "follow", 2);
            followManager.unfollowUser(userModel);
        }
        else{
            StatEventFactory.triggerInteractionEvent(context, followUser.user_id,
                    getStatPage(), getPageId(), "follow", 1);
            followManager.followUser(userModel);
        }
    }

    /**
     * A null item or a missing view does nothing. Video rows open the detail with way 2. Series
     * and web rows open their url and send a module-click statistic of type 1 with the series or
     * web id.
     */
    private void clickTitleOrImage(TopModel item, View itemView) {
        if (item == null || itemView == null) {
            return;
        }
        Log.d(TAG, "clickTitleOrImage  getClass: " + item.getClass().getName() + " item: " + item);
        if (item instanceof TopVideoModel) {
            Log.d(TAG, "clickTitleOrImage video");
            gotoDetailVideo(item, itemView, 2);
        } else if (item instanceof TopSeriesModel) {
            final TopSeriesDetail detail =  ((TopSeriesModel) item).detail;
            final String url = detail != null ? detail.url : null;
            Log.d(TAG, "clickTitleOrImage TopSeriesModel url: " + url);
            SchemeHandler.openUrl(context, url);
            StatEventFactory.triggerTopModuleClickEvent(context.getApplicationContext(),1, detail != null ? String.valueOf(detail.seriesId) : null,
                    null, getPageId(), item.contentType, url);
        }else if (item instanceof TopWebModel) {
            final TopWebDetail detail =  ((TopWebModel) item).detail;
            final String url = detail != null ? detail.url : null;
            Log.d(TAG, "clickTitleOrImage TopWebModel url: " + url);
            SchemeHandler.openUrl(context, url);
            StatEventFactory.triggerTopModuleClickEvent(context.getApplicationContext(),1,detail != null ? String.valueOf(detail.webId) : null,
                    null, getPageId(), item.contentType, url);
        }
    }

    /**
     * A more url whose host is "switchchannel" switches pages. For example, a cid query value of
     * 12 calls switchPage(12), and a missing or non-numeric cid makes parseInt throw
     * NumberFormatException. Any other url goes to SchemeHandler. The type 2 statistic carries the
     * video md, or the series or web id, with moreType.
     */
    private void clickMoreInfo(TopModel item) {
        Log.d(TAG, "clickMoreInfo item: " + item);
        if (item != null && item.more != null && !StringUtils.isEmpty(item.more.url)) {
            Log.d(TAG, "clickMoreInfo url: " + item.more.url);
            final String url = item.more.url;
            final Uri uri = Uri.parse(url);
            final String host = uri.getHost();
            Log.d(TAG, "clickMoreInfo host: " + host);
            if ("switchchannel".equals(host)) {
                final String cid = uri.getQueryParameter("cid");
                Log.d(TAG, "clickMoreInfo cid: " + cid);
                switchPage(Integer.parseInt(cid));
            } else {
                SchemeHandler.openUrl(context, item.more.url);
            }
            String md = null;
            String id = null;
            if(item instanceof TopVideoModel && ((TopVideoModel)item).detail != null){
                md = ((TopVideoModel)item).detail.md;
            }else if(item instanceof TopSeriesModel && ((TopSeriesModel)item).detail != null){
                id = String.valueOf(((TopSeriesModel)item).detail.seriesId);
            }else if(item instanceof TopWebModel && ((TopWebModel)item).detail != null){
                id = String.valueOf(((TopWebModel)item).detail.webId);
            }
            StatEventFactory.triggerTopModuleClickEvent(context.getApplicationContext(),2, id,
                    md, getPageId(), String.valueOf(item.moreType), url);
        }
    }

    /**
     * A source url whose host is "gototab" switches to the tab named by its tab query value, and
     * other urls are opened. The source statistic is sent for every video with a detail, even when
     * its url is empty.
     */
    private void onItemSourceClick(TopModel item) {
        Log.d(TAG, "onItemSourceClick item: " + item);
        if (item != null && item instanceof TopVideoModel) {
            final TopVideoDetail detail = ((TopVideoModel) item).detail;
            if (detail != null) {
                final String url = detail.sourceUrl;
                Log.d(TAG, "onItemSourceClick url: " + url);
                if (!StringUtils.isEmpty(url)) {
                    final Uri uri = Uri.parse(url);
                    final String host = uri.getHost();
                    Log.d(TAG, "onItemSourceClick host: " + host);
                    if ("gototab".equals(host)) {
                        final String tabName = uri.getQueryParameter("tab");
                        Log.d(TAG, "onItemSourceClick tab: " + tabName);
                        switchTab(tabName);
                    } else {
                        SchemeHandler.openUrl(getContext(), url);
                    }
                }
                StatEventFactory.triggerVideoSourceClick(context, detail.md, getStatPage(), String.valueOf(detail.categoryId),
                        1, url, detail.sourceName);
            }
        }
    }

    /**
     * The recommend tip appears on the first praise ever, whatever the item. Only unpraised videos
     * are praised. Success updates the model and the view at once, so 1499 praises become 1500
     * without a reload. Failure shows an error toast. The statistic is sent either way.
     */
    private void onItemPraiseClick(TopModel item, final TextView praiseView) {
        Log.d(TAG, "onItemPraiseClick");

        if (!SettingHelper.isVideoRecommendTips(context)) {
            showHintPopupWindow(praiseView, R.string.yf_video_recommend_popup_tips,
                    R.attr.bg_video_recommend_popup, 70);
            SettingHelper.setVideoRecommendTips(context, true);
        }
        if (item != null && item instanceof TopVideoModel) {
            final TopVideoDetail detail = ((TopVideoModel) item).detail;
            if (detail != null && detail.isPraised == 0) {
                boolean praise = UserPraiseController.praiseVideo(context, detail.md);
                Log.d(TAG, "onItemPraiseClick praise: "+praise+" praiseCount: "+detail.praiseCount);
                if (praise) {
                    detail.isPraised = 1;
                    detail.praiseCount += 1;
                    praiseView.setSelected(true);
                    praiseView.setText(StringUtils.formatNumber(detail.praiseCount, "0.#"));
                }else{
                    praiseView.setSelected(false);
                    ToastUtil.createToast(context, R.string.yf_praise_error, Toast.LENGTH_SHORT);
                }
                StatEventFactory.triggerInteractionEvent(context, detail.md,
                        getStatPage(), getPageId(), "recommend");
            }

        }
    }

    /**
     * Falls back to "headline" when the page data has no page key.
     */
    private String getStatPage(){
        return TextUtils.isEmpty(getPageData().getPageKey()) ? "headline" : getPageData().getPageKey();
    }

    @Override
    public void onPanelOpen() {
        super.onPanelOpen();
        Log.d(TAG, "onCategoryEditOn");
    }

    @Override
    public void onPanelClose() {
        super.onPanelClose();
        Log.d(TAG, "onCategoryEditOff");
    }


    /**
     * Stores the time of the last successful load, which getLastRefreshTime serves to the refresh
     * header.
     */
    private void recordLoadTime() {
        final long currTime = System.currentTimeMillis();
        categoryData.setStartTime(currTime);
    }

    /**
     * Marks the cache step as done even when the cache is empty, which stops loadCacheOrLogin from
     * repeating it and lets onIntoPage auto-refresh. A visible page goes straight on to the
     * network load.
     */
    private void handleCacheData(List<TopModel> data) {
        Log.d(TAG, "handleCacheData data: " + data);
        categoryData.setRefreshing(true);
        if (data != null && data.size() > 0) {
            setData(data);
            showLoading(false, false);
        }
        if(isPageVisible()){
            notifyRefreshDone();
        }
    }

    /**
     * Success with rows records the time, replaces the list and clears firstLoad. Success with no
     * rows shows the empty view or just ends the pull, and keeps firstLoad, so the next refresh is
     * full again. A failure shows the failed view or ends the pull, shows a network tip, and keeps
     * firstLoad.
     */
    private void handleAllDataLoaded(int resultCode, List<TopModel> data) {
        Log.d(TAG, "handleAllDataLoaded data: " + data + " resultCode: " + resultCode);
        showLoading(false, false);
        if (resultCode == 0) {
            if (data != null && data.size() > 0) {
                recordLoadTime();
                setData(data);
                categoryData.setFirstLoad(false);
            } else {
                if (adapter.getCount() < 1) {
                    showEmptyView();
                } else {
                    hideRefreshing();
                }
                categoryData.setFirstLoad(true);
            }
        } else {
            if (adapter.getCount() < 1) {
                showLoadFailed();
            } else {
                hideRefreshing();
            }
            handleNetworkError();
            categoryData.setFirstLoad(true);
        }
        stopRefresh();
    }

    private void hideRefreshing() {
        if (ptrLayout.isRefreshing()) {
            ptrLayout.refreshComplete();
        }
    }

    /**
     * On success, a positive newCount, such as 8, shows an "updated" tip carrying that count and
     * replaces the list. A count of 0 with rows shows the no-new-data tip, and with no rows shows
     * the empty view. Load time is recorded on any success. firstLoad is never changed here.
     */
    private void handleRefreshDataLoaded(List<TopModel> data, int refreshCount, int resultCode) {
        Log.d(TAG, "handleRefreshDataLoaded data: " + data + " resultCode: " + resultCode+
        " refreshCount: "+refreshCount);
        showLoading(false, false);
        if (resultCode == 0) {
            if(refreshCount > 0){
                showTip(context.getString(R.string.yf_topv_updated, refreshCount));
                Log.d(TAG, "handleRefreshDataLoaded refreshCount=" + refreshCount);
                setData(data);
            } else if(adapter.getCount() > 0){
                hideRefreshing();
                showTip(context.getString(R.string.yf_topv_no_more_data));
                Log.d(TAG, "handleRefreshDataLoaded 界面有数据且请求成功了，但是没改变");
            }else{
                showEmptyView();
            }
            recordLoadTime();
        } else {
            if(adapter.getCount() > 0) {
                hideRefreshing();
                handleNetworkError();
            }else{
                showLoadFailed();
            }
        }
        stopRefresh();
    }

    /**
     * A positive newCount keeps the loading footer and replaces the whole list with data, so the
     * rows shown afterward are exactly data. A count of 0 shows the no-more footer. A failure ends
     * both the pull and load-more and shows a retry tip.
     */
    private void handleMoreDataLoaded(int resultCode, int refreshCount, List<TopModel> data, TopModel stickTopModel) {
        Log.d(TAG, "handleMoreDataLoaded data: " + data + " resultCode: " + resultCode + " stickTopModel: " + stickTopModel);
        if (resultCode == 0) {
            if (refreshCount > 0) {
                refreshLayout.finishLoadMoreDelayed(true);
                refreshLayout.showLoadingFooter();
                setData(data);
            } else {
                hideRefreshing();
                refreshLayout.finishLoadMore();
                refreshLayout.showNoMoreFooter();
            }
        } else {
            if (ptrLayout.isRefreshing()) {
                ptrLayout.refreshComplete();
            }
            refreshLayout.finishLoadMore();
            showTip(context.getString(R.string.yf_load_fail_retry));
        }
        stopRefresh();
    }

    /**
     * Requests that match the current state return early. Hiding with animation fades the loader
     * out over 300 ms and the list in over 800 ms, and makes the list visible. A skipped animation
     * leaves the list's visibility unchanged.
     */
    private void showLoading(boolean showed, boolean skipAnimation) {
        if (showed && loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!showed && loadingView.getVisibility() == View.GONE) {
            return;
        }
        loadingView.setVisibility(showed ? View.VISIBLE : View.GONE);
        if (!skipAnimation && !showed) {
            Animation outAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
            outAnim.setDuration(300);

            Animation inAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
            inAnim.setDuration(800);

            loadingView.startAnimation(outAnim);
            listView.startAnimation(inAnim);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the default empty container with the failure text and a restart image. A tap on that
     * image reaches onClick, which refreshes.
     */
    private void showLoadFailed() {
        hideRefreshing();
        setThirdEmptyVisibility(View.GONE);
        emptyText.setText(context.getString(R.string.yf_topv_loading_fail));
        emptyImage.setImageDrawable(ThemeUtils.getDrawable(context, R.attr.empty_restart));
        listView.setEmptyView(emptyContainer);
        emptyImage.setOnClickListener(this);
    }

    /**
     * A custom empty view, when given, is shown. Otherwise the default empty text and image are
     * used. The image click is cleared so the empty state cannot start a refresh the way the
     * failure state can.
     */
    private void showEmptyView() {
        hideRefreshing();
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            setThirdEmptyVisibility(View.GONE);
            emptyText.setText(context.getString(R.string.yf_topv_loading_null));
            emptyImage.setImageResource(R.drawable.yf_user_empty);
        }
        listView.setEmptyView(emptyContainer);
        emptyImage.setOnClickListener(null);
    }

    /**
     * The prompt text is set only while a network is available.
     */
    public void showTip(CharSequence sequence){
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            refreshLayout.setPromptText(sequence.toString());
        }
    }

    /**
     * Returns true when there is no network. In that case an empty list also switches to the
     * failed view and hides the loader.
     */
    private boolean handleNetworkError() {
        boolean isNetworkUnavailable = true;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showTip(context.getString(R.string.yf_topv_no_net));
            if (adapter.getCount() < 1) {
                showLoadFailed();
                showLoading(false, false);
            }
        } else {
            showTip(context.getString(R.string.yf_topv_update_fail));
            isNetworkUnavailable = false;
        }
        return isNetworkUnavailable;
    }

    /**
     * 显示View提示信息
     */
    private void showHintPopupWindow(final View anchor, int stringId, int drawableId, int marginRight) {
        // The popup fills the screen and is placed at 0,0, so the inner rect is positioned by
        // margins. For example, an anchor at x=600 with width 80, a rect 300 wide and 20 dp at 3x
        // density (60 px) give xoff 600+40-300+60=400. With a 1920 px screen and the anchor top at
        // 900, bottomMargin 1020 puts the rect's bottom at the anchor's top.
        Log.d(TAG, "showViewHintPopupWindow marginRight="+marginRight);
        // Closes any earlier popup and cancels its pending timed dismissal, so only one tip is
        // shown.
        dismissHintPopup();

        final View contentView = inflate(context, R.layout.yf_layout_recommend_popup, null);
        final TextView recommendText = (TextView) contentView.findViewById(R.id.yf_recommend_popup_txt);
        recommendText.setText(stringId);
        recommendText.setBackgroundDrawable(ThemeUtils.getDrawable(getContext(),drawableId));

        final View rectView = contentView.findViewById(R.id.yf_recommend_popup_rect);
        // Measured without limits because its width is needed before the popup has ever been laid
        // out.
        rectView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int xoff = location[0] + anchor.getWidth() / 2 - rectView.getMeasuredWidth() + DisplayUtils.dipToPx(getContext(), marginRight);
        int yoff = location[1];
        Log.d(TAG, "showViewHintPopupWindow xOffset="+xoff+" yOffset="+yoff+ "   anchor.getWidth() / 2="+anchor.getWidth() / 2+ " rectView.getMeasuredWidth()="+rectView.getMeasuredWidth());
        if (lastPopupY == yoff && lastPopupX == xoff) {
            Log.d(TAG, "position is same! return");
            return;
        }

        // The cast assumes the rect's parent in the popup layout is a FrameLayout.
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rectView.getLayoutParams();
        lp.bottomMargin = DisplayUtils.getScreenHeight(getContext()) - yoff;
        lp.leftMargin = xoff;
        rectView.setLayoutParams(lp);

        // A tap anywhere on the full-screen content closes the popup early.
        contentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissHintPopup();
            }
        });
        // Back closes the popup without passing the key on, and cancels the timed dismissal.
        rectView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "onKey keyCode="+keyCode);
                boolean ret = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (hintPopup != null && hintPopup.isShowing()) {
                            removeCallbacks(dismissRunnable);
                            hintPopup.dismiss();
                            hintPopup = null;
                            ret = true;
                        }
                        break;
                }
                return ret;
            }
        });
        // The popup is focusable so that the Back key reaches the key listener on the rect.
        hintPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        hintPopup.setFocusable(true);
        hintPopup.setOutsideTouchable(true);
        hintPopup.setAnimationStyle(android.R.style.Animation_Toast);
        hintPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        Log.d(TAG, "showViewHintPopupWindow end");

        // Closes the popup after POPUP_DISMISS_DELAY (3 s) if nothing closed it first.
        postDelayed(dismissRunnable, POPUP_DISMISS_DELAY);

    }


    /**
     * The pending runnable is removed only while the popup is showing. The field is always reset,
     * so the next tip builds a fresh popup.
     */
    private void dismissHintPopup() {
        Log.d(TAG, "dismissViewHint start");
        if (hintPopup != null && hintPopup.isShowing()) {
            Log.d(TAG, "dismissViewHint dismiss");
            removeCallbacks(dismissRunnable);
            hintPopup.dismiss();
        }
        hintPopup = null;
        Log.d(TAG, "dismissViewHint end");
    }

    private Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            dismissHintPopup();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        themeViewEntities.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.empty_image:
                refreshList();
                break;
            default:break;
        }
    }

    /**
     * The detail screen reports count changes through this listener. They are written into
     * lastClickedModel, and its row is redrawn at the adapter index the model is found at.
     */
    private VideoDetailFragment.Listener praiseListener = new VideoDetailFragment.Listener() {

        @Override
        public void onPraiseCountChanged(int praiseCount) {
            Log.d(TAG, "onVideoPraised count: "+praiseCount);
            if (lastClickedModel != null && lastClickedModel instanceof TopVideoModel) {
                final TopVideoDetail detail = ((TopVideoModel) lastClickedModel).detail;
                if (detail != null) {
                    detail.isPraised = 1;
                    detail.praiseCount = praiseCount;
                    final int index = adapter.indexOf(lastClickedModel);
                    adapter.refreshItem(index);
                }
            }
        }

        @Override
        public void onCommentCountChanged(int commentCount) {
            Log.d(TAG, "onVideoCommentUpdated count: "+commentCount);
            if (lastClickedModel != null && lastClickedModel instanceof TopVideoModel) {
                final TopVideoDetail detail = ((TopVideoModel) lastClickedModel).detail;
                if (detail != null) {
                    detail.commentCount = commentCount;
                    final int index = adapter.indexOf(lastClickedModel);
                    adapter.refreshItem(index);
                }
            }
        }
    };

    @Override
    public long getLastRefreshTime() {
        return categoryData != null ? categoryData.getStartTime() : 0;
    }
}
