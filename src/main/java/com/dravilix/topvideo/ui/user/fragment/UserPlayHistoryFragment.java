/*
 * Shows the play history as a pull-to-refresh, paged list that can switch into a multi-select
 * delete mode. All loading and deleting go through the UserPlayHistoryController singleton,
 * obtained with the application context. The fragment registers itself as that controller's
 * listener in onCreate and resets it in onDestroy, and every result comes back through onResult.
 * As an EditPage, it gets an EditCallback in setCallback that drives edit start and end,
 * select-all and delete, and checks whether the page is editable. Tapping a row plays the video,
 * or toggles its selection while editing.
 */
package com.dravilix.topvideo.ui.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.transition.shared.element.SharedElementHelper;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.listener.PageVisibilityListener;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.user.UserPlayHistoryController;
import com.dravilix.topvideo.core.user.model.PlayHistoryModel;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.editframe.EditCallback;
import com.dravilix.topvideo.ui.editframe.EditPage;
import com.dravilix.topvideo.ui.editframe.widget.BottomEditView;
import com.dravilix.topvideo.ui.editframe.widget.BottomMenuItem;
import com.dravilix.topvideo.ui.user.adapter.UserHistoryAdapter;
import com.dravilix.topvideo.ui.user.view.EmptyView;
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 本类是播放历史相关fragment
 */
public class UserPlayHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PageVisibilityListener,UserPlayHistoryController.ResultListener,EditPage{

