/*
 * Shows the user's collections in a list with pull-to-refresh, paged load-more and an edit mode
 * for deleting several items at once. All data comes through CollectionManager: collectionCallback
 * is registered during setup and removed in onDestroy. Page 0 is requested at start and on pull,
 * and the next page on load-more; onListLoaded then replaces or appends the adapter's items
 * depending on the page number it is given. The base class drives edit mode through editListener
 * and deleteListener, which turn refreshing off while items are selected. Outside edit mode, a tap
 * opens the video detail page with a shared-image transition.
 */
package com.dravilix.topvideo.ui.user.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.viewtransition.core.bundle.TransitionBundleFactory;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.user.model.CollectionModel;
import com.dravilix.topvideo.core.user.notice.CollectionManager;
import com.dravilix.topvideo.core.user.notice.CollectionManager.CollectionLoadListener;
import com.dravilix.topvideo.core.user.notice.CollectionManager.CollectionOpListener;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.editframe.EditCallback;
import com.dravilix.topvideo.ui.editframe.EditPage;
import com.dravilix.topvideo.ui.editframe.activity.BaseEditListActivity;
import com.dravilix.topvideo.ui.editframe.widget.BottomEditView;
import com.dravilix.topvideo.ui.editframe.widget.BottomMenuItem;
import com.dravilix.topvideo.ui.user.adapter.CollectionAdapter;
import com.dravilix.topvideo.ui.user.view.EmptyView;
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UserCollectActivity extends BaseEditListActivity {

    private static final String TAG = "UserCollectActivity";
    private TopvPtrLayout ptrLayout;
    /**
     * Last page number reported by CollectionManager; load-more asks for the page after it, and 0
     * or below means the list was reloaded from the start.
     */
    private int currentPage;
    private ListView listView;
    private CollectionAdapter adapter;
    private RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_user_collect);
        setStatPageName("mycollections");
        setTrackId("11");
        setPageName("mycollections");

        initActionBar();
    }

    /**
     * Wires the refresh views, the list, the adapter and the edit listeners, then registers for
     * collection results and requests the first page.
     */
    private void initActionBar() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        ptrLayout = (TopvPtrLayout) findViewById(R.id.ptr_frame_layout);
        ptrLayout.setRefreshListener(new TopvPtrLayout.RefreshListener() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                // Pull-to-refresh always reloads from page 0, and its result replaces the list in
                // onListLoaded.
                CollectionManager.getInstance(UserCollectActivity.this).loadPage(0);
            }
        });
        ptrLayout.updateHeaderTime();

        listView = (ListView) findViewById(R.id.listview);
        refreshLayout.setRefreshView(listView);
        adapter = new CollectionAdapter(this);

        EmptyView emptyView = (EmptyView) findViewById(R.id.empty_view);
        // The empty view shares the list's adapter, and ListView shows it in place of the list
        // while the adapter has no items.
        emptyView.setAdapter(adapter);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        refreshLayout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshLayout.showLoadingFooter();
                // The next page is requested without advancing the counter. onListLoaded then
                // overwrites it with the page number the manager reports.
                CollectionManager.getInstance(UserCollectActivity.this).loadPage(currentPage + 1);
            }

            @Override
            public void onLoadMoreFinished() {

            }
        });

        // The edit listeners are field initializers, so they already exist when setup hands them
        // to the base class.
        setEditPage(editListener);
        setDeleteListener(deleteListener);

        // Registered before the first loadPage so the reply reaches this activity; onDestroy
        // removes it again so the manager stops calling back into a destroyed screen.
        CollectionManager.getInstance(this).addLoadListener(collectionCallback);
        CollectionManager.getInstance(this).loadPage(0);
    }

    private BottomEditView.OnDeleteClickListener deleteListener = new BottomEditView.OnDeleteClickListener() {
        @Override
        public void onDelete() {
            // The selection is passed to the manager as the adapter's selected strings, and the
            // same mds list comes back in deleteResultCallback.
            ArrayList<String> mds = adapter.getSelectedItems();
            CollectionManager.getInstance(UserCollectActivity.this).deleteCollections(mds,
                    deleteResultCallback);
        }
    };

    /**
     * On success, the entries named by the returned mds are removed locally and edit mode ends; on
     * failure, the list and edit mode stay as they are and a toast is shown.
     */
    CollectionOpListener deleteResultCallback = new CollectionOpListener() {
        @Override
        public void onResult(ArrayList<String> mds, boolean isSuccess) {
            if (isSuccess) {
                adapter.removeItems(mds);
                exitEditMode();
            } else {
                ToastUtil.createToast(UserCollectActivity.this, R.string.yf_collect_delete_failed,
                        1);
            }
        }

    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press only starts edit mode when it is not already active; both branches
            // return false and leave the event unconsumed.
            if (adapter.isEditMode()) {
                return false;
            }
            enterEditMode();
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i(TAG, "onItemClickListener, position=" + position);
            // In edit mode, a tap toggles that row and tells onSelectChange whether every item is
            // now selected.
            if (adapter.isEditMode()) {
                adapter.toggleSelect(position);
                onSelectChange(adapter.isAllSelected());
            } else {
                CollectionModel model = (CollectionModel) adapter.getItem(position);
                if (model == null) {
                    return;
                }

                // Copies the collection entry into a play request tagged with this page's stat
                // name and with the transition animation enabled.
                VideoPlayBean bean = new VideoPlayBean();
                bean.picUrl = model.pic;
                bean.md = model.md;
                bean.refUrl = model.url;
                bean.title = model.title;
                bean.duration = model.duration;
                VideoExtraStatInfo statInfo = new VideoExtraStatInfo();
                statInfo.page = "mycollections";
                bean.statInfo = statInfo;
                bean.pageConfig = new VideoDetailPageConfig().setTransitionAnimEnable(true);

                // 转场动画
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                // The row's thumbnail is captured as a bitmap and packed with its ImageView into a
                // bundle that the detail page uses for the transition.
                Bitmap bMap = ViewUtils.captureView(imageView);
                bean.putBundle(TransitionBundleFactory.createBundle(UserCollectActivity.this, imageView, bMap));
                PlayConditionController.getInstance(UserCollectActivity.this)
                        .gotoVideoDetail(UserCollectActivity.this, bean, 0, 0);

            }
        }
    };

    /**
     * Connects this list to the base class's edit frame: editing is offered only while the list
     * has items, and during editing pull-to-refresh and load-more are turned off so no reload
     * changes the list under the selection.
     */
    private EditPage editListener = new EditPage() {
        @Override
        public void setCallback(EditCallback callback) {
        }

        @Override
        public boolean isEditable() {
            // The null check covers calls made before setup has created the adapter.
            return adapter != null && adapter.getCount() > 0;
        }

        @Override
        public List<BottomMenuItem> getBottomItems() {
            return null;
        }

        @Override
        public void selectItem(int pos) {
        }

        @Override
        public void onEditStart() {
            ptrLayout.setPullToRefreshEnable(false);
            refreshLayout.setLoadMoreEnable(false);
            adapter.setEditMode(true);
        }

        @Override
        public void onEditEnd() {
            ptrLayout.setPullToRefreshEnable(true);
            refreshLayout.setLoadMoreEnable(true);
            adapter.setEditMode(false);
        }

        @Override
        public void onSelectAll() {
            adapter.selectAll();
        }

        @Override
        public void onDeselectAll() {
            adapter.deselectAll();
        }

        @Override
        public int getSelectedCount() {
            ArrayList<String> list = adapter.getSelectedItems();
            // A null selection list counts as zero selected items.
            return list != null ? list.size() : 0;
        }

        @Override
        public int getListCount() {
            return adapter.getCount();
        }

        @Override
        public int getFlags() {
            return 0;
        }

    };

    /**
     * 收藏回调
     */
    private CollectionLoadListener collectionCallback = new CollectionLoadListener() {

        // A page number of 0 or below means a first page: items are replaced and the footer is
        // reset. A later page is appended and the footer is finished through the delayed call. The
        // prompt is chosen afterwards: a missing network wins, and otherwise a null or empty page
        // shows the no-more footer; for example, page 3 returning 0 items marks the end of the
        // list.
        @Override
        public void onListLoaded(List<CollectionModel> list, int currentPage, int totalPage) {
            // The parameter shadows the field, so the qualified this is needed to store it.
            UserCollectActivity.this.currentPage = currentPage;
            if (currentPage <= 0) {
                adapter.setItems(list);
                refreshLayout.finishLoadMore();
            } else {
                adapter.addItems(list);
                refreshLayout.finishLoadMoreDelayed(true);
            }

            invalidateOptionsMenu();

            // Ends the pull-to-refresh header for first pages and for appended pages alike.
            ptrLayout.refreshComplete();

            Log.d(TAG, "show prompt text");
            if (!NetworkUtils.isNetworkAvailable(UserCollectActivity.this)) {
                refreshLayout.setPromptText(getString(R.string.yf_check_network));
            } else if (list == null || list.isEmpty()) {
                refreshLayout.showNoMoreFooter();
            }
        }

        @Override
        public void onLoadFailed(int code, int currentPage) {
            Log.d(TAG, "onFailed()+errorState"+code);
            // Every failure ends the header and footer loading states; only code 2 shows a retry
            // prompt.
            ptrLayout.refreshComplete();
            refreshLayout.finishLoadMore();
            if(code == 2) {
                refreshLayout.setPromptTextRes(R.string.yf_load_fail_retry);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no later load result touches this activity's
        // views.
        CollectionManager.getInstance(this).removeLoadListener(collectionCallback);
        super.onDestroy();
    }
}
