/*
 * Shows a pull-to-refresh, paged list of topics with a header pager of recommended topics that
 * scrolls by itself, plus a row of indicator dots. The presenter is created in onCreate with this
 * fragment as its listener. onViewCreated loads cached data, and the cache callback fills the list
 * and the recommendations, then refreshes when on Wi-Fi. Pulling down refreshes and reaching the
 * end loads more; each result callback replaces the adapter's topics and sets the empty text and
 * prompts. Tapping a topic that has not expired opens a browser intent or a topic group intent.
 * Visibility changes start and stop auto-scroll and stat tracking, and onDestroy saves the cache
 * and then releases the presenter.
 */
package com.dravilix.topvideo.ui.burst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.burst.BurstTopicPresenter;
import com.dravilix.topvideo.core.burst.model.BurstTopicModel;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.DataLoadListener;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.topic.TopicUtils;
import com.dravilix.topvideo.ui.burst.adapter.BurstTopicAdapter;
import com.dravilix.topvideo.ui.burst.adapter.RecommendTopicAdapter;
import com.dravilix.topvideo.ui.video.widget.TabPageListener;
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.ui.widget.viewpager.AutoScrollViewPager;
import com.dravilix.topvideo.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class BurstTopicFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DataLoadListener<BurstTopicModel>,
        RecommendTopicAdapter.OnTopicClickListener, TabPageListener {

    private static final String TAG = "BurstTopicFragment";

    private BurstTopicAdapter topicAdapter;

    private TopvPtrLayout ptrLayout;
    private RefreshLayout refreshLayout;

    private ListView listView;
    private FrameLayout recommendHeader;
    /**
     * Header pager showing the recommended topics.
     */
    private AutoScrollViewPager recommendPager;// 推荐列表
    private RecommendTopicAdapter recommendAdapter;
    private LinearLayout indicatorLayout; // Indicator
    /**
     * Recommendation list last applied. setRecommendTopics compares incoming lists against it to
     * skip redundant updates.
     */
    private List<BurstTopicModel> recommendTopics;
    private TextView emptyView;
    private BurstTopicPresenter topicPresenter;
    private LayoutInflater inflater;
    /**
     * Set when onAppear arrives before createView has built the adapter, so that createView can
     * still record the stat entry.
     */
    private boolean needsLoad = false;
    public BurstTopicFragment() {
        super("3");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("topic_list");
        setStatPageName("topic_list");
        // Created before any view exists, so load callbacks reach this fragment from the start.
        topicPresenter = new BurstTopicPresenter(getActivity().getApplicationContext());
        topicPresenter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);
        // Kept for updateIndicator, which inflates the dots. createView itself uses its parameter,
        // not this field.
        this.inflater = inflater;
        return view;
    }

    private View createView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.yf_frag_burst_topic, null);
        topicAdapter = new BurstTopicAdapter(getActivity());
        //分页列表
        refreshLayout = (RefreshLayout)contentView.findViewById(R.id.yf_refresh_layout);
        ptrLayout = (TopvPtrLayout) contentView.findViewById(R.id.yf_topv_ptr_layout);
        listView = (ListView) contentView.findViewById(R.id.data_list);
        refreshLayout.setRefreshView(listView);
        emptyView = (TextView) contentView.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);
        // The ListView shows emptyView while the adapter has no rows, and tapping it calls
        // retryLoad.
        listView.setEmptyView(emptyView);
        topicAdapter.setAdapterView(listView);
        
        //推荐列表
        recommendHeader = (FrameLayout) inflater.inflate(R.layout.yf_layout_topic_recommend,
                listView, false);
        recommendPager = (AutoScrollViewPager) recommendHeader
                .findViewById(R.id.yf_topic_circle_vp);
        indicatorLayout = (LinearLayout) recommendHeader
                .findViewById(R.id.yf_viewpager_indicator);

        // 推荐列表高度为屏幕宽度的 1/2.5
        int recommendPagerHeight =
                (int) (DisplayUtils.getScreenWidth(getActivity()) / 2.5F);
        ViewGroup.LayoutParams layoutParams = recommendPager.getLayoutParams();
        layoutParams.height = recommendPagerHeight;
        recommendPager.setLayoutParams(layoutParams);
        // Added before setAdapter, which older platform versions require. It is not selectable, so
        // taps on the header do not reach onItemClick.
        listView.addHeaderView(recommendHeader, null, false);
        
        listView.setAdapter(topicAdapter);
        
        ptrLayout.setRefreshListener(new TopvPtrLayout.RefreshListener() {

            @Override
            public void onRefresh(PtrFrameLayout ptrFrameLayout) {
                // Clears the load-more footer state before requesting fresh data, so paging can
                // resume after the refresh.
                refreshLayout.resetViewStatus();
                topicPresenter.refreshData();
            }

        });
        refreshLayout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                topicPresenter.loadMoreData();
            }

            @Override
            public void onLoadMoreFinished() {
            }
            
        });
        listView.setOnItemClickListener(this);
        
        // Passes the header count, which is 1 here, to the adapter.
        topicAdapter.setHeaderViewCount(listView.getHeaderViewsCount());
        if (needsLoad) {
            // Records a stat entry for an onAppear that came before the adapter existed.
            topicAdapter.onStatEnter();
        }
        return contentView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //开始加载
        topicPresenter.loadCacheData();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Null when the view has not been created yet.
        if (recommendPager != null) {
            recommendPager.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recommendPager != null) {
            recommendPager.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is saved before the presenter is released, both on the presenter created in onCreate.
        if (topicPresenter != null) {
            topicPresenter.saveCacheData();
            topicPresenter.release();
        }
    }

    private void openTopic(BurstTopicModel topic) {
        if (topic != null) {
            // subject_class 2 opens act_url through the browser action. Any other value opens the
            // topic group, passing the converted model.
            if (topic.subject_class == 2) {
                //打开浏览器
                Intent intent = new Intent("com.dravilix.topv.BROWSER");
                intent.putExtra("topv_url", topic.act_url);
                startActivity(intent);
            } else {
                //打开话题群组
                Intent intent = new Intent("com.dravilix.topvideo.TOPIC_GROUP");
                intent.putExtra("topic_model",
                        TopicUtils.toTopicModel(topic));
                startActivity(intent);
            }
        }
    }
    
    public void showMessage(String msg) {
        // Shows the text in the refresh layout's prompt area; showMessageRes does the same from a
        // string resource.
        refreshLayout.setPromptText(msg);
    }

    public void showMessageRes(int res) {
        refreshLayout.setPromptTextRes(res);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the header row. parent.getAdapter() returns the list's header-wrapping
        // adapter, so getItem(position) already accounts for it, and a tap on the header yields no
        // BurstTopicModel.
        Object tag = null;
        Adapter adapter = null;
        if (parent != null) {
            adapter = parent.getAdapter();
        }
        if (adapter != null && adapter instanceof Adapter) {
            tag = adapter.getItem(position);
        } else {
            return;
        }
        if (tag !=null && tag instanceof BurstTopicModel) {
            BurstTopicModel model = (BurstTopicModel) tag;
            // destroyTime is in seconds, and 0 means the topic never expires. Example: with
            // destroyTime 1000, a tap at 999 opens the topic, while a tap at 1000 or later shows
            // the destroyed state.
            long currentSpan = System.currentTimeMillis() / 1000;
            if (model.destroyTime == 0 || model.destroyTime > currentSpan) {
                openTopic(model);
            }else {
                //已销毁
                ToastUtil.createToast(getActivity(), R.string.yf_topic_topic_destroy, 1000);
                ((TextView) view.findViewById(R.id.destroy_time)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.destroyed)).setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void retryLoad() {
        topicPresenter.loadData();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view:
                retryLoad();
                break;
            default:
                break;
        }
    }
        
    @Override
    public void onDoubleClickPage() {
    }
    
    @Override
    public void onReselectPage() {
    }
    
    @Override
    public void onAppear() {
        // If the view is not built yet, needsLoad defers the stat entry to createView.
        super.onAppear();
        if (topicAdapter != null) {
            topicAdapter.onStatEnter();
        } else {
            needsLoad = true;
        }
        if (recommendPager != null ) {
            recommendPager.startAutoScroll();
        }
    }

    @Override
    public void onDisappear() {
        super.onDisappear();
        if (topicAdapter != null) {
            topicAdapter.onStatExit();
        }
        
        if (recommendPager != null) {
            recommendPager.stopAutoScroll();
        }
    }

    @Override
    public void onCacheDataLoaded(IDataLoadPresenter presenter, List<BurstTopicModel> result,
            LoadInfo info, Object extra) {
        // Empty text depends on the result code: 258 selects the restart prompt and any other code
        // the plain empty text. A List in extra shows and fills the recommendations; anything else
        // hides them.
        topicAdapter.setTopics(result);
        topicAdapter.notifyDataSetChanged();
        if (result == null || result.size() <= 0) {
            if (info.resultCode == 258) {
                emptyView.setText(R.string.yf_burst_topic_empty_restart);
            } else {
                emptyView.setText(R.string.yf_burst_topic_empty);
            }
        }
        
        if (extra != null && extra instanceof List) {
            showRecommend();
            setRecommendTopics((List<BurstTopicModel>) extra);
        } else {
            hideRecommend();
        }

        // 进行刷新
        if (NetworkUtils.isWifiConnected(getActivity())) {
            topicPresenter.refreshData();
        }
    }

    @Override
    public void onAllDataLoaded(IDataLoadPresenter presenter,
            List<BurstTopicModel> result, LoadInfo info, Object extra) {
    }

    @Override
    public void onMoreDataLoaded(IDataLoadPresenter presenter,
            List<BurstTopicModel> result, LoadInfo info, Object extra) {
        // Ends both the load-more and pull-to-refresh indicators before applying the result.
        refreshLayout.finishLoadMoreDelayed(true);
        ptrLayout.refreshComplete();
        topicAdapter.setTopics(result);
        topicAdapter.notifyDataSetChanged();
        // New rows reset the footer so paging can continue. No new rows with result code 0 shows
        // the no-more footer. Otherwise the failure text is set, and the retry prompt appears only
        // if the network is up.
        if (info.newCount > 0) {
            refreshLayout.resetViewStatus();
        } else if (info.resultCode == 0) {
            emptyView.setText(R.string.yf_burst_topic_empty);
            refreshLayout.showNoMoreFooter();
        } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
            //网络不通
            emptyView.setText(R.string.yf_burst_topic_empty_restart);
        } else {
            emptyView.setText(R.string.yf_burst_topic_empty_restart);
            showMessageRes(R.string.yf_load_fail_retry);
        }
    }

    @Override
    public void onRefreshDataLoaded(IDataLoadPresenter presenter,
            List<BurstTopicModel> result, LoadInfo info, Object extra) {
        // A failed refresh with null extra and a non-zero code keeps the current recommendations.
        // They are hidden only when the code is 0.
        ptrLayout.refreshComplete();
        topicAdapter.setTopics(result);
        topicAdapter.notifyDataSetChanged();
        
        if (extra != null && extra instanceof List) {
            showRecommend();
            setRecommendTopics((List<BurstTopicModel>) extra);
        }
        
        if (extra == null && info.resultCode == 0) {
            hideRecommend();
        }

        // New rows show an "updated" message, and code 0 shows "no more data". Code 258 and any
        // other code set the restart empty text without a prompt.
        if (info.newCount > 0) {
            showMessage(getString(R.string.yf_burst_topic_data_updated));
        } else if (info.resultCode == 0) {
            showMessageRes(R.string.yf_topv_no_more_data);
            emptyView.setText(R.string.yf_burst_topic_empty);
        } else if (info.resultCode == 258){
            emptyView.setText(R.string.yf_burst_topic_empty_restart);
        } else {
            // 加载失败
            emptyView.setText(R.string.yf_burst_topic_empty_restart);
        }
    }

    private void hideRecommend() {
        // The indicator is hidden along with the pager so that no dots remain when there are no
        // recommendations.
        recommendPager.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);
    }

    private void showRecommend() {
        if (recommendPager.getVisibility() != View.VISIBLE) {
            recommendPager.setVisibility(View.VISIBLE);
        }

        if (indicatorLayout.getVisibility() != View.VISIBLE) {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setRecommendTopics(@NonNull final List<BurstTopicModel> list) {
        // The first call, or any call after the pager has lost its adapter, builds a new adapter
        // with a 3 second interval, creates the dots and selects the first one. Later calls
        // replace items only when the content differs.
        if (recommendAdapter == null || recommendPager.getAdapter() == null) {
            recommendAdapter = new RecommendTopicAdapter(getActivity());
            recommendAdapter.setOnTopicClickListener(this);
            recommendAdapter.setItems(list);
            recommendPager.setAdapter(recommendAdapter);
            recommendPager.setInterval(3000L);
            recommendPager.startAutoScroll();
            updateIndicator(list.size());
            if (indicatorLayout.getChildCount() > 0) {
                // 默认第一个选中
                indicatorLayout.getChildAt(0).setSelected(true);
            }
            recommendTopics = list;
        } else {
            if (recommendTopics != null && !isSameTopics(recommendTopics, list)) {
                Log.d(TAG, "need to update");
                recommendAdapter.replaceItems(list);
                recommendTopics = list;
                updateIndicator(list.size());
            }
        }

        // Each call registers another listener, and each listener uses the list from its own call
        // for the modulo.
        recommendPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //指示点
                int mod = position % list.size();
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    if (mod == i && mod < indicatorLayout.getChildCount()) {
                        indicatorLayout.getChildAt(mod).setSelected(true);
                    } else {
                        indicatorLayout.getChildAt(i).setSelected(false);
                    }
                }
            }

        });
    }

    /**
     * Equal only when both are non-null and the same size, and List.equals finds every element
     * equal in order.
     */
    private boolean isSameTopics(List<BurstTopicModel> list1, List<BurstTopicModel> list2) {
        if (list1 != null && list2 != null && list1.size() == list2.size()) {
            return list1.equals(list2);
        }
        return false;
    }

    /**
     * With 0 or 1 item there are no dots. Otherwise dots are removed from the end or appended
     * until the count matches, for example 3 dots and a count of 5 adds 2. New dots start
     * unselected.
     */
    private void updateIndicator(int count) {
        if (count <= 1) {
            indicatorLayout.removeAllViews();
        } else {
            if (indicatorLayout != null && indicatorLayout.getChildCount() != count) {
                if (indicatorLayout.getChildCount() > count) {
                    // 移除子VIew(跟数量的保持一致)
                    while (indicatorLayout.getChildCount() > count) {
                        indicatorLayout.removeViewAt(indicatorLayout.getChildCount() - 1);
                    }
                } else if (indicatorLayout.getChildCount() < count){
                    while (indicatorLayout.getChildCount() < count) {
                        ImageView image = (ImageView) inflater
                                .inflate(
                                R.layout.yf_dot_red_gray,
                                indicatorLayout, false);
                        indicatorLayout.addView(image);
                    }
                }
            }
        }
    }
    
    @Override
    public void onTopicClick(View view, int position, BurstTopicModel model) {
        if (model != null) {
            openTopic(model);
        }
    }
}