	private static final String TAG = "UserPlayHistoryFragment";
	private RefreshLayout refreshLayout;
	private ListView listView;
	private TopvPtrLayout ptrLayout;
	private UserHistoryAdapter historyAdapter;
	/**
	 * Edit frame set through setCallback; it stays null until then, which onResult and isEditing
	 * check.
	 */
	private EditCallback editFrameController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// The listener is registered before onViewCreated triggers the first refresh, so the first
		// result reaches this fragment.
		UserPlayHistoryController.getInstance(getActivity().getApplicationContext()).setListener(this);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// The shared controller is reset whenever this fragment is destroyed.
		UserPlayHistoryController.getInstance(getActivity().getApplicationContext()).reset();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return createView(inflater);
	}

	private View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.yf_frag_user_play_history, null);
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
		ptrLayout = (TopvPtrLayout) view.findViewById(R.id.ptr_frame_layout);
		ptrLayout.updateHeaderTime();
		ptrLayout.setRefreshListener(new TopvPtrLayout.RefreshListener() {
			@Override
			public void onRefresh(PtrFrameLayout frame) {
				refreshHistory();
			}
		});
		listView = (ListView) view.findViewById(R.id.listview);
		historyAdapter = new UserHistoryAdapter(getActivity());
		refreshLayout.setRefreshView(listView);
		listView.setAdapter(historyAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		refreshLayout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				refreshLayout.showLoadingFooter();
				loadMoreHistory();
			}

			@Override
			public void onLoadMoreFinished() {

			}
		});

		EmptyView emptyView = (EmptyView) view.findViewById(R.id.empty_view);
		emptyView.setAdapter(historyAdapter);
		// The ListView shows this view by itself whenever the adapter is empty.
		listView.setEmptyView(emptyView);
		return view;
	}

	/**
	 * The prompt changes only when the load brought no new items. Offline shows the network text
	 * and a resultCode other than 1 shows retry. Otherwise the no-more footer appears once
	 * canLoadMore is false. pageIndex above 1 finishes the footer with a delay.
	 */
	private void updateLoadState(LoadInfo loadInfo) {
		boolean isNetworkUseful = NetworkUtils.isNetworkAvailable(getActivity());
		ptrLayout.startRefreshIfIdle();
		if (loadInfo.pageIndex > 1) {
			refreshLayout.finishLoadMoreDelayed(true);
		} else {
			refreshLayout.finishLoadMore();
		}

		Log.i(TAG, "newCount:" + loadInfo.newCount);
		if (loadInfo.newCount == 0) {
			if (!isNetworkUseful) {
				refreshLayout.setPromptTextRes(R.string.yf_check_network);
			} else {
				if (loadInfo.resultCode != 1) {
					refreshLayout.setPromptTextRes(R.string.yf_load_fail_retry);
				} else if (!loadInfo.canLoadMore) {
					refreshLayout.showNoMoreFooter();
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshHistory();
	}

	private void refreshHistory() {
		UserPlayHistoryController.getInstance(getActivity().getApplicationContext()).refreshData();
	}

	private void loadMoreHistory() {
		UserPlayHistoryController.getInstance(getActivity().getApplicationContext()).loadMoreData();
	}

	private void deleteHistory(List<String> items) {
		UserPlayHistoryController.getInstance(getActivity().getApplicationContext()).deleteHistory(items);
	}

	/**
	 * Called by the edit frame; it registers this page and routes the delete button to
	 * deleteSelected.
	 */
	@Override
	public void setCallback(EditCallback cb) {
		editFrameController = cb;
		editFrameController.setEditPage(this);
		editFrameController.setDeleteListener(new BottomEditView.OnDeleteClickListener() {

			@Override
			public void onDelete() {
				deleteSelected();
			}
		});
	}

	@Override
	public boolean isEditable() {
		// Editing is offered only while the list has at least one item.
		return historyAdapter != null && historyAdapter.getCount() > 0;
	}

	@Override
	public List<BottomMenuItem> getBottomItems() {
		return null;
	}

	@Override
	public void selectItem(int position) {

	}

	/**
	 * The adapter's selected keys go to the controller, and edit mode is exited right away, before
	 * any result returns.
	 */
	private void deleteSelected() {
		if (historyAdapter != null) {
			List<String> selectedItems = historyAdapter.getSelectedItems();
			deleteHistory(selectedItems);
		}
		editFrameController.exitEditMode();
	}

	@Override
	public void onEditStart() {
		// Refresh and load-more are off while editing; onEditEnd turns them back on.
		ptrLayout.setPullToRefreshEnable(false);
		refreshLayout.setLoadMoreEnable(false);
		if (historyAdapter != null) {
			historyAdapter.setEditMode(true);
		}
	}

	@Override
	public void onEditEnd() {
		ptrLayout.setPullToRefreshEnable(true);
		refreshLayout.setLoadMoreEnable(true);
		if (historyAdapter != null) {
			historyAdapter.setEditMode(false);
		}
	}

	@Override
	public void onSelectAll() {
		if (historyAdapter != null) {
			historyAdapter.selectAll();
		}
	}

	@Override
	public void onDeselectAll() {
		if (historyAdapter != null) {
			historyAdapter.deselectAll();
		}
	}

	@Override
	public int getSelectedCount() {
		// A null selection list counts as zero.
		return historyAdapter != null && historyAdapter.getSelectedItems() != null ? historyAdapter.getSelectedItems().size() : 0;
	}

	@Override
	public int getListCount() {
		return historyAdapter != null ? historyAdapter.getCount() : 0;
	}

	@Override
	public int getFlags() {
		return 0;
	}

	/**
	 * Receives every load and delete result. Load-more stays enabled only while the list has
	 * items. The edit frame's editable state and all-selected flag are re-synced because the item
	 * set changed. updateLoadState runs only when an edit frame is attached and loadInfo is
	 * non-null.
	 */
	@Override
	public void onResult(List<PlayHistoryModel> models, LoadInfo loadInfo) {
		Log.d(TAG, "onPlayHistoryLoaded datas: " + models + " mAdapter: " + historyAdapter);
		ptrLayout.startRefreshIfIdle();
		refreshLayout.finishLoadMore();
		refreshLayout.setLoadMoreEnable(models != null && models.size() > 0);
		historyAdapter.setItems(models);
		historyAdapter.notifyDataSetChanged();
		if (editFrameController != null) {
			editFrameController.setEditable(isEditable());
			editFrameController.onSelectChange(historyAdapter.isAllSelected());
			if(loadInfo != null) {
				updateLoadState(loadInfo);
			}
		}
	}

	private boolean isEditing() {
		return editFrameController != null && editFrameController.isEditing();
	}

	/**
	 * Builds the play bean from the history fields and adds a shared-element bundle from the row's
	 * image for the detail page's enter transition. Stats are tagged with page "recently_play".
	 */
	private void playVideo(PlayHistoryModel history, View view) {
		VideoPlayBean videoPlayBean = new VideoPlayBean();
		videoPlayBean.picUrl = history.pic;
		videoPlayBean.md = history.md;
		videoPlayBean.refUrl = history.url;
		videoPlayBean.title = history.name;
		videoPlayBean.duration = history.duration;
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		videoPlayBean.putBundle(SharedElementHelper.createBundle(getActivity(), imageView, ViewUtils.getTransitionName(imageView)));
		videoPlayBean.pageConfig = new VideoDetailPageConfig().setTransitionAnimEnable(true).setBurstVideoEnterAnim(2);
		final VideoExtraStatInfo extraStatInfo = new VideoExtraStatInfo();
		extraStatInfo.page = "recently_play";
		videoPlayBean.statInfo = extraStatInfo;
		Log.d(TAG, "play videoPlayBean: " + videoPlayBean);
		PlayConditionController.getInstance(getActivity()).gotoVideoDetail(getActivity(), videoPlayBean, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final PlayHistoryModel history = historyAdapter.getItem(position);
		// While editing, a tap toggles the row's selection and reports the all-selected state;
		// otherwise it plays the item, skipping a null item.
		if (isEditing()) {
			historyAdapter.toggleSelect(position);
			editFrameController.onSelectChange(historyAdapter.isAllSelected());
		} else {
			if (history != null) {
				playVideo(history, view);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press enters edit mode only when not already editing.
		if (!isEditing()) {
			editFrameController.enterEditMode();
		}
		return false;
	}

}
