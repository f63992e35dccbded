/*
 * Shows a list of burst items in a pull-to-refresh ListView, optionally topped by a closable ad
 * header, and turns list, empty-view and prompt clicks into detail playback, sharing, praising,
 * profile pages and other screens. BurstDataPresenter loads cached, full, refreshed and paged data
 * and answers through the DataLoadListener callbacks, which fill BurstAdapter and pick the footer
 * and empty-view states. The flag needRefreshList and the timestamp lastLeaveTime, written on
 * pause and on disappear, let checkAutoRefresh decide whether a return to the page brings a full
 * reload, a new-count request or nothing. A player presenter passed in through setPlayerController
 * shares the list's scroll monitor so visible videos auto-play, and reports praise and comment
 * changes back for the item last opened.
 */
package com.dravilix.topvideo.ui.burst.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseThemeFragment;
import com.dravilix.topvideo.core.burst.BurstConverter;
import com.dravilix.topvideo.core.burst.BurstDataPresenter;
import com.dravilix.topvideo.core.burst.BurstSourceController;
import com.dravilix.topvideo.core.burst.model.BurstModel;
import com.dravilix.topvideo.core.burst.model.BurstRecommendContentDetail;
import com.dravilix.topvideo.core.burst.model.BurstRecommendContentModel;
import com.dravilix.topvideo.core.burst.model.BurstRecommendUser;
import com.dravilix.topvideo.core.burst.model.BurstRecommendUsersDetail;
import com.dravilix.topvideo.core.burst.model.BurstRecommendUsersModel;
import com.dravilix.topvideo.core.burst.model.BurstSourceModel;
import com.dravilix.topvideo.core.burst.model.BurstVideoDetail;
import com.dravilix.topvideo.core.burst.model.BurstVideoModel;
import com.dravilix.topvideo.core.category.CategoryAdClosePresenter;
import com.dravilix.topvideo.core.category.CategoryAdPresenter;
import com.dravilix.topvideo.core.category.model.CategoryAd;
import com.dravilix.topvideo.core.data.DataLoadListener;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.player.PlayerViewHandler;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.component.ListViewPlayScrollMonitor;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.CategoryAdStatManager;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.UserPraiseController;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.burst.activity.BurstDataActivity;
import com.dravilix.topvideo.ui.burst.adapter.BurstAdapter;
import com.dravilix.topvideo.ui.login.activity.LoginActivity;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.ui.user.activity.UserListActivity;
import com.dravilix.topvideo.ui.video.activity.TabChangeListener;
import com.dravilix.topvideo.ui.video.widget.TabPageListener;
import com.dravilix.topvideo.ui.widget.ChildUpdatedListView;
import com.dravilix.topvideo.ui.widget.GifImageLoadView;
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.github.telbevel.theme.ThemeViewEntities;
import io.github.telbevel.theme.ThemeUtils;

import java.util.List;

/**
 * One object serves as the click, item-click, data-load, new-count, player-mode, adapter,
 * detail-page and tab-page listener, so every callback reads and writes the same fields (adapter,
 * needRefreshList, currentModel, popup state) on the main thread.
 */
