/*
 * A reusable list page that shows one video category at a time and is rebound to a category by
 * setFakePage, which supplies that category's data loader, cached list, refresh time,
 * force-refresh flag and ad. Data reaches the list through IDataLoadListener callbacks (cache,
 * refresh, all-data and load-more), each of which funnels into setData and then updates the
 * pull-to-refresh layout, footer, empty view and a short top prompt. Page lifecycle calls
 * (onLoadPage, onIntoPage, onLeavePage, onRemovePage) decide when cache is read, when an automatic
 * refresh runs and when scroll-to-play and player callbacks are attached. Item clicks are routed
 * by view id to praise, share, detail, source and menu actions.
 */
package com.dravilix.topvideo.ui.video.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.LoadMoreListView;
import com.dravilix.base.widget.list.adapter.BaseViewHolder;
import com.dravilix.base.widget.list.adapter.OnItemChildClickListener;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.data.IDataLoadListener;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerCallbacks;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.component.ScrollPlayController;
import com.dravilix.topvideo.core.social.ShareBean;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.user.UserPraiseHelper;
import com.dravilix.topvideo.core.video.CategoryAdPresenter;
import com.dravilix.topvideo.core.video.CategoryDataLoader;
import com.dravilix.topvideo.core.video.model.CategoryAd;
import com.dravilix.topvideo.core.video.model.CategoryAdInfo;
import com.dravilix.topvideo.ui.more.data.VideoMoreData;
import com.dravilix.topvideo.ui.more.dialog.MoreDialog;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.video.VideoBeanConverter;
import com.dravilix.topvideo.ui.video.adapter.VideoListAdapter;
import com.dravilix.topvideo.ui.video.model.TopVideoModel;
import com.dravilix.topvideo.ui.video.widget.TopVideoViewWrapper;
import com.dravilix.topvideo.ui.widget.HomePtrUIHandler;
import com.dravilix.topvideo.utils.LinkUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 分类页面
 */
