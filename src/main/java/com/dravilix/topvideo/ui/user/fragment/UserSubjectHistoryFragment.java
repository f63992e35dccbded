/*
 * Shows the subjects the user has joined, paged through a shared UserSubjectHistoryController
 * fetched with the application context. onCreate registers the fragment as the controller's
 * listener, and onViewCreated starts the first refresh. Pull-to-refresh and the load-more footer
 * call the controller again, and every result comes back to onHistoryLoaded, which replaces the
 * adapter items and updates the footer state. As an EditPage the fragment is driven by the
 * EditCallback given to setCallback. In edit mode, taps toggle selection and delete sends the
 * selected items to the controller. onDestroy resets the controller.
 */
package com.dravilix.topvideo.ui.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.listener.PageVisibilityListener;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.topic.model.TopicModel;
import com.dravilix.topvideo.core.user.UserSubjectHistoryController;
import com.dravilix.topvideo.core.user.model.UserJoinSubjectData;
import com.dravilix.topvideo.ui.editframe.EditCallback;
import com.dravilix.topvideo.ui.editframe.EditPage;
import com.dravilix.topvideo.ui.editframe.widget.BottomEditView;
import com.dravilix.topvideo.ui.editframe.widget.BottomMenuItem;
import com.dravilix.topvideo.ui.user.adapter.UserSubjectHistoryAdapter;
import com.dravilix.topvideo.ui.user.view.EmptyView;
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题参与历史界面
 */
public class UserSubjectHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,PageVisibilityListener,UserSubjectHistoryController.HistoryListener,EditPage {


    private static final String TAG = "UserSubjectHistoryFragment";
    /**
     * Null until setCallback runs. onHistoryLoaded checks it, but the click and long-click
     * handlers need it set before the user touches the list.
     */
    private EditCallback editFrameBar;
    private TopvPtrLayout ptrLayout;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private UserSubjectHistoryAdapter subjectAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Registered here, before the refresh in onViewCreated, so the first result reaches this
        // fragment.
        UserSubjectHistoryController.getInstance(getActivity().getApplicationContext()).setListener(UserSubjectHistoryFragment.this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // The controller is a shared instance, so it is reset when this fragment is destroyed.
        UserSubjectHistoryController.getInstance(getActivity().getApplicationContext()).reset();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return createContentView(inflater);
    }

    private View createContentView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout attributes are not applied from a
        // container.
        View view = inflater.inflate(R.layout.yf_frag_user_subject_history,null);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        ptrLayout = (TopvPtrLayout) view.findViewById(R.id.ptr_frame_layout);
        ptrLayout.setRefreshListener(new TopvPtrLayout.RefreshListener() {
            @Override
            public void onRefresh(PtrFrameLayout ptrFrameLayout) {
                refreshHistory();
            }
        });
        ptrLayout.updateHeaderTime();
        listView = (ListView) view.findViewById(R.id.listview);
        // Starts empty; onHistoryLoaded replaces the items with each result.
        subjectAdapter = new UserSubjectHistoryAdapter(getActivity(),new ArrayList<UserJoinSubjectData>());
        refreshLayout.setRefreshView(listView);
        listView.setAdapter(subjectAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        refreshLayout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The footer shows loading until updateLoadState finishes it when the controller
                // reports back.
                refreshLayout.showLoadingFooter();
                loadMoreHistory();
            }

