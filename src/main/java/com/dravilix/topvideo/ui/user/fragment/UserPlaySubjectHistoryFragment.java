/*
 * Hosts two history pages, play history and subject history, in a ViewPager with a clickable tab
 * header, keeping the tab highlight and the page in step in both directions. The attaching
 * activity is expected to implement HistoryHost, which is told when options should be enabled and
 * when the subject page is shown. For edit mode this fragment only relays: setEditController hands
 * the controller to the page adapter and registers the adapter's editable fragment with the host.
 * Its own EditModeHost methods do nothing, report no items and return no menu.
 */
package com.dravilix.topvideo.ui.user.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.editframe.EditController;
import com.dravilix.topvideo.ui.editframe.EditModeHost;
import com.dravilix.topvideo.ui.editframe.widget.BottomMenuItem;
import com.dravilix.topvideo.ui.user.adapter.UserPlaySubjectHistoryPageAdapter;

import java.util.List;

public class UserPlaySubjectHistoryFragment extends Fragment 
									       implements ViewPager.OnPageChangeListener,
									       View.OnClickListener,
									       EditModeHost {
	
	private static final String TAG = "UserPlaySubjectHistoryFragment";
	private static final int TAB_PLAY_HISTORY = 0;
	private static final int TAB_SUBJECT_HISTORY = 1;
	
	private LinearLayout playHistoryTab;
	private LinearLayout subjectHistoryTab;
	private ViewPager viewPager;
	private UserPlaySubjectHistoryPageAdapter pageAdapter;
	private EditController editController;
	private int currentPage = TAB_PLAY_HISTORY;
	/**
	 * Stays null if the activity does not implement HistoryHost, because the cast failure is only
	 * logged.
	 */
	private HistoryHost callback;
	
	/**
	 * Callbacks the containing activity provides; they are called on menu preparation, on page
	 * changes and when an edit controller is set.
	 */
	public static interface HistoryHost {
		void setOptionsEnabled(final boolean enabled);
		void onSubjectPageSelected();
		void attachEditable(EditModeHost editable);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (HistoryHost)activity;
		} catch(ClassCastException e) {
			Log.i(TAG, e.toString());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = setupView(inflater);
		// Makes the system call onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		return view;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Options are enabled on every menu preparation, whichever page is showing.
		callback.setOptionsEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}
	
	private View setupView(LayoutInflater inflater) {
		Log.d(TAG, "setupView Activity: " + getActivity() + " FragmentManager" + getFragmentManager());
		View view = inflater.inflate(R.layout.yf_frag_play_subject_history_main, null);
		viewPager = (ViewPager)view.findViewById(R.id.play_subject_history_viewpager);
		viewPager.setOnPageChangeListener(this);
		// The child fragment manager makes the page fragments owned by this fragment.
		pageAdapter = new UserPlaySubjectHistoryPageAdapter(getActivity().getApplicationContext(), getChildFragmentManager());
		viewPager.setAdapter(pageAdapter);
		currentPage = viewPager.getCurrentItem();
		
		playHistoryTab = (LinearLayout)view.findViewById(R.id.title_play_history);
		playHistoryTab.setOnClickListener(this);
		subjectHistoryTab = (LinearLayout)view.findViewById(R.id.title_subject_history);
		subjectHistoryTab.setOnClickListener(this);
		
		// The header starts on the play history tab, and showPlayHistoryPage moves the pager only
		// if it is on another page.
		highlightPlayHistoryTab();
		showPlayHistoryPage();
		return view;
	}
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int arg0) {
		Log.d(TAG, "onPageSelected position: " + arg0);
		if (arg0 == TAB_SUBJECT_HISTORY) { //不支持编辑,显示没有编辑栏
			highlightSubjectTab();
			// The subject page is reported to the host and options are turned off; selecting the
			// play history page turns them back on.
			callback.onSubjectPageSelected();
			callback.setOptionsEnabled(false);
		} else if (arg0 == TAB_PLAY_HISTORY) {
			highlightPlayHistoryTab();
			callback.setOptionsEnabled(true);
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.title_play_history:
				// The tab is highlighted at once; moving the pager then fires onPageSelected,
				// which highlights again and updates the host.
				highlightPlayHistoryTab();
				showPlayHistoryPage();
				break;
	
			case R.id.title_subject_history:
				highlightSubjectTab();
				showSubjectHistoryPage();
				break;
				
			default:
				break;
		}
	}
	
	private void showPlayHistoryPage() {
		// setCurrentItem is skipped when the pager is already on this page; otherwise the switch
		// is animated.
		if (viewPager.getCurrentItem() != TAB_PLAY_HISTORY) {
			viewPager.setCurrentItem(TAB_PLAY_HISTORY, true);
		}
	}
	
	private void highlightPlayHistoryTab() {
		playHistoryTab.setSelected(true);
		subjectHistoryTab.setSelected(false);
	}
	
	private void showSubjectHistoryPage() {
		if (viewPager.getCurrentItem() != TAB_SUBJECT_HISTORY) {
			viewPager.setCurrentItem(TAB_SUBJECT_HISTORY, true);
		}
	}
	
	private void highlightSubjectTab() {
		playHistoryTab.setSelected(false);
		subjectHistoryTab.setSelected(true);
	}


	@Override
	public void setEditController(EditController callback) {
		this.editController = callback;
		// Before onCreateView builds the page adapter, the controller is only stored; setupView
		// does not forward it later.
		if (pageAdapter != null){
			Log.i(TAG, "设置编辑。。。。");
			pageAdapter.setEditController(this.editController);
			// The host gets the page adapter's editable fragment, not this one, as the target of
			// edit actions.
			this.callback.attachEditable(pageAdapter.getEditableFragment());
		}
	}


	/**
	 * This method and the empty edit methods below leave all edit handling to the fragment
	 * registered through attachEditable.
	 */
	@Override
	public boolean hasItems() {
		return false;
	}


	@Override
	public List<BottomMenuItem> buildBottomMenu() {
		return null;
	}


	@Override
	public void onBottomMenuItemClick(int id) {
		
	}

	@Override
	public void onEditStarted() {
	}

	@Override
	public void onEditFinished() {
	}

	@Override
	public void onSelectAll() {
	}

	@Override
	public void onDeselectAll() {
	}
}