public class CategoryReusePage extends BasePage implements OnItemChildClickListener<TopVideoModel>, IDataLoadListener<TopVideoModel>
        , VideoPlayerCallbacks.PlayerStateListener {
    /**
     * Log tag used by every log call in this page.
     */
    public static final String TAG2 = "BaseCategoryPage";
    /**
     * Time a prompt stays shown before the posted hide task runs, in milliseconds.
     */
    private static final long PROMPT_HIDE_DELAY_MS = 1500;
    private static final long AUTO_REFRESH_INTERVAL_MS = 300000; // 5分钟
    private static final long MAX_REFRESH_INTERVAL_MS = 43200000;// 12小时 ,12*60*60*1000
    private VideoPlayerPresenter videoPlayerPresenter;
    private LoadMoreListView listView;
    private VideoListAdapter listAdapter;
    private View emptyView;
    private TextView emptyInfoText;
    private ImageView emptyImageView;
    private PtrClassicFrameLayout ptrLayout;
    private HomePtrUIHandler ptrHeaderHandler;
    private ScrollPlayController scrollPlayController;
    private Fragment parentFragment;
    private View loadingView;
    // 滑动到最后一个item需要显示loading View
    private View footerView;
    // 滑动到最后一个item获取数据失败，需要显示footer
    private View footerRetryView;

    private TextView promptView;

    /**
     * Loader of the category currently bound; replaced on every setFakePage, and this page
     * registers itself as its listener.
     */
    private CategoryDataLoader categoryDataLoader;
    private Runnable hidePromptTask = null;
    /**
     * Per-category state holder supplied by setFakePage; it outlives this view's binding and keeps
     * the cache data, last refresh time, force flag, cache-loaded flag and ad.
     */
    private CategoryFakePage categoryPage;
    /**
     * Only written by setFakePage (true) and onRemovePage (false); read through isBusy.
     */
    private boolean busy = false;
    /**
     * Set when a new category is bound so the next onLoadPage that shows cached data jumps to the
     * first row once, instead of keeping the previous category's scroll position.
     */
    private boolean scrollToTopPending = false;
    private boolean autoRefreshPending = true;
    /**
     * Views of the ad header that setupView adds as the list's first header row.
     */
    private View adHolderView;
    private ImageView adImageView;
    private Button adCloseButton;
    private CategoryAdPresenter categoryAdPresenter;
    /**
     * Ad info last drawn, so updateCategoryAd skips reloading the image when the same info comes
     * again; null means nothing is shown.
     */
    private CategoryAdInfo lastCategoryInfo = null;
    /**
     * Item last opened in the detail screen; detailListener writes praise and comment changes back
     * into this model.
     */
    private TopVideoModel currentVideo = null;

    public CategoryReusePage(Context context) {
        this(context, null);
    }

    public CategoryReusePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryReusePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /**
     * The stored time is what checkAutoRefresh subtracts from the current time to decide whether a
     * refresh is due.
     */
    private void saveRefreshTime() {
        // 记录最后一次加载成功时间
        categoryPage.setLastRefreshTime(System.currentTimeMillis());
    }

    /**
     * Shown when a load fails and the list has nothing to display; the list shows emptyView only
     * while the adapter is empty.
     */
    private void showLoadFailed() {
        ptrLayout.d();
        String failedStr = context.getString(R.string.yf_topv_loading_fail);
        emptyInfoText.setText(failedStr);
        emptyImageView.setImageResource(R.drawable.yf_ic_dropdown);
        listView.setEmptyView(emptyView);

    }

    /**
     * Same layout as showLoadFailed, but with the no-data text, used when a request succeeded with
     * zero items.
     */
    private void showEmptyState() {
        ptrLayout.d();
        String failedStr = context.getString(R.string.yf_topv_loading_null);
        emptyInfoText.setText(failedStr);
        emptyImageView.setImageResource(R.drawable.yf_ic_dropdown);
        listView.setEmptyView(emptyView);

    }

    /**
     * 隐藏提示框
     */
    private void hidePrompt() {
        // The view is set INVISIBLE right after starting the hide animation; clearing
        // hidePromptTask tells showPrompt there is no pending hide to cancel.
        Animation animHide = AnimationUtils.loadAnimation(context,
                R.anim.yf_tv_hide_top);
        promptView.startAnimation(animHide);
        promptView.setVisibility(View.INVISIBLE);
        hidePromptTask = null;
    }

    /**
     * 网络问题的处理
     * 没有网络时提示无网络，列表为空时展示加载失败页面；有网络时提示更新失败
     *
     * @return 是否已作为网络问题处理
     **/
    private boolean handleNetworkError() {
        // Starts as true and becomes false only in the online branch, so a false result means the
        // failure was not caused by missing network.
        boolean hadHandled = true;
        // When offline, showPrompt shows a toast instead of the prompt because it checks the
        // network again itself.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showPrompt(context.getString(R.string.yf_topv_no_net),
                    context.getResources().getColor(
                            R.color.yf_pager_prompt_bg_error));
            // Offline with an empty list: switch to the failed empty view and drop the loading
            // view so the user is not left on a spinner.
            if (listAdapter.getCount() < 1) {
                // 此时展示加载失败页面
                showLoadFailed();
                setLoadingVisible(false, false);
            }
        } else {
            showPrompt(context.getString(R.string.yf_topv_update_fail),
                    context.getResources().getColor(
                            R.color.yf_pager_prompt_bg_error));
            // 不是网络问题，其他问题还需要自己处理
            hadHandled = false;
        }
        return hadHandled;
    }

    /**
     * Builds the footer lazily and only once per binding; setFakePage and setData null the field
     * when they remove the footer, so the next call inflates and registers a new one.
     */
    private void ensureFooterView() {
        if (footerView == null) {
            footerView = LayoutInflater.from(context).inflate(R.layout.yf_view_footer_loading, null);
            listView.addFooterView(footerView);
            footerRetryView = footerView.findViewById(R.id.yf_load_more_retry_btn);
            // Retry hides itself first so a second tap cannot start another load before the result
            // arrives; handleMoreDataLoaded shows it again on failure or zero results.
            footerRetryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerRetryView != null) {
                        footerRetryView.setVisibility(View.GONE);
                    }
                    loadMoreData();
                }
            });
            // The load-more listener is attached together with the footer, so scrolling to the end
            // does nothing until the list has had data once.
            listView.setOnLoadMoreListener(loadMoreListener);
        }
    }

    // 滑动到listView的最后一个item得到新的数据
    private void handleMoreDataLoaded(int errorType, int resultCount, List<TopVideoModel> list) {
        Log.d(TAG2, "handleMoreDataLoaded finishRefresh");
        if (errorType == 0) {
            if (resultCount > 0) {
                setData(list);
            } else {
                ptrLayout.d();
                showPrompt(context.getString(R.string.yf_topv_pull_up_more_no_data),
                        context.getResources().getColor(
                                R.color.yf_pager_prompt_bg_error));
                if (footerRetryView != null) {
                    footerRetryView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ptrLayout.d();
            // Chooses the prompt text: the no-network string when offline, otherwise the generic
            // load-more failure string.
            boolean isNoNet = !NetworkUtils.isNetworkAvailable(context);
            showPrompt(context.getString(isNoNet ? R.string.yf_topv_no_net : R.string.yf_topv_pull_up_more_fail),
                    context.getResources().getColor(
                            R.color.yf_pager_prompt_bg_error));
            if (footerRetryView != null) {
                footerRetryView.setVisibility(View.VISIBLE);
            }
        }
        stopRefreshIfVisible();
    }

    // 全部数据加载完成
    private void handleAllDataLoaded(int errorType, List<TopVideoModel> list) {
        Log.d(TAG2, "handleAllDataLoaded finishRefresh");
        setLoadingVisible(false, false);
        if (errorType == 0) {
            if (list != null && list.size() > 0) {
                // 成功刷新,记录最后一次加载成功时间
                saveRefreshTime();
                setData(list);
                categoryPage.setForceRefresh(false);
            } else {
                // 展示空数据View
                if (listAdapter.getCount() < 1) {
                    // 第一次就是空数据，展示空View
                    showEmptyState();
                } else {
                    ptrLayout.d();
                }
                categoryPage.setForceRefresh(true);
            }

        } else {
            // Rows already on screen are kept on failure; the failed empty view is only used when
            // there is nothing to show.
            if (listAdapter.getCount() < 1) {
                showLoadFailed();
            } else {
                ptrLayout.d();
            }
            handleNetworkError();
            categoryPage.setForceRefresh(true);
        }
        stopRefreshIfVisible();
    }

    @Override
    public void onRefreshDataLoaded(IDataLoadPresenter dataLoadPresenter, List<TopVideoModel> list, int resultCount, int errorType, boolean from_cache, String s) {
        handleRefreshDataLoaded(list, resultCount, errorType);
    }

    @Override
    public void onCacheDataLoaded(IDataLoadPresenter presenter, List<TopVideoModel> list, int resultCount, boolean hasMore) {
        handleCacheDataLoaded(list);
    }

    @Override
    public void onAllDataLoaded(IDataLoadPresenter presenter, List<TopVideoModel> list, int errorType, boolean hasMore, String from_discover) {
        handleAllDataLoaded(errorType, list);
    }

    @Override
    public void onMoreDataLoaded(IDataLoadPresenter presenter, List<TopVideoModel> list, int resultCount, int errorType, boolean hasMore, String from_discover) {
        handleMoreDataLoaded(errorType, resultCount, list);
    }

    /**
     * Opens the item's reference URL by an implicit intent with the custom BROWSER action, passing
     * the URL under the topv_url extra.
     */
    private void onItemSourceClick(TopVideoModel item) {
        Log.d(TAG2, "onItemSourceClick item: " + item);
        Intent intent = new Intent("com.dravilix.topv.BROWSER");
        intent.putExtra("topv_url", item.refUrl);
        context.startActivity(intent);
    }

    /**
     * Praise happens only for a non-null item not praised yet. On success the model, the checkbox
     * and the loader's stored copy are updated together and the box is made unclickable; on
     * failure the box is unchecked and an error toast is shown.
     */
    private void onItemPraiseClick(TopVideoModel item, CheckBox check) {
        Log.d(TAG2, "onItemPraiseClick");
        if (item != null && !item.praised) {
            boolean praise = UserPraiseHelper.praise(context, item.md);
            Log.d(TAG2, "onItemPraiseClick praise: " + praise + " praiseCount: " + item.praiseCount);
            if (praise) {
                item.praised = praise;
                item.praiseCount += 1;
                check.setChecked(true);
                check.setClickable(false);
                // Example: a praiseCount of 41 becomes 42 and is shown as "42" by the "0.#"
                // pattern.
                check.setText(StringUtils.formatNumber((double) item.praiseCount, "0.#"));
                categoryDataLoader.updatePraise(item.md, item.praiseCount, true);
            } else {
                check.setChecked(false);
                Toast.makeText(context, R.string.yf_praise_error, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Remembers the item so detailListener can write count changes back, then opens the detail
     * view from the row's video wrapper.
     */
    private void gotoDetailVideo(TopVideoModel item, TopVideoViewWrapper wrapper) {
        Log.d(TAG2, "gotoDetailVideo item: " + item + " wrapper: " + wrapper);
        currentVideo = item;
        videoPlayerPresenter.gotoDetail(wrapper, VideoBeanConverter.toPlayBean(item), detailListener);
    }

    // 列表上拉到底部，触发加载更多数据
    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        // Runs when the list is scrolled to its end; it hides the retry button before starting the
        // next page load.
        @Override
        public void onLoadMore() {
            Log.d(TAG2, "onLoadMore");
            footerRetryView.setVisibility(View.GONE);
            requestRefresh();
            loadMoreData();
        }

    };

    /**
     * 添加从缓存中读取的数据
     *
     * @param list 缓存数据
     */
    private void handleCacheDataLoaded(List<TopVideoModel> list) {
        categoryPage.setHadLoadedCache(true);
        if (list != null && list.size() > 0) {
            setData(list);
            setLoadingVisible(false, false);
        }

        if (isPageVisible()) {
            refreshData();
        }
    }

    // 自刷新的数据获取
    private void handleRefreshDataLoaded(List<TopVideoModel> list, int refreshCount, int errorType) {
        Log.d(TAG2, "handleRefreshDataLoaded finishRefresh");
        setLoadingVisible(false, false);
        if (errorType == 0) {
            if (refreshCount > 0) {
                // The new-item count is formatted into the updated string and also stored on the
                // adapter and the fake page.
                showPrompt(context.getString(R.string.yf_topv_updated, refreshCount),
                        context.getResources().getColor(
                                R.color.yf_pager_prompt_bg_normal));
                Log.d(TAG2, "handleRefreshDataLoaded refreshCount=" + refreshCount);
                // The count is stored on both so it survives rebinding: setFakePage copies it from
                // the fake page back into the adapter.
                listAdapter.setRefreshCount(refreshCount);
                getBaseFakePage().setRefreshCount(refreshCount);
                setData(list);
            } else {
                if (listAdapter.getCount() > 0) {
                    // 不需要展示错误页面
                    ptrLayout.d();
                    showPrompt(context.getString(R.string.yf_topv_no_more_data),
                            context.getResources().getColor(
                                    R.color.yf_pager_prompt_bg_error));
                    Log.d(TAG2, "handleRefreshDataLoaded 界面有数据且请求成功了，但是没改变");
                } else {
                    // 展示空数据View
                    showEmptyState();
                }
            }
            saveRefreshTime();
        } else {
            // With rows on screen only a prompt is shown; with an empty list the failed empty view
            // is used instead.
            if (listAdapter.getCount() > 0) {
                ptrLayout.d();
                handleNetworkError();
            } else {
                // 第一次就是空数据，展示空View
                showLoadFailed();
            }
        }
        stopRefreshIfVisible();
    }

    @Override
    public void setFakePage(BaseFakePage fakePage) {
        Log.d(TAG2, "setFakePage");
        super.setFakePage(fakePage);
        // Marks the page busy until onRemovePage clears the flag.
        setBusy(true);
        // The previous category's footer is dropped so the new category starts without load-more
        // until its data arrives and ensureFooterView runs.
        if (footerView != null) {
            listView.removeFooterView(footerView);
            footerView = null;
        }
        CategoryFakePage page = (CategoryFakePage) fakePage;
        ptrHeaderHandler.setFakePage(page);
        categoryPage = page;
        categoryDataLoader = page.getDataLoader();
        categoryDataLoader.setDataLoadListener(this);

        if (listAdapter != null) {
            listAdapter.setRefreshCount(fakePage.getRefreshCount());
        }
        scrollPlayController = page.getScrollPlayController();
        // The scroll listener comes from the category, so each category has its own scroll-to-play
        // controller.
        listView.setOnScrollListener(scrollPlayController);
        scrollToTopPending = true;
        Log.d(TAG2, "setFakePage listView scrollY=" + listView.getScrollY()
                + getBaseFakePage().getCategory());
    }

    /**
     * Shows text on the top prompt bar for PROMPT_HIDE_DELAY_MS. When the network is down it shows
     * a network-error toast instead and leaves the prompt untouched.
     */
    public void showPrompt(CharSequence text, int bgColor) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.yf_network_error_prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        // 清除之前的任务
        if (hidePromptTask != null) {
            promptView.removeCallbacks(hidePromptTask);
        }
        // 设置新的状态及显示
        promptView.setText(text);
        promptView.setBackgroundColor(bgColor);
        promptView.setVisibility(View.VISIBLE);
        Animation animShow = AnimationUtils.loadAnimation(context,
                R.anim.yf_tv_show_top);
        promptView.startAnimation(animShow);
        // 设定定时隐藏任务
        hidePromptTask = new Runnable() {

            @Override
            public void run() {
                hidePrompt();
            }
        };
        promptView.postDelayed(hidePromptTask, PROMPT_HIDE_DELAY_MS);
    }

    /**
     * Called from the constructor; builds the whole view tree once, and later rebinding only swaps
     * data sources. The adapter gets whatever player presenter is set at this time, and
     * setVideoPlayerPresenter passes later ones on.
     */
    public void setupView(Context context) {
        categoryAdPresenter = new CategoryAdPresenter(getContext());
        View child = LayoutInflater.from(this.context).inflate(R.layout.yf_topv_category_page, null);
        ptrLayout = (PtrClassicFrameLayout) child.findViewById(R.id.yf_category_ptr_layout);
        //自定义刷新头部
        ptrHeaderHandler = new HomePtrUIHandler(getContext());
        ptrLayout.setHeaderView(ptrHeaderHandler);
        ptrLayout.a(ptrHeaderHandler);
        ptrLayout.setPullToRefresh(false);
        // Pull-to-refresh start runs refreshData, which chooses a forced or normal refresh from
        // the category's force flag.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                Log.d(TAG2, "onRefreshBegin");
                refreshData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                if (listAdapter == null) {
                    return false;
                } else {
                    return listAdapter.getCount() < 1 || (listView.getChildCount() > 0
                            && (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0));
                }
            }
        });
        listView = (LoadMoreListView) child.findViewById(R.id.yf_category_list_view);
        emptyView = child.findViewById(R.id.yf_category_empty_view);
        emptyInfoText = (TextView) emptyView.findViewById(R.id.empty_info);
        emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_image);
        loadingView = child.findViewById(R.id.yf_category_page_loading);
        // The empty view shows only while the adapter has no items; showLoadFailed and
        // showEmptyState change its text and image.
        listView.setEmptyView(emptyView);

        View adHeaderView = View.inflate(getContext(), R.layout.yf_category_ad_header, null);
        // The header is added before setAdapter, and it counts as list position 0, which
        // checkCanDoRefresh relies on.
        listView.addHeaderView(adHeaderView);
        adHolderView = adHeaderView.findViewById(R.id.yf_category_ad_holder);
        adCloseButton = (Button) adHeaderView.findViewById(R.id.yf_category_ad_close_btn);
        adImageView = (ImageView) adHeaderView.findViewById(R.id.yf_category_ad_img);

        listAdapter = new VideoListAdapter(this.context);
        listAdapter.setVideoPlayerPresenter(videoPlayerPresenter);
        // Item child clicks come back to onItemChildClick, which routes them by view id.
        listAdapter.setOnItemChildClickListener((OnItemChildClickListener) this);
        listAdapter.setListView(listView);
        listView.setAdapter(listAdapter);
        promptView = (TextView) child.findViewById(R.id.yf_topv_category_page_prompt);
        setContentView(child);
    }

    /**
     * Does nothing when the loading view already has the requested state. The fade runs only when
     * hiding with withAnim false: example, (false, false) while loading is visible sets it GONE,
     * fades it out over 300 ms, fades the list in over 800 ms and makes the list visible.
     */
    private void setLoadingVisible(boolean visible, boolean withAnim) {
        if (!visible && loadingView.getVisibility() == View.GONE) {
            return;
        }

        if (visible && loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (withAnim || visible) {
            return;
        }
        // 带过渡的动画
        Animation animOut = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
        animOut.setDuration(300);
        Animation animIn = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        animIn.setDuration(800);
        loadingView.startAnimation(animOut);
        listView.startAnimation(animIn);
        listView.setVisibility(View.VISIBLE);
    }

    private void showMoreMenu(TopVideoModel item) {
        new MoreDialog(getContext(), new VideoMoreData(item)).show();
    }

    /**
     * Receives count changes from the detail screen and writes them into currentVideo, then
     * redraws only that item's row, found by its position in the adapter.
     */
    private VideoDetailFragment.OnDetailDataChangeListener detailListener = new VideoDetailFragment.OnDetailDataChangeListener() {

        @Override
        public void onPraiseCountChanged(int count) {
            if (currentVideo != null) {
                // A praise count change coming from detail marks the item as praised as well.
                currentVideo.praised = true;
                currentVideo.praiseCount = count;
                int pos = listAdapter.getItemPosition(currentVideo);
                listAdapter.refreshItem(pos);
            }
        }

        @Override
        public void onCommentCountChanged(int count) {
            if (currentVideo != null) {
                currentVideo.commentCount = count;
                int pos = listAdapter.getItemPosition(currentVideo);
                listAdapter.refreshItem(pos);
            }
        }

    };

    /**
     * Null items are logged and ignored. The share bean is built from the item's name, md, tid,
     * picture URL and local path.
     */
    private void onItemShareClick(TopVideoModel item) {
        Log.d(TAG2, "onItemShareClick>>>");
        if (item == null) {
            Log.w(TAG2, "onItemShareClick>>>item==null,return");
            return;
        }
        ShareBean bean = ShareHelper.createShareBean(context, item.name, item.md, item.getTid(), item.picUrl, item.localPath);
        ShareHelper.share(context, bean);
        this.autoRefreshPending = false;
    }

    /**
     * Routes each clickable child of a row by its view id; ids not listed are ignored.
     */
    @Override
    public void onItemChildClick(View view, TopVideoModel data, BaseViewHolder holder) {
        int id = view.getId();
        switch (id) {
            case R.id.video_info: // 视频来源
                onItemSourceClick(data);
                break;
            case R.id.praise:
                onItemPraiseClick(data, (CheckBox) view);
                break;
            case R.id.comment: // 评论
                // The holder is cast to VideoItemHolder to get the row's video wrapper, so this id
                // must only come from rows built with that holder.
                gotoDetailVideo(data, ((VideoListAdapter.VideoItemHolder) holder).getVideoViewWrapper());
                break;
            case R.id.share:    // 分享
                onItemShareClick(data);
                break;
            case R.id.more: // 更多
                showMoreMenu(data);
                break;
            case R.id.yf_topv_item_just_saw_layout:
                // The just-saw row starts the same top refresh as a manual refresh.
                startRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * 设置加载数据
     *
     * @param list
     */
    private void setData(List<TopVideoModel> list) {
        Log.d(TAG2, "setData");
        // The refresh layout and the load-more state are closed first, whichever branch follows.
        ptrLayout.d();
        listView.onLoadMoreComplete();
        if (list != null && list.size() > 0) {//有数据
            ensureFooterView();
            // The retry button is hidden once new rows have arrived.
            if (footerRetryView.getVisibility() == View.VISIBLE) {
                footerRetryView.setVisibility(View.GONE);
            }
            categoryPage.setCacheData(list);
            listAdapter.setData(list);
            listAdapter.notifyDataSetChanged();
        } else {
            if (footerView != null) {
                listView.removeFooterView(footerView);
                footerView = null;
            }
            emptyInfoText.setText(R.string.yf_topv_loading_fail);
            emptyImageView.setImageResource(R.drawable.yf_ic_dropdown);
        }
        // When the page is visible the player is told to shrink or stop, since the rows under it
        // may have changed.
        if (isPageVisible()) {
            Log.d(TAG2, "setData isCurrentPage mVideoPlayerPresenter toSmallScreenOrStopPlay");
            if (videoPlayerPresenter != null) {
                videoPlayerPresenter.toSmallScreenOrStopPlay();
            }
        }
    }

    /**
     * Hides the ad when there is none, it was closed, or it is outside its post time. Otherwise
     * the image and click handlers are set up only when the ad info differs from lastCategoryInfo
     * by equals, so repeated calls with the same ad do not reload the image.
     */
    private void updateCategoryAd() {
        final CategoryAd categoryAd = categoryPage.getCategoryAd();
        if (categoryAd == null || categoryAd.isClosed() || !categoryAd.isInPostTime()) {
            Log.d(TAG2, "invalidateCategoryAd category can't display!");
            lastCategoryInfo = null;
            adHolderView.setVisibility(View.GONE);
        } else {
            if (lastCategoryInfo != null && lastCategoryInfo.equals(categoryAd.getInfo())) {
                Log.d(TAG2, "category info is same!");
            } else {
                lastCategoryInfo = categoryAd.getInfo();
                adHolderView.setVisibility(View.VISIBLE);
                if (categoryAd.getInfo() != null) {
                    String imgUrl = categoryAd.getInfo().getImg();
                    Log.d(TAG2, "replaceCategoryAd  img=" + imgUrl);
                    ImageLoader.getInstance().displayImage(imgUrl, adImageView);
                    //设置点击事件
                    adImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CategoryAd ad = categoryPage.getCategoryAd();
                            if (ad != null && ad.getInfo() != null) {
                                LinkUtils.openLink(getContext(), ad.getInfo().getLink());
                            }
                        }
                    });
                    // Closing hides the header, marks the ad closed so updateCategoryAd hides it
                    // from now on, and reports the close through the presenter using the cid of
                    // the ad captured when the listener was set.
                    adCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adHolderView.setVisibility(View.GONE);
                            categoryPage.getCategoryAd().setClosed(true);
                            categoryAdPresenter.closeCategoryAd(categoryAd.getCid());
                        }
                    });
                }
            }

        }
    }

    /**
     * 检查是否需要自动刷新
     **/
    private void checkAutoRefresh() {
        Log.d(TAG2, "checkAutoRefreshList");
        long currTime = System.currentTimeMillis();
        long interval = currTime - categoryPage.getLastRefreshTime();
        Log.d(TAG2, "checkAutoRefreshList currTime: " + currTime + " interval: " + interval);
        // A pending force flag from an earlier empty or failed load always wins over the time
        // check.
        if (categoryPage.isForceRefresh() || interval >= MAX_REFRESH_INTERVAL_MS) {
            // 强制刷新
            categoryPage.setForceRefresh(true);
            startRefresh();
        } else if (interval >= AUTO_REFRESH_INTERVAL_MS || listAdapter.getCount() < 1) {//根据刷新间隔来判断是否需要刷新视频列表
            // 根据时间来刷新
            categoryPage.setForceRefresh(false);
            startRefresh();
        }
    }

    /**
     * 开始自刷新的行为
     */
    private void startRefresh() {
        boolean refreshing = ptrLayout.c();
        Log.d(TAG2, "refreshing = " + refreshing);
        listView.setSelection(0);
        if (!refreshing) {
            ptrLayout.a(true);
        }
    }

    /**
     * 加载存储的数据
     */
    private void loadCacheData() {
        Log.d(TAG2, "loadCacheData");
        categoryDataLoader.loadCacheData();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        Log.d(TAG2, "refreshData");
        requestRefresh();
        if (categoryPage.isForceRefresh()) {
            // 强制刷新
            categoryDataLoader.forceRefresh();
        } else {
            categoryDataLoader.refreshData();
        }
    }

    /**
     * The next page comes back through onMoreDataLoaded.
     */
    private void loadMoreData() {
        Log.d(TAG2, "loadMoreData");
        requestRefresh();
        categoryDataLoader.loadMoreData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***************************************
     * 根据页面的当前的状态，区分播放效果
     */
    @Override
    public void onIntoPageMode(int xAxis, VideoPlayBean bean) {
        Log.d(TAG2, "onIntoPageMode inListPos: " + xAxis + " videoPlayBean: " + bean);
        if (parentFragment != null && parentFragment instanceof BaseFragment) {
            ((BaseFragment) parentFragment).onDisappear();
        }
    }

    @Override
    public void onIntoListMode(int xAxis, VideoPlayBean bean) {
        Log.d(TAG2, "onIntoListMode inListPos: " + xAxis + " videoPlayBean: " + bean);
        if (parentFragment != null && parentFragment instanceof BaseFragment) {
            ((BaseFragment) parentFragment).onAppear();
        }
    }

    /***************************************
     * BasePage相关的生命周期
     */
    @Override
    public void onLoadPage() {
        super.onLoadPage();
        Log.d(TAG2, "onLoadPage Category:" + getBaseFakePage().getCategory());
        // Registered again here because onRemovePage removes this page as the loader's listener.
        categoryDataLoader.setDataLoadListener(this);
        List<TopVideoModel> cacheData = categoryPage.getCacheData();
        //添加缓存数据
        if (cacheData != null && cacheData.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            ensureFooterView();
            if (footerRetryView.getVisibility() == View.VISIBLE) {
                footerRetryView.setVisibility(View.GONE);
            }
            listAdapter.setData(cacheData);
            listAdapter.notifyDataSetChanged();
            // Consumes the flag set by setFakePage, so only the first load after rebinding scrolls
            // back to the top.
            if (scrollToTopPending) {
                listView.setSelection(0);
                scrollToTopPending = false;
            }
            ptrLayout.d();
            setLoadingVisible(false, false);
        } else {
            listAdapter.setData((List<TopVideoModel>) null);
            listAdapter.notifyDataSetChanged();
            //还没有加载过缓存时，先加载缓存
            if (!categoryPage.hadLoadedCache()) {
                setLoadingVisible(true, true);
                loadCacheData();
            }
        }
        if (isPageVisible()) {
            Log.d(TAG2, "onLoadPage isCurrentPage mVideoPlayerPresenter toSmallScreenOrStopPlay");
            if (videoPlayerPresenter != null) {
                videoPlayerPresenter.toSmallScreenOrStopPlay();
            }
        }
    }

    @Override
    public void onIntoPage() {
        Log.d(TAG2, "onIntoPage Category:" + getBaseFakePage().getCategory() + " hadLoadedCache="
                + categoryPage.hadLoadedCache() + " this: " + this
                + " mVideoPlayerPresenter: " + videoPlayerPresenter);
        super.onIntoPage();
        if (categoryPage.hadLoadedCache()) {
            checkAutoRefresh();
        }
        updateCategoryAd();
        if (scrollPlayController != null) {
            scrollPlayController.setScrollPlayEnabled(true);
        }
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.setScrollPlayController(scrollPlayController);
            videoPlayerPresenter.setPlayModeListener(this);
        }
    }

    @Override
    public void onAppear() {
        Log.d(TAG2, "onAppear cid = " + getBaseFakePage().getCategory().id);
        if (scrollPlayController != null) {
            scrollPlayController.setScrollPlayEnabled(true);//设置可以滚动播放
        }
        boolean listModel = false;
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.setScrollPlayController(scrollPlayController);
            videoPlayerPresenter.setPlayModeListener(this);
            listModel = videoPlayerPresenter.isInLandscapeOrDetail();
        }
        Log.i(TAG2, "onAppear inLandscapeOrDetail: " + listModel);
    }


    @Override
    public void onDisappear() {
        Log.d(TAG2, "onDisAppear cid = " + getBaseFakePage().getCategory().id);
        if (scrollPlayController != null) {
            scrollPlayController.setScrollPlayEnabled(false);
        }
    }

    @Override
    public void onStartRefresh() {
        super.onStartRefresh();
        this.startRefresh();
    }

    @Override
    public void onCategoryAdUpdated() {
        updateCategoryAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG2, "onResume");
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG2, "onDestroy");
    }

    @Override
    public void onManualRefresh() {
        Log.d(TAG2, "onManualRefresh");
        startRefresh();
    }

    @Override
    public void onLeavePage() {
        super.onLeavePage();
        Log.d(TAG2, "onLeavePage Category:" + getBaseFakePage().getCategory() + " this: " + this);
        if (scrollPlayController != null) {
            scrollPlayController.setScrollPlayEnabled(false);//设置不可以滚动播放
        }
    }

    @Override
    public void onRemovePage() {
        super.onRemovePage();
        Log.d(TAG2, "onRemovePage Category:" + getBaseFakePage().getCategory());
        listView.setVisibility(View.INVISIBLE);
        setLoadingVisible(true, true);
        categoryDataLoader.setDataLoadListener(null);//去掉加载监听
        promptView.clearAnimation();
        promptView.setVisibility(View.INVISIBLE);
        setBusy(false);
    }

    @Override
    public void onDestroyPage() {
        Log.d(TAG2, "onDestroyPage ");
        if (scrollPlayController != null) {
            scrollPlayController.release();
        }
        if (categoryDataLoader != null) {
            categoryDataLoader.setDataLoadListener(null);
        }
    }

    @Override
    public void onCategoryEditOn() {
        super.onCategoryEditOn();
        Log.d(TAG2, "onCategoryEditOn");
    }

    @Override
    public void onCategoryEditOff() {
        super.onCategoryEditOff();
        Log.d(TAG2, "onCategoryEditOff");
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * The fragment is only used by onIntoPageMode and onIntoListMode, and only when it is a
     * BaseFragment.
     */
    public void setFragment(Fragment fragment) {
        parentFragment = fragment;
    }

    /**
     * 设置播放控件
     *
     * @param videoPlayerPresenter
     */
    @Override
    public void setVideoPlayerPresenter(VideoPlayerPresenter videoPlayerPresenter) {
        this.videoPlayerPresenter = videoPlayerPresenter;
        if (listAdapter != null) {
            listAdapter.setVideoPlayerPresenter(this.videoPlayerPresenter);
        }
    }

}
