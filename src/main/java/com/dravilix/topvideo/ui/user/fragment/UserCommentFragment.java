/*
 * Shows the user's own comments in a pull-to-refresh list, grouped under day headers, and lets
 * them be selected and deleted in an edit mode. Data comes from the shared UserCommentStore. The
 * fragment registers as its listener in onCreate, asks it to refresh or load more, and receives
 * every result in onCommentsLoaded, which rebuilds the adapter items. Edit mode is driven by an
 * EditController passed in through setEditController: a long press starts it, taps toggle
 * selection, and the bottom delete item sends the selected ids to the store before ending edit.
 * Tapping a comment outside edit mode is reported by the adapter and starts playback.
 */
package com.dravilix.topvideo.ui.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.DateFormatUtils;
import com.dravilix.base.widget.ptr.PullToRefreshBase;
import com.dravilix.base.widget.ptr.PullToRefreshBase.Mode;
import com.dravilix.base.widget.ptr.PullToRefreshListView;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.PlayHelper;
import com.dravilix.topvideo.core.user.UserCommentStore;
import com.dravilix.topvideo.core.user.mode.DateHeaderItem;
import com.dravilix.topvideo.core.user.mode.UserComment;
import com.dravilix.topvideo.core.user.mode.UserListItem;
import com.dravilix.topvideo.ui.editframe.widget.BottomMenuItem;
import com.dravilix.topvideo.ui.editframe.EditController;
import com.dravilix.topvideo.ui.editframe.EditModeHost;
import com.dravilix.topvideo.ui.user.adapter.UserCommentAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserCommentFragment extends Fragment implements  AdapterView.OnItemClickListener, 
															  AdapterView.OnItemLongClickListener, 
															  PullToRefreshBase.OnRefreshListener2<ListView>,
															  UserCommentStore.UserDataListener,
															  EditModeHost,
															  UserCommentAdapter.CommentSelectionListener {
	
	private static final String TAG = "UserCommentFragment";
	/**
	 * Id of the only bottom menu item, matched in onBottomMenuItemClick.
	 */
	private static final int MENU_DELETE = 1;
	
	private UserCommentAdapter adapter;
	private PullToRefreshListView listView;
	private EditController editController;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// The listener is set here, before onViewCreated triggers the first refresh, so that load
		// reports back to this fragment.
		UserCommentStore.getInstance(getActivity().getApplicationContext()).setListener(this);
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		UserCommentStore.getInstance(getActivity().getApplicationContext()).release();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater);
		return view;
	}
	
	private View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.yf_frag_user_comment, null);
		listView = (PullToRefreshListView)view.findViewById(R.id.listview);
		adapter = new UserCommentAdapter(getActivity());
		adapter.setCommentSelectionListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		((ListView)listView.getRefreshableView()).setOnItemLongClickListener(this);
		listView.setEmptyView(view.findViewById(R.id.empty_view));
		listView.setOnRefreshListener(this);
		// Only pull-down is allowed until a load returns comments; onCommentsLoaded widens it to
		// both directions.
		listView.setMode(Mode.PULL_FROM_START);
		return view;
	}
	
	@Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
    	super.onViewCreated(v, savedInstanceState);
    	loadComments();
    }
	
	private void loadComments() {
		UserCommentStore.getInstance(getActivity().getApplicationContext()).refreshComments();
	}
	
	private void loadMoreComments() {
		UserCommentStore.getInstance(getActivity().getApplicationContext()).loadMoreComments();
	}
	
	private void deleteComments(List<String> idList) {
		UserCommentStore.getInstance(getActivity().getApplicationContext()).deleteComments(idList);
	}
	
	@Override
	public void setEditController(EditController callback) {
		this.editController = callback;
	}


	@Override
	public boolean hasItems() {
		// The count includes date headers, but buildItemsWithDates adds headers only next to
		// comments, so it is above zero exactly when comments are loaded.
		return (adapter != null && adapter.getCount() > 0);
	}


	@Override
	public List<BottomMenuItem> buildBottomMenu() {
	    BottomMenuItem menuItem = new BottomMenuItem();
		menuItem.visible = true;
		menuItem.id = MENU_DELETE;
		menuItem.title = getString(R.string.delete);
		menuItem.enabled = true;
		menuItem.background = getResources().getDrawable(R.drawable.yf_bg_btm_red_menu);
	    List<BottomMenuItem> list = new ArrayList<BottomMenuItem>();
	    list.add(menuItem);
		return list;
	}


	@Override
	public void onBottomMenuItemClick(int id) {
		Log.d(TAG, "onBottomMenuItemClick menuId: " + id);
		switch(id) {
			case MENU_DELETE:
				deleteSelected();
				break;
				
			default:
				break;
		}
	}
	
	private void deleteSelected() {
		// Selected ids are read before finishEdit, since onEditFinished clears the adapter
		// selection.
		deleteComments(adapter.getSelectedIds());
    	editController.finishEdit();
	}

	
	
	@Override
	public void onEditStarted() {
		// Pulling is disabled while selecting so a refresh or load-more cannot swap the items
		// during selection.
		listView.setMode(Mode.DISABLED);
		adapter.setEditMode(true);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onEditFinished() {
		// Both pull directions are restored here whatever the number of loaded items.
		listView.setMode(Mode.BOTH);
		adapter.setEditMode(false);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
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
	public void onCommentsLoaded(List<UserComment> datas) {
		Log.d(TAG, "onUserCommentLoaded datas: " + datas + " mAdapter: " + adapter);
		// Only a pull gesture puts the list into refreshing; the first load from onViewCreated
		// does not, so this check avoids ending a refresh that never started.
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
		// Pull-up, which loads more, is offered only when comments exist; a null or empty result
		// leaves only pull-down refresh.
		Mode mode = (datas != null && datas.size() > 0) ? Mode.BOTH : Mode.PULL_FROM_START;
		listView.setMode(mode);
		adapter.setItems(buildItemsWithDates(datas));
		adapter.notifyDataSetChanged();
		// Edit is allowed only with items present, and the controller's selected count is resynced
		// with the adapter after the items change.
		editController.setEditEnabled(hasItems());

		editController.updateSelectedCount(adapter.getSelectedCount());
	}
	
	// Inserts a date header before each run of comments from the same day
	private List<UserListItem> buildItemsWithDates(List<UserComment> datas) {
		// Returns null, not an empty list, for null or empty input. Each comment's date is
		// compared only with the previous one, so days A, A, B give [header A, c1, c2, header B,
		// c3]; out-of-order input can give one day two headers. A null date adds no header and the
		// comment stays under the previous header.
		List<UserListItem> list = null;
		String lastDate = null;
		if (datas != null && datas.size() > 0) {
			list = new ArrayList<UserListItem>();
			for (UserComment item : datas) {
				// Multiplying by the long literal 1000l makes the product a long, so a large time
				// value cannot overflow int arithmetic.
				String date = DateFormatUtils.formatDate(getActivity(), item.time * 1000l);
				if (date != null && !date.equals(lastDate)) {
					list.add(new DateHeaderItem(date));
					lastDate = date;
				}
				list.add(item);
			}
		}
		return list;
	}
	
	private boolean isEditing() {
		// False while no controller has been set.
		return (editController != null && editController.isEditing());
	}
	
	private void playComment(UserComment comment) {
		// Builds a MediaItem from the comment's video fields, with duration scaled by 1000, and
		// asks PlayConditionController to start it from the current activity.
		MediaItem mItem = PlayHelper.getMediaItemForCache(comment.videoUrl, comment.videoId, comment.title, comment.imageUrl, comment.duration * 1000, null);
		PlayConditionController.getInstance(getActivity().getApplicationContext()).requestPlay(getActivity(), mItem, 1 , "VALUE_CALLER_USER_COMMNET");
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = null;
		if (parent != null) {
			adapter = parent.getAdapter();
		}
		
		Log.d(TAG, "onItemClick position: " + position + " adapter: " + adapter);
		
		// The item is looked up through the parent's adapter so the position matches any header
		// views the list puts in front of this adapter's rows.
		if (adapter != null && adapter instanceof Adapter) {
			Adapter listAdapter = (Adapter)adapter;
			Object obj = listAdapter.getItem(position);
			Log.d(TAG, "onItemClick itemObj: " + obj);
			
			// Date headers are not UserComment and are ignored; outside edit mode a tap does
			// nothing here, since playback goes through onCommentClick.
			if (obj != null && obj instanceof UserComment) {
				UserComment comment = (UserComment)obj;
				if (isEditing()) {
				    this.adapter.toggleSelection(comment.id);
					editController.updateSelectedCount(this.adapter.getSelectedCount());
				}
			}
		}
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean ret = false;
		
		boolean isEditing = isEditing();
		Log.d(TAG, "onItemLongClick isEditing: " + isEditing);
		// In edit mode the press is not handled and false is returned, leaving the event
		// unconsumed.
		if (!isEditing) {
			Adapter adapter = null;
			if (parent != null) {
				adapter = parent.getAdapter();
			}
			
			Log.d(TAG, "onItemLongClick position: " + position + " adapter: " + adapter);

			if (adapter != null && adapter instanceof Adapter) {
				Object obj = ((Adapter)adapter).getItem(position);
				Log.d(TAG, "onItemLongClick position: " + position + " itemObj: " + obj);
				
				if (obj != null && obj instanceof UserComment) {
					UserComment comment = (UserComment)obj;
					// Edit starts first, then the pressed comment becomes the first selection;
					// returning true consumes the press.
					editController.startEdit();
					this.adapter.toggleSelection(comment.id);
					editController.updateSelectedCount(this.adapter.getSelectedCount());
					return true;
				}
			}
		}
		return ret;
	}


	@Override
	public void onCommentClick(UserListItem comment, int requestType) {
		// Playback happens only outside edit mode; requestType is not used.
		if (!isEditing() && comment != null && comment instanceof UserComment) {
			playComment((UserComment)comment);
		}
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadComments();
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reached only in Mode.BOTH, which onCommentsLoaded sets when comments exist.
		loadMoreComments();
	}
}
