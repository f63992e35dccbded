/*
 * Shows the hot-video ranking list and lets the user play, share or download its entries. onCreate
 * builds the views and adapter, then creates a RankBoardPresenter whose cache or full-load
 * callbacks replace the adapter's data. Tapping a row's play button turns that item and every item
 * below it into a linked VideoPlayBean chain and opens the full-screen player. The share and
 * download buttons fire a statistics event, then hand the item to ShareHelper or TaskCreator. The
 * first load and the empty view's retry button both go through loadData, which picks network or
 * cache.
 */
package com.dravilix.topvideo.ui.video.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.data.DataLoadListener;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.download.client.TaskCreator;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.video.RankBoardPresenter;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.ui.widget.EmptyView;
import com.dravilix.topvideo.ui.video.VideoPlayBeanFactory;
import com.dravilix.topvideo.ui.video.adapter.RankBoardAdapter;

import java.util.List;

/**
 * 排行页面。<br/>
 * 点击中间播放键进入看点播放页面，并按照item到end队列进行连续播<br/>
 */
public class RankBoardActivity extends BaseToolBarActivity implements
        View.OnClickListener, DataLoadListener<TopVideoItem> {
    public static final String TAG = "RankBoardActivity";
    private ListView listView;
    private View tipLayout;
    private View tipCloseButton;
    private EmptyView emptyView;
    private RankBoardAdapter adapter;
    private RankBoardPresenter dataPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views and the adapter must exist before initData, because loading can
        // call back into onCacheDataLoaded.
        setContentView(R.layout.yf_act_rank_board);
        // getSupportActionBar is used without a null check, so the activity's theme or base class
        // must supply an action bar before this runs.
        initActionBar();
        initViews();
        initData();
        // This statistics page name matches the "hotboard" page used by
        // VideoPlayBeanFactory.fromTopVideoItem and by the share and download events below.
        setStatPageName("hotboard");
    }

    /**
     * 在子类中将ActionBar作为显示的TitleBar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.yf_label_rank_board);
    }


    /**
     * 初始化View
     */
    private void initViews() {
        listView = (ListView) ViewUtils.findView(this, R.id.yf_rank_board_list_view);
        tipLayout = ViewUtils.findView(this, R.id.yf_rank_board_tip_layout);
        tipCloseButton = ViewUtils.findView(this, R.id.yf_rank_board_tip_close);
        emptyView = (EmptyView) ViewUtils.findView(this, R.id.empty_view);
        tipCloseButton.setOnClickListener(this);
        adapter = new RankBoardAdapter(this);
        adapter.setEmptyView(emptyView);
        // itemClickListener is a field initializer, so it is already assigned by the time onCreate
        // reaches this line.
        adapter.setOnListItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // The adapter and the empty view are linked both ways, and the empty view's button is
        // routed to onClick for a retry.
        emptyView.setAdapter(adapter);
        emptyView.setEmptyButtonListener(this);
    }


    /**
     * 响应ultimate bar的点击处理回退
     *
     * @param item current item
     * @return if has consumed this
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Init data relative stuff.
     */
    private void initData() {
        // 查询数据
        dataPresenter = new RankBoardPresenter(this);
        // The listener is set before loadData so the first results have a receiver.
        dataPresenter.setListener(this);
        loadData();
    }

    // 有网络时刷新，否则加载缓存
    private void loadData() {
        // Network is checked on every call, so a retry from the empty button can switch from cache
        // to a fresh load.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // loadData reports through onAllDataLoaded and loadCacheData through onCacheDataLoaded; both
            // replace the adapter data.
            dataPresenter.loadData();
        } else {
            dataPresenter.loadCacheData();
        }
    }

    @Override
    public void onCacheDataLoaded(IDataLoadPresenter presenter,
                               List<TopVideoItem> topVideoItems, LoadInfo info, Object extraInfo) {
        // Replaces rather than appends, so a later full load simply overwrites the cached rows.
        adapter.setData(topVideoItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAllDataLoaded(IDataLoadPresenter presenter,
                                  List<TopVideoItem> topVideoItems, LoadInfo info, Object extraInfo) {
        adapter.setData(topVideoItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * This screen only uses full and cache loads; results for more pages and for refreshes are
     * dropped.
     */
    @Override
    public void onMoreDataLoaded(IDataLoadPresenter presenter,
                            List<TopVideoItem> topVideoItems, LoadInfo info, Object extraInfo) {
        // ignore
    }

    @Override
    public void onRefreshDataLoaded(IDataLoadPresenter presenter,
                                   List<TopVideoItem> topVideoItems, LoadInfo info, Object extraInfo) {
        // ignore
    }

    /**
     * 恢复页面的展示时刷新列表
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-binds the visible rows against the current data when the screen comes back; the null
        // check covers the case where the views were never set up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_rank_board_tip_close:
                tipLayout.setVisibility(View.GONE);
                // Hiding the tip also clears the list's padding, so the list can use the space the
                // tip took.
                listView.setPadding(0, 0, 0, 0);
                break;
            case R.id.yf_empty_button:
                // The empty view's button repeats the same network-or-cache choice as the first
                // load.
                loadData();
                break;
            default:
                break;
        }

    }

    private BaseListViewAdapter.OnListItemClickListener<TopVideoItem> itemClickListener = new BaseListViewAdapter.OnListItemClickListener<TopVideoItem>() {

        @Override
        public void onListItemClick(View v, int pos, TopVideoItem t, BaseListViewAdapter.ListViewHolder holder) {
            // One listener serves a row's share, play and download views, told apart by the id of
            // the clicked view.
            switch (v.getId()) {
                case R.id.share:
                    shareItem(t);
                    break;
                case R.id.play_image:
                    playFrom(pos);
                    break;
                case R.id.download:
                    downloadItem(t);
                    // The download button is hidden right after the call, even when item was null
                    // and no task was created.
                    v.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private void playFrom(int pos) {
        List<TopVideoItem> beans = adapter.getData();
        // pos is checked against the current data, so a stale position after a reload does not
        // throw.
        if (beans != null && beans.size() > 0 && pos >= 0 && pos < beans.size()) {
            // subList is a view over the adapter's list and is read at once to build the chain.
            // With 10 items and pos 3, it holds items 3 to 9, a chain of 7 beans headed by item 3,
            // so playback continues down the ranking to its end.
            List<TopVideoItem> playTopVideoItems = beans.subList(pos, beans.size());
            VideoPlayBean playBean = VideoPlayBeanFactory.fromTopVideoItemList(playTopVideoItems);
            Log.d(TAG, "play bean: " + playBean + " pos: " + pos);
            PlayConditionController.getInstance(getApplicationContext()).gotoFullScreenPlayer(this, playBean, 0, 0);

        }
    }

    private void downloadItem(TopVideoItem item) {
        // The statistics event fires before the null check and passes null ids for a null item;
        // otherwise md is used for both ids.
        StatEventFactory.triggerInteractionEvent(this, item == null ? null : item.md, "hotboard", item == null ? null : item.md, "download");
        if (item == null) {
            Log.w(TAG, "onItemDownloadClick>>>item==null,return");
        } else {
            TaskCreator.createTask(this, item.url, item.md, item.title, item.duration, item.pic);
        }
    }

    private void shareItem(TopVideoItem item) {
        // Here the second id is an empty string, while downloadItem passes md again.
        StatEventFactory.triggerInteractionEvent(this, item == null ? null : item.md, "hotboard", "", "share");
        if (item == null) {
            Log.w(TAG, "onItemShareClick>>>item==null,return");
        } else {
            // VideoMoreOptData carries the item and the hotboard page name into the share flow.
            ShareHelper.share(this, ShareHelper.createTopVideoItemShareInfo(this, item), new VideoMoreOptData(item, "hotboard", ""));
        }
    }





}