            @Override
            public void onLoadMoreFinished() {

            }
        });
        EmptyView emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        // As the ListView's empty view, it is shown in place of the list whenever the adapter has
        // no rows.
        emptyView.setAdapter(subjectAdapter);
        listView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void setCallback(EditCallback callback) {
        this.editFrameBar = callback;
        editFrameBar.setEditPage(this);
        editFrameBar.setDeleteListener(new BottomEditView.OnDeleteClickListener() {
            @Override
            public void onDelete() {
                // Deletion goes to the controller with the adapter's selected list, and edit mode
                // is left right away.
                deleteSubjects(subjectAdapter.getSelectedItems());
                editFrameBar.exitEditMode();
            }
        });
    }

    /**
     * The footer state depends on the page number. Page 1 finishes with finishLoadMore, and later
     * pages finish with a delay. A prompt is only chosen when nothing new arrived. It checks, in
     * order, no network, then a status other than 1 (failure), then no more pages. If the last
     * load simply has more to fetch, no prompt is set.
     */
    private void updateLoadState(LoadInfo loadInfo) {
        boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(getActivity());
        ptrLayout.startRefreshIfIdle();
        if (loadInfo.pageIndex > 1) {
            refreshLayout.finishLoadMoreDelayed(true);
        } else {
            refreshLayout.finishLoadMore();
        }

        Log.i(TAG, "newCount:" + loadInfo.newCount);
        // For example, newCount 0 with the network up and resultCode 0 shows the retry prompt. The
        // same with resultCode 1 and canLoadMore false shows the no-more footer.
        if (loadInfo.newCount == 0) {
            if (!isNetworkConnected) {
                refreshLayout.setPromptTextRes(R.string.yf_check_network);
            } else if (loadInfo.resultCode != 1) {
                refreshLayout.setPromptTextRes(R.string.yf_load_fail_retry);
            } else if (!loadInfo.canLoadMore) {
                refreshLayout.showNoMoreFooter();
            }
        }
    }

    @Override
    public boolean isEditable() {
        // Editing is offered only while the list has at least one row.
        return subjectAdapter.getCount() > 0;
    }

    @Override
    public List<BottomMenuItem> getBottomItems() {
        // No extra bottom menu items and no flags; the bar works with its default delete action.
        return null;
    }

    @Override
    public void selectItem(int itemId) {

    }

    @Override
    public void onEditStart() {
        // Pull-to-refresh and load-more are off while editing, so no load replaces the rows being
        // selected; onEditEnd turns both back on.
        ptrLayout.setPullToRefreshEnable(false);
        refreshLayout.setLoadMoreEnable(false);
        subjectAdapter.setEditMode(true);
    }

    @Override
    public void onEditEnd() {
        ptrLayout.setPullToRefreshEnable(true);
        refreshLayout.setLoadMoreEnable(true);
        subjectAdapter.setEditMode(false);
    }

    @Override
    public void onSelectAll() {
        subjectAdapter.selectAll();
    }

    @Override
    public void onDeselectAll() {
        subjectAdapter.deselectAll();
    }

    @Override
    public int getSelectedCount() {
        // Treats a null selection as zero selected.
        return subjectAdapter.getSelectedItems() != null ? subjectAdapter.getSelectedItems().size() : 0;
    }

    @Override
    public int getListCount() {
        return subjectAdapter.getCount();
    }

    @Override
    public int getFlags() {
        return 0;
    }

    private void openTopicDetail(UserJoinSubjectData item) {
        if (item != null) {
            // Copies the history row field by field into the TopicModel the topic screen receives;
            // create_time is narrowed with an int cast.
            TopicModel albumData = new TopicModel();
            albumData.anonymity = item.anonymity;
            albumData.content = item.content;
            albumData.createTime = (int) item.create_time;
            albumData.destroyTime = item.destroy_time;
            albumData.id = item.id;
            albumData.img = item.img;
            albumData.member = item.member;
            albumData.replyCount = item.reply_count;
            albumData.title = item.title;
            albumData.videoCount = item.video_count;

            // Started by an action string rather than a class. If no activity can be started, the
            // exception is swallowed and the tap does nothing.
            Intent intent = new Intent("com.dravilix.topvideo.TOPIC_GROUP");
            intent.putExtra("topic_model", albumData);
            try {
                startActivity(intent);
            } catch (Exception ignore) {
            }
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the first page once the views exist; the result arrives in onHistoryLoaded.
        refreshHistory();
    }

    private void refreshHistory() {
        UserSubjectHistoryController.getInstance(getActivity().getApplicationContext()).refresh();
    }

    private void loadMoreHistory() {
        UserSubjectHistoryController.getInstance(getActivity().getApplicationContext()).loadMore();
    }

    private void deleteSubjects(ArrayList<Integer> list) {
        UserSubjectHistoryController.getInstance(getActivity().getApplicationContext()).deleteHistory(list);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles that row and tells the bar whether every row is now selected.
        // Outside edit mode it opens the topic for non-null rows.
        UserJoinSubjectData data = subjectAdapter.getItem(position);
        if (subjectAdapter.isEditMode()) {
            subjectAdapter.toggleSelect(position);
            editFrameBar.onSelectChange(subjectAdapter.isAllSelected());
        } else if (data != null) {
            openTopicDetail(data);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press only enters edit mode; it does not select the pressed row.
        if (!subjectAdapter.isEditMode()) {
            editFrameBar.enterEditMode();
        }

        return false;
    }

    @Override
    public void onHistoryLoaded(ArrayList<UserJoinSubjectData> dataList, LoadInfo loadInfo) {
        Log.d(TAG, "onSubjectHistoryLoaded datas: " + dataList + " loadInfo: " + loadInfo);
        ptrLayout.startRefreshIfIdle();
        // Load-more stays off for an empty or null result and on once at least one item came back.
        refreshLayout.setLoadMoreEnable(dataList != null && dataList.size() > 0);
        if(subjectAdapter != null){
            subjectAdapter.setItems(dataList);
        }

        // An empty result leaves edit mode, since nothing is left to select.
        if ((dataList == null || dataList.isEmpty()) && editFrameBar != null) {
            editFrameBar.exitEditMode();
        }

        // A null loadInfo leaves the footer state as it was.
        if (loadInfo != null) {
            updateLoadState(loadInfo);
        }
    }
}