public class BurstDataFragment extends BaseThemeFragment implements View.OnClickListener,AdapterView.OnItemClickListener,
BaseListViewAdapter.OnListItemClickListener<BurstModel>, BurstDataPresenter.CountListener, DataLoadListener<BurstModel>,
VideoPlayerPresenter.PlayerViewCallback, BurstAdapter.ClickListener, VideoDetailFragment.Listener,TabPageListener{

    public static final String TAG = "BurstDataFragment";
	//最大空闲时间12小时：12 * 60 * 60 * 1000
	private static final long MAX_IDLE_MS = 12 * 60L * 60 * 1000;
	//请求新数据个数的最小间隔5分钟：5 * 60 * 1000
	private static final long AUTO_REFRESH_INTERVAL_MS = 5 * 60 * 1000;
	/**
	 * Compared with sourceModel.type in isFocusSource; a match switches the successful-but-empty
	 * view to the follow message and its button.
	 */
	public static final String TYPE_FOCUS = "1";

	/**提示停留时间:3秒*/
	private static final long POPUP_DISMISS_DELAY_MS = 3000;
	/**
	 * How long the new-count prompt stays before showPrompt's delayed task hides it: 15000 ms, so
	 * 15 seconds.
	 */
	private static final long NEW_COUNT_DISPLAY_MS = 15000;

	/**
	 * Passed with the screen width to ViewUtils.setSizeByRatio when the ad header is built, so the
	 * ad area scales with the screen instead of using a fixed size.
	 */
	private static final double AD_HOLDER_RATIO = 0.2;
	
    /**
     * Captured in createRootView; showListFooter and onClick use it to check whether the host is a
     * BurstDataActivity, and do nothing on that branch while it is still null.
     */
    private FragmentActivity activity;
    /**
     * May be set before or after the view exists, so both setPlayerController and createRootView
     * wire it to scrollListener; openDetailVideo uses it without a null check.
     */
    private VideoPlayerPresenter playerController;
    private BurstDataPresenter dataPresenter;
    private ListViewPlayScrollMonitor scrollListener;
    /**
     * Read in onCreate for page stats and request params; when it is null the fragment is the main
     * page and gets the ad header, otherwise stats use the "disclosedlist" page with the uri's
     * type.
     */
    private Uri uri;//通过URI参数设置显示哪个数据源的内容
    private BurstSourceModel sourceModel;

    /**
     * Starts at 0, so the first checkAutoRefresh sees an interval equal to the current epoch time,
     * far over MAX_IDLE_MS.
     */
    private long lastLeaveTime;
    
    private TextView emptyInfoText;
    private ImageView emptyImage;
    private Button emptyButton;
    /**
     * Shared by the new-count hint and its tap handler; hidePromptTask holds the pending hide for
     * it.
     */
    private TextView promptView;
    private CategoryAd currentAd = null;//当前正在显示的广告(保存data以判断当前请求到的广告是否与当前正在显示的广告是同一条)
    private Runnable hidePromptTask = null;//隐藏new count提示的task
    private View loadingView;
    private RefreshLayout refreshLayout;
    private TopvPtrLayout ptrLayout;

    private BurstAdapter adapter;
    /**
     * Read by onClick on the empty image: true means a tap retries the load, false means it opens
     * publishing.
     */
    private boolean emptyShown = true;//空视图当前是否为加载失败提示
    private boolean allowRefresh = true;//标志位，控制进入页面后是否自动刷新，默认为true:自动刷新，分享后置为false,在onAppear中恢复为true
    private boolean needRefreshList = true;//标志位，标识是否需要刷新列表内容
    private boolean hadLoadedCache = false;//是否已经加载过缓存

    /**
     * Only logged in showListFooter in the code shown.
     */
    private boolean addedFooterView = false;
    /**
     * Set in openDetailVideo; the praise and comment callbacks from the player write into this
     * model and redraw its row.
     */
    private BurstModel currentModel = null;//当前选定的播放项，用于数据源在播放前后发生变化时，更新数据源

    private ChildUpdatedListView listView;

    private View emptyView;

    private PopupWindow popupWindow = null;
    /**
     * Together with popupYOffset, remembers where the praise hint was last placed so showPopupHint
     * skips a second show at the same spot.
     */
    private int popupXOffset = 0;
    private int popupYOffset = 0;

    /**
     * Posted on mHandler with POPUP_DISMISS_DELAY_MS when the praise hint is shown, and removed
     * again whenever the hint is dismissed earlier, so the timer never acts on a newer popup.
     */
    private Runnable hidePopupTask = new Runnable() {

        @Override
        public void run() {
            dismissPopupHint();
        }
    };

    /**
     * Created in the constructor on the thread that builds the fragment; only the praise-popup
     * timer uses it, while the new-count prompt posts to promptView instead.
     */
    private Handler mHandler;

	private View rootView;
    //广告位
    private ThemeViewEntities viewEntities;
    private View adHolder;//广告位容器
    private Button adCloseButton;//广告区域关闭按钮
    private GifImageLoadView adImage;//广告图片
    private CategoryAdPresenter adFetcher;//广告获取器
    private CategoryAdClosePresenter adManager;//广告关闭状态管理器
    private CategoryAdStatManager adStatManager;
    /**
     * Only the first ad in the list is used. An empty or null list hides the area; a first ad that
     * is null, closed, outside its post time or without info returns early and leaves whatever is
     * shown untouched. If its info equals that of the ad already shown, the view is not rebound,
     * which avoids re-counting a display stat on every resume-triggered load.
     */
    private CategoryAdPresenter.AdsLoadedCallback adListener = new CategoryAdPresenter.AdsLoadedCallback() {
        @Override
        public void onAdsLoaded(List<CategoryAd> ads) {//广告数据加载完成,若列表为空，则隐藏广告区域
            if(ads==null||ads.isEmpty()){
                hideBurstAd();
            }else{
                CategoryAd categoryAd = ads.get(0);
                if(categoryAd==null||categoryAd.isClosed()||!categoryAd.isInPostTime()||categoryAd.getInfo()==null){
                    return;
                }
                if(currentAd!=null&&categoryAd.getInfo().equals(currentAd.getInfo())){
                    Log.d(TAG, "BurstAd is same ,no need to change view");
                }else{
                    showBurstAd(categoryAd);
                    currentAd = categoryAd;
                }
            }
        }
    };
    /**
     * Created once on first appear and asked to fetch its data if it has none; the field name does
     * not match its type.
     */
    private BurstSourceController shareHelper;
    private TabChangeListener activityCallback;//Activity的回调，用于切换tab
    /**
     * Non-null while the share guide overlay is attached to the window's decor view; its presence
     * stops showShareGuide from adding a second copy.
     */
    private View shareGuideView;

    /**
     * The mHandler created here binds to the constructing thread's looper, which for a fragment
     * built by its activity is the main thread.
     */
    public BurstDataFragment() {
        super("2");
        setStatPageName("disclosed");
        mHandler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The uri must be set through setUri before this runs to affect the page name,
        // auto-tracking and the presenter's first request params; a later setUri still updates the
        // presenter.
        super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate mUri: "+uri);
        if (uri != null) {
        	setPageInfo("disclosedlist", uri.getQueryParameter("type"));
        	setAutoTrack(true);
		} else {
			setPageName("disclosed");
		}
        // Built from the application context so the presenter, which outlives callbacks until
        // release in onDestroy, keeps no reference to the activity.
        dataPresenter = new BurstDataPresenter(getActivity().getApplicationContext());
        dataPresenter.setRequestParams(uri);
        dataPresenter.setListener(this);
        dataPresenter.setCountListener(this);//设置加载新Burst数据个数次数回调
    }

    /**
     * Before onCreate only the field is stored; after it the presenter is updated too, so the next
     * request uses the new source.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
        if (dataPresenter != null) {
            dataPresenter.setRequestParams(uri);
        }
    }
    
    public void setSourceModel(BurstSourceModel sourceModel){
    	this.sourceModel = sourceModel;
    }
    
    /**
     * False whenever no source model was given, which gives the generic empty view.
     */
    private boolean isFocusSource(){
    	if(sourceModel!=null){
    		return TYPE_FOCUS.equals(sourceModel.type);
    	}else{
    		return false;
    	}
    }
    
    private String getUriType(){
    	if(uri==null){
    		return null;
    	}
    	return uri.getQueryParameter("type");
    }

    /**
     * Returns null, not "", when the uri exists but has no title parameter.
     */
    public String getTitle(){
        if(uri!=null){
            return uri.getQueryParameter("title");
        } else{
            return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View contentView = createRootView(inflater);
        return contentView;
    }

    private View createRootView( LayoutInflater inflater) {
        // Inflated without a parent; the returned view is attached by the fragment framework, so
        // layout params of the root come from the layout file alone.
        rootView = inflater.inflate(R.layout.yf_frag_burst, null);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        ptrLayout = (TopvPtrLayout) rootView.findViewById(R.id.yf_burst_ptr_layout);
        // Turns off refresh-while-pulling, so the listener below runs only once the layout itself
        // starts a refresh, either on release or through autoRefresh in refreshListView.
        ptrLayout.setPullToRefresh(false);
        ptrLayout.setRefreshListener(new TopvPtrLayout.RefreshListener() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                Log.d(TAG, "onRefreshBegin");
                refreshData();
            }
        });
        listView = (ChildUpdatedListView) rootView.findViewById(R.id.yf_burst_list_view);
        // The refresh layout watches the list to know when the last rows are reached and load-more
        // should fire.
        refreshLayout.setRefreshView(listView);
        ptrLayout.dispatchChildScroll(listView);

        emptyView = rootView.findViewById(R.id.yf_burst_empty_view);
        emptyInfoText = (TextView) emptyView.findViewById(R.id.empty_info);
        emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyButton = (Button) emptyView.findViewById(R.id.empty_button);

        loadingView = rootView.findViewById(R.id.yf_category_page_loading);
        // The ListView shows emptyView only while the adapter has no items; showEmptyView changes
        // what that view says.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        emptyButton.setOnClickListener(this);

        activity = getActivity();
        // The monitor watches scrolling to start playback of visible items; it is handed both to
        // the player and to the ListView so both act on the same state.
        scrollListener = new ListViewPlayScrollMonitor(activity);
        scrollListener.setAutoPlay(true);
        if (playerController != null) {
            playerController.setListScrollMonitor(scrollListener);
        }
        adapter = new BurstAdapter(getActivity());
        // playerController may still be null here when the fragment gets it later;
        // setPlayerController does not pass it to the adapter again.
        adapter.setVideoPresenter(playerController);
        adapter.setOnListItemClickListener(this);
        adapter.setItemClickListener(this);
        adapter.setListView(listView);
        listView.setOnScrollListener(scrollListener);
        //添加广告区域
        if(uri==null){
            addAdHeader();
        }
        listView.setAdapter(adapter);
        promptView = (TextView) rootView.findViewById(R.id.yf_topv_category_page_prompt);
        
		refreshLayout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}

			@Override
			public void onLoadMoreFinished() {
				
			}
		});
		return rootView;
	}

    /**顶部广告位(通过LayoutInflater动态添加到ListView中)*/
    private void addAdHeader() {
        // The header is inflated without a parent so ListView's own header layout params apply.
        Context context = getContext();
        View headerView = LayoutInflater.from(context).inflate(R.layout.yf_burst_ad_header, null);
        viewEntities = new ThemeViewEntities();
        viewEntities.add(headerView);
        listView.addHeaderView(headerView);
        adHolder = headerView.findViewById(R.id.yf_burst_ad_holder);
        int screenWidth = DisplayUtils.getScreenWidth(getActivity());
        // Scales the ad holder from the full screen width and AD_HOLDER_RATIO so its proportions
        // stay the same on any screen.
        ViewUtils.setSizeByRatio(adHolder, screenWidth,AD_HOLDER_RATIO);
        adCloseButton = (Button) headerView.findViewById(R.id.yf_burst_ad_close_btn);
        adImage = (GifImageLoadView) headerView.findViewById(R.id.yf_burst_ad_img);
        initAdManagers();
    }
    /**初始化广告组件类*/
    private void initAdManagers(){
        adFetcher = new CategoryAdPresenter(getActivity());
        adManager = new CategoryAdClosePresenter(getActivity());
        adStatManager = new CategoryAdStatManager(getActivity());
        adFetcher.setListener(adListener);
    }
    /**隐藏关注页广告位*/
    private void hideBurstAd(){
        adHolder.setVisibility(View.GONE);
        // Clearing currentAd makes the next valid ad count as new, so it will be shown again.
        currentAd = null;
    }
    /**显示关注页广告位*/
    private void showBurstAd(final CategoryAd categoryAd) {
        adHolder.setVisibility(View.VISIBLE);
        // The display stat is sent on each call, which adListener limits to ads whose info differs
        // from the one shown.
        adStatManager.statDisclosedDisplay(categoryAd);
        if(categoryAd.getInfo()!=null){
            String img = categoryAd.getInfo().getImg();
            Log.d(TAG, "show burstAd img="+img);
            adImage.setUri(img);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads currentAd at click time, not the captured ad, so the link follows the
                    // ad now stored; the stat still reports the ad this listener was bound with.
                    if (currentAd!=null&&currentAd.getInfo()!=null) {
                        SchemeHandler.openUrl(getContext(), currentAd.getInfo().getLink());
                        adStatManager.statDisclosedClick(categoryAd);
                    }
                }
            });
            adCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides at once, then marks the shown ad closed and records the close through
                    // the close presenter so later loads see it as closed and skip it.
                    adHolder.setVisibility(View.GONE);
                    if(currentAd!=null){
                        currentAd.setClosed(true);
                        adManager.closeCategoryAd(10002);
                        adStatManager.statDisclosedClose(categoryAd);
                    }
                }
            });
        }
    }

    /**
     * Shows the share guide until the user has pressed its button once, which stores the flag that
     * stops it here.
     */
    private void checkShareGuide() {
        FragmentActivity activity = getActivity();
        if (activity!=null&&!SettingHelper.isBurstShareTips(activity)) {
            showShareGuide(activity);
        }
    }
    private void showShareGuide(Activity activity) {
        if(activity!=null&&shareGuideView == null){
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            shareGuideView = LayoutInflater.from(activity).inflate(R.layout.yf_burst_share_guide, null);
            //点击拦截
            shareGuideView.setOnClickListener(null);
            // Added to the activity's decor view so it covers the whole window, including areas
            // outside this fragment.
            decorView.addView(shareGuideView);
            TextView knowBtn = (TextView) shareGuideView.findViewById(R.id.yf_btn_know);
            knowBtn.setOnClickListener(this);
        }
    }

    private void dismissShareGuide() {
        Activity activity = getActivity();
        if(activity!=null&&shareGuideView!=null){
            // The flag is saved before the view is removed, so even if removal does nothing the
            // guide will not return on the next appear.
            SettingHelper.setBurstShareTips(activity, true);
            shareGuideView.setVisibility(View.GONE);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeView(shareGuideView);
        }
    }


    /**
     * Registers this fragment for list/page mode switches and shares scrollListener; if the view
     * is not yet created scrollListener is still null here and createRootView passes it later.
     */
    public void setPlayerController(VideoPlayerPresenter playerController) {
        this.playerController = playerController;
        if (this.playerController != null) {
            this.playerController.setModeSwitchListener(this);
            this.playerController.setListScrollMonitor(scrollListener);
        }
    }

    public void setTabChangeListener(TabChangeListener listener) {
        this.activityCallback = listener;
    }

    /**
     * Leaving the player's page mode counts as the list page appearing again, so the auto-refresh
     * checks in onAppear run.
     */
    @Override
    public void onIntoListMode() {
        Log.d(TAG, "onIntoListMode ");
        onAppear();
    }

    @Override
    public void onIntoPageMode() {
        Log.d(TAG, "onIntoPageMode ");
        onDisappear();
    }

    /**
     * Decides what a return to the list does. needRefreshList true, or an absence of 12 hours or
     * more, forces a full refresh. Otherwise, gone under 5 minutes with rows shown does nothing;
     * anything else asks only for the count of new items. Example: left 3 minutes ago with 20 rows
     * gives no request; left 7 minutes ago gives requestBurstNewCount; left 13 hours ago gives
     * refreshListView.
     */
    private void checkAutoRefresh() {
        long currTime = System.currentTimeMillis();
        long interval = currTime - lastLeaveTime;
        Log.d(TAG,"checkAutoRefreshList currTime: " + currTime + " interval: " + interval + " mLastLeaveTime: " + lastLeaveTime);
        if(needRefreshList || interval>=MAX_IDLE_MS){//超过最大空闲时间，自动刷新列表
            // Forced to true so refreshData, reached from the pull layout's refresh listener,
            // takes the full loadData path rather than an incremental refresh.
            needRefreshList = true;
            refreshListView();
        } else {//否则调接口取新数据个数
            if(interval<AUTO_REFRESH_INTERVAL_MS && adapter.getCount()>0){
            	needRefreshList = false;
            }else{
            	needRefreshList = false;
            	dataPresenter.requestBurstNewCount();
            }
        }
    }
    
    /**
     * Scrolls to the top first so the refresh header can show; autoRefresh is skipped while a
     * refresh is already running to avoid a second request.
     */
    public void refreshListView() {
    	Log.d(TAG,"refreshListView");
    	boolean isRefreshing = ptrLayout.isRefreshing();
    	listView.setSelection(0);
    	 if (!isRefreshing) {
    		 ptrLayout.autoRefresh(true);
    	 }
    }

    /**
     * The loading view stays visible until a callback with data calls showLoading(false, …).
     */
    private void loadCacheData() {
        Log.d(TAG, "begin loadCacheData()");
        dataPresenter.loadCacheData();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * needRefreshList picks between a full reload that replaces the list and the presenter's
     * incremental refresh.
     */
    private void refreshData() {
    	if (needRefreshList) {
    		dataPresenter.loadData();
    	} else {
    		dataPresenter.refreshData();
    	}
    }

    private void loadMoreData() {
        dataPresenter.loadMoreData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // The cache load starts only once the view exists, because onCacheDataLoaded writes into
        // the adapter and the loading view.
        loadCacheData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume mIsAllowRefresh: " + allowRefresh + " mHadLoadedCache: " + hadLoadedCache);
        if (playerController != null) {
            playerController.onActivityResume();
        }
        // Ads are reloaded on every resume; adListener skips rebinding when the same ad comes
        // back.
        if (adFetcher!=null) {//恢复时，重新加载广告
            Log.d(TAG, "onResume then getBurstAds");
            adFetcher.loadBurstAds();
        }
        if(adImage!=null){
            adImage.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (playerController != null) {
            playerController.onActivityPause();
        }
        // The leave time written here and in onDisappear is what checkAutoRefresh measures
        // against.
        lastLeaveTime = System.currentTimeMillis();
        if (adImage!=null) {
            adImage.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        // The cache is saved before listeners are removed and the presenter released, and the
        // listeners are detached first so a late callback cannot touch views of a destroyed
        // fragment.
        if(dataPresenter!=null){
        	dataPresenter.saveCacheData();
            dataPresenter.setListener(null);
            dataPresenter.setCountListener(null);
        	dataPresenter.release();
        }
        if(viewEntities!=null){
            viewEntities.clear();
        }
        if (adFetcher!=null) {
            adFetcher.clearListener();
        }
        if (scrollListener!=null) {
            scrollListener.reset();
        }

        adListener = null;
        // Reset so a fragment instance reused after this starts with a full reload.
        needRefreshList = true;
        if(adImage!=null){
            adImage.stop();
        }
        if(listView!=null){
            listView.release();
        }
    }

    @Override
    public void onAppear() {
        super.onAppear();
        Log.d(TAG, "onAppear");
        // Stays false when no player is set, so refresh checks then run.
        boolean isLandscape = false;
        if (playerController != null) {
            playerController.setListScrollMonitor(scrollListener);
            playerController.setModeSwitchListener(this);//重新设置播放器回调
            isLandscape = playerController.isInLandscapeOrDetailState();//是否正位于横屏或详情模式
        }
        Log.d(TAG, "onAppear mIsAllowRefresh: " + allowRefresh + " mHadLoadedCache: " + hadLoadedCache + " inLandscapeOrDetail: " + isLandscape);
        // Before the cache has loaded, onCacheDataLoaded runs checkAutoRefresh itself, so skipping
        // here avoids a double check; while the player is landscape or in detail the list is not
        // really visible. allowRefresh false, set after sharing, skips exactly one check and is
        // then restored.
        if(hadLoadedCache && !isLandscape){
        	if (allowRefresh) {
        		checkAutoRefresh();
        	} else {
        		allowRefresh = true;
        	}
        }
        initShareHelper();
        if (adImage!=null) {
            adImage.start();
        }
        checkShareGuide();
    }

    /**
     * Runs once per fragment; later appears find shareHelper set and do nothing.
     */
    private void initShareHelper() {
        FragmentActivity activity = getActivity();
        if(activity!=null&&shareHelper==null){
            shareHelper = new BurstSourceController(activity);
            shareHelper.fetchIfEmpty(activity);
        }
    }

    @Override
    public void onDisappear() {
        super.onDisappear();
        Log.d(TAG, "onDisAppear");
        lastLeaveTime = System.currentTimeMillis();
        if (adImage!=null) {
            adImage.stop();
        }
    }

    @Override
    public void onDoubleClickPage() {
        // Ignored when the fragment is not visible, so a tab action for another page does not
        // reload this list.
        if (isVisible()) {
            refreshListView();
        }
    }

	@Override
	public void onReselectPage() {
		if (isVisible()) {
        	refreshListView();
        }
	}

    @Override
    public void onCacheDataLoaded(IDataLoadPresenter presenter, List<BurstModel> data, LoadInfo loadInfo, Object otherInfo) {
        // Set even when the cache is empty, so onAppear can run its refresh check from then on.
        hadLoadedCache = true;
        Log.d(TAG, "onCacheDataLoaded()");
        if(data!=null && data.size()>0){
            Log.d(TAG,"oCacheDataLoaded="+data);
            showLoading(false, false);
            adapter.setData(data);
            adapter.notifyDataSetChanged();        	
        }
        // Runs after the cache is shown; with the default needRefreshList true this starts a full
        // network load over the cached rows.
        checkAutoRefresh();
    }

    @Override
    public void onAllDataLoaded(IDataLoadPresenter presenter, List<BurstModel> data, LoadInfo loadInfo, Object otherInfo) {
        Log.d(TAG, "onAllDataLoaded data: " + data + " loadInfo: " + loadInfo + " otherInfo: " + otherInfo);
        showLoading(false,false);
    	// Success sets needRefreshList false only when rows came back; an empty result or any
    	// error sets it true so the next appear reloads fully.
    	ptrLayout.startRefreshIfIdle();
        listView.finishLoading();
        setData(data,loadInfo.resultCode,loadInfo.canLoadMore);
		if (loadInfo.resultCode == 0) {
			if (data!=null && data.size() > 0) {
				needRefreshList = false;//100%刷新成功，不需要下次进入页面时再次刷新
			} else {
				needRefreshList = true;//空数据时置为真，下次展示RefreshPage时，刷新列表
			}
			if (!StringUtils.isEmpty(loadInfo.msg)) {
				showFooterMessage(loadInfo.msg);
			}
		} else {
			//非联网失败，设置footerView信息
			if (loadInfo.resultCode != 258 || NetworkUtils.isNetworkAvailable(getContext())) {
				showFooterMessage(getString(R.string.yf_load_fail_retry));
			}
			needRefreshList = true;//刷新失败，当下次进入页面时，刷新列表
		}
    }

    @Override
    public void onRefreshDataLoaded(IDataLoadPresenter presenter, List<BurstModel> data, LoadInfo loadInfo, Object otherInfo) {
        Log.d(TAG, "onDataRefreshed data: " + data + " loadInfo: " + loadInfo + " otherInfo: " + otherInfo);
        showLoading(false,false);
    	ptrLayout.startRefreshIfIdle();
        listView.finishLoading();
        setData(data,loadInfo.resultCode,loadInfo.canLoadMore);
		if (loadInfo.resultCode == 0) {
			if (!StringUtils.isEmpty(loadInfo.msg)) {
				showFooterMessage(loadInfo.msg);
			}
		} else {
			//非联网失败，设置footerView信息
			if (loadInfo.resultCode != 258 || NetworkUtils.isNetworkAvailable(getContext())) {
				showFooterMessage(getString(R.string.yf_load_fail_retry));
			}
		}
    }
    
    @Override
    public void onMoreDataLoaded(IDataLoadPresenter presenter, List<BurstModel> data, LoadInfo loadInfo, Object otherInfo) {
        Log.d(TAG, "onMoreDataLoaded data: " + data + " loadInfo: " + loadInfo + " otherInfo: " + otherInfo);
        showLoading(false, false);
    	ptrLayout.startRefreshIfIdle();
        // Footer choice in order: new items mean more may follow, so the loading footer stays;
        // success with none new shows the end footer; failure with a network shows a retry prompt;
        // failure offline leaves the footer unchanged.
        refreshLayout.finishLoadMoreDelayed(true);
        listView.finishLoading();
        if (loadInfo.newCount>0) {
        	refreshLayout.showLoadingFooter();
        } else if (loadInfo.resultCode == 0) {
			refreshLayout.showNoMoreFooter();
		} else if (NetworkUtils.isNetworkAvailable(getContext())){
			refreshLayout.setPromptTextRes(R.string.yf_load_fail_retry);
		}
        setData(data,loadInfo.resultCode,loadInfo.canLoadMore);
    }

    /**显示/隐藏中心区域加载进度条
     * @param show 是否显示
     * @param noAni 不显示动画特效
     * */
    private void showLoading(boolean show,boolean noAni) {
        if ((show == true && loadingView.getVisibility() == View.VISIBLE)
                || (show == false && loadingView.getVisibility() == View.GONE)) {
            return;
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        FragmentActivity activity = getActivity();
        if(activity!=null&&!noAni){
            if(!show){// Fade out the waiting layout
                Animation fadeout = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
                fadeout.setDuration(1000);
                Animation fadein = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
                fadein.setDuration(1200);
                loadingView.startAnimation(fadeout);
                listView.startAnimation(fadein);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**设置listView数据，包括是否显示footerView*/
    private void setData(List<BurstModel> data,int result,boolean canLoadMore) {
        Log.d(TAG, "setData data: " + data + " result: " + result + " canLoadMore: " + canLoadMore);
        if (data != null && data.size() > 0) {
            showListFooter(canLoadMore);
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        } else {
            refreshLayout.resetFooterState();
            showEmptyView(result);
        }
    }

    /**更新空视图*/
    private void showEmptyView(int errorCode){
        emptyImage.setOnClickListener(null);
        emptyButton.setVisibility(View.GONE);
        if(errorCode==0 ){
            emptyShown = false;
            boolean focus = isFocusSource();
            Log.d(TAG, "showEmptyView isFocus: " + focus);
			if (focus) {
				emptyInfoText.setText(getString(R.string.yf_empty_follow_list_self));
				emptyImage.setImageResource(R.drawable.yf_ic_empty_follow);
				emptyButton.setVisibility(View.VISIBLE);
			} else {
				emptyInfoText.setText(getString(R.string.yf_burst_empty));
				emptyImage.setImageResource(R.drawable.yf_ic_baoliao_empty);
				emptyImage.setOnClickListener(this);
			}
        }else{
        	emptyShown = true;
        	emptyInfoText.setText(getString(R.string.yf_topv_loading_fail));
        	emptyImage.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.attr.empty_restart));
        	emptyImage.setOnClickListener(this);
        }
    }

    private void showFooterMessage(CharSequence message) {
        refreshLayout.setPromptText(message.toString());
    }

    /**
     * Counts of zero or less show nothing, so a new-count reply with no new items leaves the page
     * quiet.
     */
    private void showNewCountHint(int count){
        if (count > 0) {
            String str = getString(R.string.yf_burst_new_count, count);
            showPrompt(str, getResources().getColor(R.color.yf_pager_prompt_bg_normal), this, NEW_COUNT_DISPLAY_MS);
        }
    }

    /**
     * Any pending hide is removed before a new prompt is shown, otherwise the old timer would hide
     * the new prompt early. The fresh hide task is kept in hidePromptTask so the next call can
     * cancel it.
     */
    private void showPrompt(CharSequence msg, int bgcolor,View.OnClickListener click, long hideDelay) {
        if (hidePromptTask != null) {
            promptView.removeCallbacks(hidePromptTask);
        }
        promptView.setText(msg);
        promptView.setBackgroundColor(bgcolor);
        promptView.setVisibility(View.VISIBLE);
        promptView.setOnClickListener(click);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.yf_tv_show_top);
        promptView.startAnimation(anim);
        hidePromptTask = new Runnable() {
            @Override
            public void run() {
                hideNewCountPrompt();
            }
        };
        promptView.postDelayed(hidePromptTask, hideDelay);
    }
    private void hideNewCountPrompt() {
        FragmentActivity activity =getActivity();
        if(activity!=null){
        	 Animation anim = AnimationUtils.loadAnimation(activity, R.anim.yf_tv_hide_top);
             promptView.startAnimation(anim);        	
        }
        // INVISIBLE rather than GONE keeps the prompt's space in the layout, and clearing the
        // listener stops taps on the hidden view.
        promptView.setVisibility(View.INVISIBLE);
        promptView.setOnClickListener(null);
        hidePromptTask = null;
    }
    
    private void gotoPublish() {
		// Opens publishing by an implicit action; the extra marks where the publish came from for
		// stats.
		Intent intent = new Intent("com.dravilix.topvideo.MEDIA_RECORDER");
    	intent.putExtra("publish_stat_src", "dscls");
    	startActivity(intent);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // One listener for the share guide button, empty view, new-count prompt, footer links
            // and load-more retry, routed by view id.
            case R.id.yf_btn_know:
                dismissShareGuide();
                break;
        	case R.id.empty_image:
				if (emptyShown) {
					refreshListView();
				} else {
					gotoPublish();
				}
        		break;
        		
        	case R.id.empty_button:
        		gotoUserList();
        		break;
        		
        	case R.id.yf_topv_category_page_prompt:
        		refreshListView();
        		hideNewCountPrompt();
        		break;
        		
        	case R.id.yf_tv_loading:
        		// In a BurstDataActivity this returns to the previous screen; on any other host,
        		// or when activity is still null, it opens the user list.
        		if (activity != null && activity instanceof BurstDataActivity) {
        			activity.onBackPressed();
            	} else {
            		gotoUserList();
            	}
        		break;
        		
        	case R.id.yf_load_more_retry_btn:
        		loadMoreData();
        		break;
        	default:
        		break;
        }
    }

	private void gotoUserList() {
		Intent intent = new Intent(getActivity(), UserListActivity.class);
		// The int extra selects which list UserListActivity shows; its meaning is defined by that
		// activity.
		intent.putExtra("extra_user_follow_page_type", 3);
		startActivity(intent);
	}
    /**显示/隐藏全部加载后的footerView
     * @param canLoadMore 是否可以上拉加载，若否，则显示footerView*/
    private void showListFooter(boolean canLoadMore) {
        Log.d(TAG, "showListFooterLoadView canLoadMore: " + canLoadMore + " mAddedFooterView: " + addedFooterView);
        if (canLoadMore) {
            refreshLayout.setLoadMoreEnable(true);
        } else if(activity!=null){
        	if (activity instanceof BurstDataActivity) {
        		refreshLayout.showSpannedFooter(Html.fromHtml(getString(R.string.yf_burst_empty_recommend_burst)),this);
        	} else {
        		refreshLayout.showSpannedFooter(Html.fromHtml(getString(R.string.yf_burst_empty_recommend)),this);
        	}
        }
    }
       
    /**
     * Only video items can be shared. The stat fires before the expiry check, so expired items are
     * counted too. destroyTime is in seconds and is scaled by 1000 to compare with milliseconds; 0
     * or less means no expiry.
     */
    private void shareItem(BurstModel model) {
    	if (model==null||!(model instanceof BurstVideoModel)) {
			Log.w(TAG,"onItemShareClick>>>item==null,return");
			return;
		}
        BurstVideoDetail item = ((BurstVideoModel)model).detail;
        if(uri==null){
            StatEventFactory.triggerInteractionEvent(getActivity(), item.md, "disclosed", null, "share");
        }else{
            StatEventFactory.triggerInteractionEvent(getActivity(), item.md, "disclosedlist", getUriType(), "share");
        }
        if(model == null){
            Log.w(TAG,"onItemShareClick>>>item==null,return");
            return;
        }
        if(item.destroyTime>0 && (item.destroyTime*1000)<=System.currentTimeMillis()){
            ToastUtil.createToast(getActivity(), R.string.yf_burst_destroyed_share, Toast.LENGTH_SHORT);
        } else {
            SharePrepareInfo sharePrepareInfo = ShareHelper.createBurstVideoShareInfo(getContext(), item);
            VideoMoreOptData optData = new VideoMoreOptData(item, getPageName(), getPageParam());
            ShareHelper.share(getActivity(), sharePrepareInfo, optData);
            // Stops the next onAppear from refreshing, so returning from the share screen keeps
            // the list where it was; onAppear restores the flag.
            allowRefresh = false;//阻止分享返回后的自动刷新
        }
    }
    
    
    /**
     * The stat fires even for items already praised. The first praise ever shows a one-time hint
     * popup, remembered in settings. Expired items and failed praises reset the box to unchecked;
     * success updates the local model, shows the count plus one and makes the box unclickable so
     * it cannot be praised twice.
     */
    private void praiseItem(BurstModel item,CheckBox praiseBox) {
        Log.d(TAG,"onItemPraiseClick");
		if (item==null||!(item instanceof BurstVideoModel)) {
			Log.w(TAG,"onItemShareClick>>>item==null,return");
			return;
		}
		BurstVideoDetail detail = ((BurstVideoModel)item).detail;
		if(uri==null){
			StatEventFactory.triggerInteractionEvent(getActivity(), detail.md, "disclosed", null, "recommend");
		}else{
			StatEventFactory.triggerInteractionEvent(getActivity(), detail.md, "disclosedlist", getUriType(), "recommend");
		}
        if (detail.praised == 1) {
            return;
        }
        if (!SettingHelper.isBurstRecommendTips(getActivity())) {
            int[] points = new int[2];
            praiseBox.getLocationInWindow(points);
            showPopupHint(praiseBox,points[0], points[1]);
            SettingHelper.setBurstRecommendTips(getActivity(), true);
        }
        if(detail.destroyTime>0 && (detail.destroyTime*1000) <=System.currentTimeMillis()){
            ToastUtil.createToast(getActivity(), R.string.yf_burst_destroyed_praise, Toast.LENGTH_SHORT);
            praiseBox.setChecked(false);
            return;
        }
		boolean isSuccess = UserPraiseController.praiseBurst(getActivity(), detail.md,detail.uid,detail.userId);
        Log.d(TAG,"onItemPraiseClick praise: " + isSuccess + " praiseCount: " + detail.praiseCount);
        if(isSuccess){
        	detail.praised = 1;
        	detail.praiseCount = detail.praiseCount+1;
        	praiseBox.setChecked(true);
            praiseBox.setClickable(false);
            praiseBox.setText(StringUtils.formatNumber(detail.praiseCount, "0.#"));
        }else{
            praiseBox.setChecked(false);
            ToastUtil.createToast(getActivity(), R.string.yf_praise_error, Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Expired items only show a toast. Otherwise the item is remembered in currentModel and the
     * player switches to page mode from coverView, with this fragment receiving the praise and
     * comment updates.
     */
    private void openDetailVideo(BurstModel item,View coverView) {
        Log.d(TAG,"gotoDetailVideo item: " + item + " view: " + coverView);
        if(item==null||!(item instanceof BurstVideoModel)){
        	Log.w(TAG,"onItemShareClick>>>item==null,return");
        	return;
        }
        BurstVideoDetail itemDetail = ((BurstVideoModel)item).detail;
        if(itemDetail.destroyTime >0 && itemDetail.destroyTime*1000 <= System.currentTimeMillis()){
        	ToastUtil.createToast(getActivity(), R.string.yf_burst_destroyed_comment, Toast.LENGTH_SHORT);
        }else{
            currentModel = item;
            VideoPlayBean playBean = BurstConverter.toVideoPlayBean(itemDetail);
            playBean.statInfo.openDetailWay = 1;
            playerController.prepareToPageModeWithListener(coverView, playBean, this);
        }
    }
    
    /**
     * Opens the author's page only when the detail has a userId; nick and avatar are copied so the
     * next page can draw its header before loading.
     */
    private void openAuthorHome(BurstModel item) {
		if(item==null||!(item instanceof BurstVideoModel)){
			Log.w(TAG,"onItemShareClick>>>item==null,return");
			return;
		}
       	BurstVideoDetail userInfo = ((BurstVideoModel)item).detail;
       	if(userInfo !=null && userInfo.userId!=null){
    		UserInfoData userModel = new UserInfoData();
    		userModel.userId = userInfo.userId;
    		userModel.nick = userInfo.nick;
    		userModel.avatar = userInfo.photo;
    		Intent userHomeIntent = new Intent(getActivity(), UserHomePageActivity.class);
    		userHomeIntent.putExtra("extra_user_info_data", userModel);
    		startActivity(userHomeIntent);
       	}
    }
    /**
     * 跳转到数据来源
     * */
    private void openSource(BurstModel data) {
        Log.d(TAG, "gotoSource data: " + data);
		if (data==null||!(data instanceof BurstVideoModel)) {
			Log.w(TAG,"onItemShareClick>>>item==null,return");
			return;
		}
       	BurstVideoDetail itemInfo = ((BurstVideoModel)data).detail;
       	if (itemInfo !=null) {
        	if (TextUtils.isEmpty(itemInfo.sourceType) && !TextUtils.isEmpty(itemInfo.sourceUrl)) {
        		Uri uri = Uri.parse(itemInfo.sourceUrl);
        		itemInfo.sourceType = uri.getQueryParameter("type");
        	}
        	if (!TextUtils.isEmpty(itemInfo.sourceType)) {
        		FragmentActivity activity = getActivity();
			    if (itemInfo.sourceType.equals("1") && activity!=null&&!LoginManager.getInstance(activity).isLoggedIn()) {
        	    	gotoLogin();
        	    	return;
        	    }
        	}
        	SchemeHandler.openUrl(getActivity(), itemInfo.sourceUrl);
		}
    }

    private void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The parent's adapter includes the ad header, so positions count it; the header row
		// yields no BurstModel and is skipped by the check below.
		Object obj = parent.getAdapter().getItem(position);
        Log.d(TAG, "onItemClick  obj: " + obj);
		if (obj!=null&&obj instanceof BurstModel) {
			BurstModel data = (BurstModel)obj;
			// Rows without a video view, such as recommendation rows, use the whole row as the
			// view the player opens from.
			View coverView = view.findViewById(R.id.yf_videoview);
			if(coverView==null){
				coverView = view;
			}
			openDetailVideo(data, coverView);
		}
	}
	/**处理burst内容布局中(包含视频详情布局)点击事件
	 * @param v 事件源
	 * @param position 数据索引
	 * @param data 列表数据项
	 * @param holder 数据项视图容器，若data为视频burst,则可获取视频播放所需的视图区域
	 * */
	@Override
	public void onListItemClick(View v, int position, BurstModel data,BaseListViewAdapter.ListViewHolder holder) {
        Log.d(TAG, "onItemContentClick pos: " + position + " view: " + v);
		switch (v.getId()) {

            case R.id.content_top_title_layout:
                openTopContent(data);
                break;
            case R.id.content_title:
            case R.id.content_image:
                openContent(data);
                break;
            case R.id.users_top_title_layout:
                openTopUsers(data);
                break;
            case R.id.user_layout_1:
                openRecommendUser(data,0);
                break;
            case R.id.user_layout_2:
                openRecommendUser(data,1);
                break;
            case R.id.user_layout_3:
                openRecommendUser(data,2);
                break;
            case R.id.user_layout_4:
                openRecommendUser(data,3);
                break;

            //视频区域
            case R.id.author_icon:
            case R.id.author_nickname:
                openAuthorHome(data);//打开作者个人主页
                break;
			case R.id.source:
				openSource(data);
				break;
			case R.id.video_title:
			case R.id.comment:
				BurstAdapter.VideoHolder vh = (BurstAdapter.VideoHolder) holder;
				openDetailVideo(data, vh.getVideoView());
                break;
			case R.id.praise:
				praiseItem(data,(CheckBox)v);
                break;
			case R.id.yf_tv_btn_share:
				shareItem(data);
                break;
            default:
                break;
		}

	}

    @Override
    public void onTopicClick(BurstModel data) {
        openTopicGroup(data);
    }

    /**
     * A main_url with host "gototab" switches tabs in the host activity with the URL's tab
     * parameter; any other URL is opened through SchemeHandler. The click stat is sent in both
     * cases.
     */
    private void openTopContent(BurstModel data) {
        if (data != null && data instanceof BurstRecommendContentModel) {
            BurstRecommendContentDetail itemInfo  =  ((BurstRecommendContentModel) data).detail;
            if (itemInfo != null && !StringUtils.isEmpty(itemInfo.main_url)) {
                Uri uri = Uri.parse(itemInfo.main_url);
                String host = uri.getHost();
                Log.d(TAG, "onItemSourceClick host: " + host);
                if("gototab".equals(host) ){
                    String tab = uri.getQueryParameter("tab");
                    Log.d(TAG, "onItemSourceClick tab: " + tab);
                    selectTab(tab);
                } else {
                    SchemeHandler.openUrl(getActivity(), itemInfo.main_url);
                }
                StatEventFactory.triggerBurstShowEvent(getContext(),StatEventFactory.MODULE_CONTENT, StatEventFactory.OPERATE_CLICK_TOP, itemInfo.main_url);
            }
        }
    }

    private void openContent(BurstModel data) {
        if (data != null && data instanceof BurstRecommendContentModel) {
            BurstRecommendContentDetail itemInfo  =  ((BurstRecommendContentModel) data).detail;
            if (itemInfo != null && !StringUtils.isEmpty(itemInfo.url)) {
                SchemeHandler.openUrl(getActivity(), itemInfo.url);
                StatEventFactory.triggerBurstShowEvent(getContext(),StatEventFactory.MODULE_CONTENT, StatEventFactory.OPERATE_CLICK_CONTENT, itemInfo.url);
            }
        }
    }

    private void openTopUsers(BurstModel data) {
        if (data != null && data instanceof BurstRecommendUsersModel) {
            BurstRecommendUsersDetail itemInfo  =  ((BurstRecommendUsersModel) data).detail;
            if (itemInfo != null && !StringUtils.isEmpty(itemInfo.main_url)) {
                SchemeHandler.openUrl(getActivity(), itemInfo.main_url);
                StatEventFactory.triggerBurstShowEvent(getContext(), StatEventFactory.MODULE_USER, StatEventFactory.OPERATE_CLICK_TOP, itemInfo.main_url);
            }
        }
    }
    /**
     * Does nothing when no TabChangeListener was set, for example on a host that has no tabs.
     */
    private void selectTab(String tab) {
        if (activityCallback != null) {
            activityCallback.onTabSelected(tab);
        }
    }
    /**
     * idx comes from the clicked user layout; the size check skips slots with no matching user,
     * e.g. idx 3 when only three users came back.
     */
    private void openRecommendUser(BurstModel data,int idx) {
        if (data != null && data instanceof BurstRecommendUsersModel) {
            BurstRecommendUsersDetail itemInfo  =  ((BurstRecommendUsersModel) data).detail;
            if (itemInfo != null && itemInfo.list != null && itemInfo.list.size()>idx) {
                BurstRecommendUser item = itemInfo.list.get(idx);
                if (item != null) {
                    SchemeHandler.openUrl(getActivity(), item.url);
                    StatEventFactory.triggerBurstShowEvent(getContext(), StatEventFactory.MODULE_USER, StatEventFactory.OPERATE_CLICK_TOP,item.user_id);
                }
            }
        }
    }

    /**
     * Opens the topic screen through an implicit action carrying the topic id and title of the
     * video item.
     */
    private void openTopicGroup(BurstModel data) {
        if (data != null && data instanceof BurstVideoModel) {
            BurstVideoDetail itemInfo  =  ((BurstVideoModel) data).detail;
            Intent intent = new Intent("com.dravilix.topvideo.TOPIC_GROUP");
            intent.putExtra("topic_id", itemInfo.topicId);
			intent.putExtra("topic_title", itemInfo.topicTitle);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onNewCount(int newCount) {
        Log.d(TAG, "onBurstNewCountLoaded count: " + newCount);
        showNewCountHint(newCount);
    }

    /**由播放器回调，更新当前播放项的点赞信息*/
    @Override
	public void onPraiseCountChanged(int number) {
    	// The player reports the new total, which replaces praiseCount, and praised is set to 1;
    	// the row is then redrawn by its index in the adapter.
    	if (currentModel!=null&&currentModel instanceof BurstVideoModel) {
    		BurstVideoDetail detail = ((BurstVideoModel) currentModel).detail;
			detail.praised = 1;
			detail.praiseCount = number;
			int index = adapter.indexOf(currentModel);
			adapter.refreshItem(index);
		}
	}

	@Override
	public void onCommentCountChanged(int number) {
    	if (currentModel!=null&&currentModel instanceof BurstVideoModel) {
    		((BurstVideoModel) currentModel).detail.commentCount = number;
			int index = adapter.indexOf(currentModel);
			adapter.refreshItem(index);
		}
	}
	
	 /**
	  * 显示点击点赞以后的弹出窗口
	  * */
	private void showPopupHint(CheckBox praiseBox,int xOffset, int yOffset){
		Log.d(TAG, "showViewHintPopupWindow" + this.hashCode());
		int popupX = DisplayUtils.getScreenWidth(getActivity())/7;
		popupX -= DisplayUtils.dipToPx(getActivity(), 18.0f);
		if (popupX < 0 || yOffset < 0) {
			return;
		}
		if (this.popupYOffset == yOffset && popupXOffset == popupX) {
			Log.d(TAG, "position is same! return");
			return;
		}
		dismissPopupHint();

		popupXOffset = popupX;
		this.popupYOffset = yOffset;
		Log.d(TAG, "showViewHintPopupWindow xOffset=" + popupX
				+ "  yOffset=" + yOffset);

		View contentView = View.inflate(getActivity(), R.layout.yf_layout_recommend_popup,null);
		((TextView) contentView.findViewById(R.id.yf_recommend_popup_txt)).setText(R.string.yf_burst_recommend_popup_tips);
		View mTipsHintRect = contentView.findViewById(R.id.yf_recommend_popup_rect);
		// The hint box is placed by margins inside a full-window popup: its bottom margin is the
		// screen height minus the box's y in the window, so the box ends just above the praise
		// box.
		mTipsHintRect.measure(0, 0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTipsHintRect.getLayoutParams();
		params.bottomMargin = DisplayUtils.getScreenHeight(getActivity()) - yOffset;
		params.leftMargin = popupX;
		mTipsHintRect.setLayoutParams(params);

		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismissPopupHint();
			}
		});
		// With a focusable popup, back key presses reach this listener; it cancels the timer and
		// closes the popup, and returns true only when it did so.
		mTipsHintRect.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				Log.d(TAG, "onKey keyCode=" + keyCode);
				boolean result = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (popupWindow != null && popupWindow.isShowing()) {
						mHandler.removeCallbacks(hidePopupTask);
						popupWindow.dismiss();
						popupWindow = null;
						result = true;
					}
					break;
				}
				return result;
			}
		});
		
		
		
		
		// A full-window, focusable popup, so any tap on its content dismisses it through the
		// listener above and the back key reaches the hint view.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 设置弹出窗体可获取焦点
		popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);

		popupWindow.showAtLocation(praiseBox, Gravity.NO_GRAVITY, 0, 0);
		Log.d(TAG, "showViewHintPopupWindow end");

		// 3秒后移除自己
		mHandler.postDelayed(hidePopupTask, POPUP_DISMISS_DELAY_MS);
	}
	
	/**
	 * popupWindow is set to null even when it was not showing, so the next showPopupHint always
	 * builds a new window.
	 */
	private void dismissPopupHint() {
		Log.d(TAG, "dismissViewHint start");
		if (popupWindow != null && popupWindow.isShowing()) {
			Log.d(TAG, "dismissViewHint dismiss");
			mHandler.removeCallbacks(hidePopupTask);
			popupWindow.dismiss();
		}
		popupWindow = null;
		Log.d(TAG, "dismissViewHint end");
	}
}
