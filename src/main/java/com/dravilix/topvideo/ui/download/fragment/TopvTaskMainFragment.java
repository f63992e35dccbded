/*
 * Hosts a two-page pager of download task lists, with one tab per page, and runs one shared edit
 * mode across both pages. Tab clicks and swipes both end in onPageSelected. It syncs the tab
 * highlight, sends hide and show calls to the page fragments, cancels any edit on the page being
 * left and re-checks whether the new page can be edited. Edit mode exists only as the bottom
 * menu's visibility. Entering it hides the edit menu item, shows the batch-action bar and calls
 * startEdit on the current page, and cancelEdit undoes each of these steps. The fragment passes
 * itself to the page adapter as an EditListener, and its callbacks re-check editability, refresh
 * the select-all state or start edit mode.
 */
package com.dravilix.topvideo.ui.download.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.stat.PageLifecycle;
import com.dravilix.topvideo.ui.download.adapter.TopvTaskPageAdapter;

public class TopvTaskMainFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, EditListener {
    private static final String TAG = "TopvTaskMainFragment";


    /**
     * Pager positions of the two pages; onPageSelected, showProcessPage and showFinishPage compare
     * the pager's item against these.
     */
    private static final int PAGE_PROCESS = 0;

    private static final int PAGE_FINISH = 1;

    private static final int NONE = -1;

    private static final int UNKNOWN = -2;

    private TextView processTab;
    private TextView finishTab;

    private ViewPager viewPager;
    private TopvTaskPageAdapter pageAdapter;

    /**
     * Stays null until onPrepareOptionsMenu runs, so each method that toggles it checks for null
     * and otherwise calls g() on the activity.
     */
    private MenuItem editMenuItem;

    private View bottomMenu;
    private View downloadView;
    private View pauseView;
    private View deleteView;

    private Button selectAllButton;

    /**
     * Last page reported by onPageSelected; it lets onPageSelected hide and cancel edit on the
     * page being left before it is overwritten.
     */
    private int currentPage = PAGE_PROCESS;

    /**
     * Mirrors the select-all button; setAllSelected keeps this flag and the button text in step.
     */
    private boolean allSelected = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Log.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		
		// setupView must run first, because initPageState and setupActionBar use the tabs, pager
		// and views it looks up.
		final View rootView = setupView(inflater);

        initPageState();

        setupActionBar();
		
		// Without this flag the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu");
		// Every menu preparation hides the edit item again; it becomes visible only through
		// cancelEdit or setEditable(true).
		editMenuItem = menu.findItem(R.id.topv_edit);
		editMenuItem.setVisible(false);
		
		super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean processed = false;

        switch(item.getItemId()) {
            case R.id.topv_edit: {
                enterEditMode();

                processed = true;
                break;
            }

            default:
                // Items other than edit go to the superclass, and its result is returned.
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
	}

	private void setupActionBar() {
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.d(true);
        actionBar.e(false);
        actionBar.c(false);

        // The custom action bar view holds the select-all and cancel buttons, and both are routed
        // to onClick.
        View actionCustomContainer = View.inflate(getActivity(), R.layout.yf_actbar_edit, null);
        actionBar.setCustomView(actionCustomContainer);
        selectAllButton = (Button) actionCustomContainer.findViewById(R.id.yf_actionbar_all);
        selectAllButton.setOnClickListener(this);
        actionCustomContainer.findViewById(R.id.yf_actionbar_cancel).setOnClickListener(this);
    }

	private View setupView(LayoutInflater inflater) {
        Log.d(TAG, "setupView Activity: " + this.getActivity() + " FragmentManager" + this.getFragmentManager());
		final View rootView = inflater.inflate(R.layout.yf_frag_task_main, null);
		
		viewPager = (ViewPager) rootView.findViewById(R.id.task_viewpager);

		viewPager.setOnPageChangeListener(this);
		// Pages are nested fragments, so the adapter gets the child fragment manager, and this
		// fragment is passed as their edit listener.
		pageAdapter = new TopvTaskPageAdapter(getActivity().getApplicationContext(), getChildFragmentManager(), this);
		viewPager.setAdapter(pageAdapter);

        // Seeds currentPage from the pager, which is 0 for a newly set adapter, so the first
        // onPageSelected hides the correct page.
        currentPage = viewPager.getCurrentItem();
		
		processTab = (TextView) rootView.findViewById(R.id.title_process);
		processTab.setOnClickListener(this);
		finishTab = (TextView) rootView.findViewById(R.id.title_finish);
		finishTab.setOnClickListener(this);
		
		bottomMenu = rootView.findViewById(R.id.task_bottom_menu);

        deleteView = bottomMenu.findViewById(R.id.task_bottom_menu_delete);
        downloadView = bottomMenu.findViewById(R.id.task_bottom_menu_download);
        pauseView = bottomMenu.findViewById(R.id.task_bottom_menu_pause);

        deleteView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        pauseView.setOnClickListener(this);
		

		// Back while the bottom menu is shown leaves edit mode and consumes the key; any other
		// case returns false so default handling goes on.
		rootView.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean processed = false;
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					if(bottomMenu.getVisibility() == View.VISIBLE) {
						exitEditMode();
						processed = true;
					}					
				} 

				return processed;
			}
			
		});
		
		
		return rootView;
	}

    private void initPageState() {
        selectProcessTab();

        showProcessPage();
    }

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.yf_actionbar_all: {
				toggleSelectAll();
				break;
			}

			case R.id.yf_actionbar_cancel: {
				exitEditMode();
				break;
			}

			// The highlight is set at once; setCurrentItem then fires onPageSelected, which sets
			// the same highlight again.
			case R.id.title_process: {
                selectProcessTab();
                showProcessPage();
				break;
			}
			
			case R.id.title_finish: {
                selectFinishTab();
                showFinishPage();
				break;
			}

            // The batch action goes to the current page, then edit mode is left, whether or not
            // the page implements EditablePage.
            case R.id.task_bottom_menu_download:
            case R.id.task_bottom_menu_pause:
            case R.id.task_bottom_menu_delete: {
                performBatchAction(v.getId());
                exitEditMode();
                break;
            }
			
			default: {
				break;
			}
		}
	}
    
    // Leaves edit mode if it is active; returns whether it was active
    public boolean isInEditMode(){
    	
    	boolean inEdit = false;
    	// Bottom menu visibility is the only edit-mode flag this class keeps.
    	if(bottomMenu.getVisibility() == View.VISIBLE) {
    		exitEditMode();
    		inEdit = true;
		}
    	
    	return inEdit;
    }	

	private void showProcessPage() {
		int currentItem = viewPager.getCurrentItem();
		// The guard skips a smooth scroll when the page is already shown.
		if(currentItem != PAGE_PROCESS){
			viewPager.setCurrentItem(PAGE_PROCESS, true);
		}
	}

    private void selectProcessTab() {
        processTab.setSelected(true);
        finishTab.setSelected(false);
    }

	
	private void showFinishPage() {
		int currentItem = viewPager.getCurrentItem();
		if(currentItem != PAGE_FINISH){
			viewPager.setCurrentItem(PAGE_FINISH, true);
		}
	
	}

    private void selectFinishTab() {
        processTab.setSelected(false);
        finishTab.setSelected(true);
    }



    @Override
    public void onPageScrollStateChanged(int i) {
		Log.d(TAG, "onPageScrollStateChanged state: " + i);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
		Log.d(TAG, "onPageSelected position: " + i);

        // Keeps the tab highlight in step with swipes as well as tab clicks.
        if(i == PAGE_FINISH){
            selectFinishTab();

		}

        else if(i == PAGE_PROCESS){
            selectProcessTab();
        }

        // Each page fragment is cast to PageLifecycle without a check. If i equals currentPage,
        // the same page gets onPageHide and then onPageShow.
        PageLifecycle cutpage = (PageLifecycle) pageAdapter.getFragment(currentPage);
		cutpage.onPageHide();
        PageLifecycle curpage = (PageLifecycle) pageAdapter.getFragment(i);
		curpage.onPageShow();

        // Edit is cancelled on the page being left, passed by its index, so its selection is
        // cleared before currentPage moves to i.
        if(currentPage != i){
            cancelEdit(currentPage);
            currentPage = i;
        }

		// Re-reads the new page's editability to set the edit item and the bottom-menu entries.
		checkEditable();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume and onPause send show and hide to the page now in the pager, so page visibility
        // follows the fragment lifecycle as well as paging.
        PageLifecycle curpage = (PageLifecycle) pageAdapter.getFragment(viewPager.getCurrentItem());
        curpage.onPageShow();
    }

    @Override
    public void onPause() {
        super.onPause();

        PageLifecycle curpage = (PageLifecycle) pageAdapter.getFragment(viewPager.getCurrentItem());
        curpage.onPageHide();
    }



	private void enterEditMode() {
        Log.d(TAG, "startEditMode");
        ActionBar actionBar;
        // If the menu has not been prepared yet, there is no item to hide, so g() is called on the
        // activity instead.
        if(editMenuItem!=null){
            editMenuItem.setVisible(false);
        }
        else{
            ((ActionBarActivity) getActivity()).g();
        }
        bottomMenu.setVisibility(View.VISIBLE);
        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.d(false);
        actionBar.e(true);
        actionBar.c(false);

        // Select-all is reset on each entry, so the button always starts on its select-all label.
        setAllSelected(false);
        selectAllButton.setText(R.string.yf_actionbar_all);

        int currentItem = viewPager.getCurrentItem();
        Fragment page = pageAdapter.getFragment(currentItem);

        // Only EditablePage pages are told to start editing; any other page just gets the bottom
        // bar.
        if(page instanceof EditablePage) {
            ((EditablePage) page).startEdit();
        }

        
	}

	private void exitEditMode() {
		// Targets the page now in the pager; onPageSelected calls cancelEdit with the old index
		// instead.
		cancelEdit(viewPager.getCurrentItem());
	}

    /**
     * Restores the normal UI whether or not edit mode was active, then asks the given page, if
     * editable, to drop its edit state.
     */
    private void cancelEdit(int page) {
        Log.d(TAG, "cancelEdit");
        ActionBar actionBar;
        if(editMenuItem!=null){
            editMenuItem.setVisible(true);
        }
        else{
            ((ActionBarActivity) getActivity()).g();
        }
        bottomMenu.setVisibility(View.GONE);

        setAllSelected(false);

        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.d(true);
        actionBar.e(false);
        actionBar.c(true);


        Fragment cancelPage = pageAdapter.getFragment(page);
        if(cancelPage instanceof EditablePage) {
            ((EditablePage) cancelPage).cancelEdit();
        }
    }

	private void toggleSelectAll() {
		// This local shadows the field. The flag is flipped, then the page is told to select or
		// clear all to match the new value: false becomes true, selectAll is called and the button
		// shows the cancel-all label.
		boolean allSelected = isAllSelected();
		Log.d(TAG, "clickAll allSelected: " + allSelected);

		setAllSelected(!allSelected);


        int currentItem = viewPager.getCurrentItem();
        Fragment page = pageAdapter.getFragment(currentItem);

        if(page instanceof EditablePage) {
			if(isAllSelected()) {
				((EditablePage) page).selectAll();
			} else {
				((EditablePage) page).unselectAll();
			}
        }
	}



    private boolean isAllSelected() {
		return allSelected;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState outState: " + outState);
	}

	private void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
		// The label names what the next click does: when everything is selected, toggleSelectAll
		// will clear the selection.
		selectAllButton.setText(this.allSelected ? R.string.yf_actionbar_cancel_all : R.string.yf_actionbar_all);
	}

    /**
     * menuResId is the clicked bottom-menu view id, and it picks the batch operation; pages that
     * are not EditablePage are ignored.
     */
    private void performBatchAction(int menuResId) {
        int currentItem = viewPager.getCurrentItem();
        Fragment page = pageAdapter.getFragment(currentItem);

        if(page instanceof EditablePage) {
            switch(menuResId) {
                case R.id.task_bottom_menu_download: {
                    ((EditablePage) page).downloadSelected();
                    break;
                }
                case R.id.task_bottom_menu_pause: {
                    ((EditablePage) page).pauseSelected();
                    break;
                }
                case R.id.task_bottom_menu_delete: {
                    ((EditablePage) page).deleteSelected();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void setMenuItemEnabled(int menuResId, boolean enabled) {

		// Pages may call this before onCreateView has set bottomMenu, or with an id not in the
		// menu; both cases are silently ignored.
		if(bottomMenu != null) {
			View menuItemView = bottomMenu.findViewById(menuResId);
			if(menuItemView != null) {
				menuItemView.setEnabled(enabled);
			}
		}
    }

    @Override
    public void onEditableChanged() {
        checkEditable();
    }

    @Override
    public void onSelectionChanged() {
        checkAllSelected();
    }

    @Override
    public void onEditRequested() {
        enterEditMode();
    }

    /**
     * Reads the page's own all-selected state, so the button follows manual selection: when every
     * item is ticked by hand, the page reports true and the label becomes cancel-all.
     */
    private void checkAllSelected() {
        int page = viewPager.getCurrentItem();

        Log.d(TAG, "checkAllSelected " + page);

        Fragment fragment = pageAdapter.getFragment(page);

        if(fragment instanceof EditablePage) {
            boolean allSelected;
            allSelected = ((EditablePage) fragment).isAllSelected();

            Log.d(TAG, "checkAllSelected allSelected: " + allSelected);
            setAllSelected(allSelected);
        }

    }

    private void setEditable(boolean editable) {
        Log.d(TAG, "setEditable " + editable);
        ActionBar actionBar;
		// Unless the page is editable and edit mode is already on, the edit item is shown or
		// hidden to match, and the bottom menu and action bar are reset to normal. If the page is
		// editable while editing, the fragment stays in edit mode and only clears the select-all
		// flag.
		if(!editable || bottomMenu.getVisibility() != View.VISIBLE) {
			if(editMenuItem!=null){
				editMenuItem.setVisible(editable);
			}
			else{
				((ActionBarActivity) getActivity()).g();
			}
			bottomMenu.setVisibility(View.GONE);
			actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
			actionBar.d(true);
			actionBar.e(false);
			actionBar.c(true);
		} else {
			setAllSelected(false);
		}
    }

    private void checkEditable() {
        int currentItem = viewPager.getCurrentItem();
        Log.d(TAG, "checkEditable " + currentItem);
        Fragment page = pageAdapter.getFragment(currentItem);
        if(page instanceof EditablePage) {
            boolean isEditable = ((EditablePage) page).isEditable();
            Log.d(TAG, "checkEditable isEditable = " + isEditable);
            setEditable(isEditable);
			// Each batch entry is shown only when the current page allows it; the other entries
			// are GONE so they take no space.
			deleteView.setVisibility(((EditablePage) page).canShowMenuItem(R.id.task_bottom_menu_delete) ? View.VISIBLE : View.GONE);
			downloadView.setVisibility(((EditablePage) page).canShowMenuItem(R.id.task_bottom_menu_download) ? View.VISIBLE : View.GONE);
			pauseView.setVisibility(((EditablePage) page).canShowMenuItem(R.id.task_bottom_menu_pause) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Contract for pages this fragment can drive in edit mode. It calls startEdit and cancelEdit,
     * selection changes and batch operations on the current page, and queries isEditable,
     * isAllSelected and canShowMenuItem to set up the action bar and bottom menu.
     */
    public interface EditablePage {

        void setEditListener(EditListener editListener);

        boolean isEditable();

        boolean isAllSelected();

        void startEdit();

        void selectAll();

        void unselectAll();

        void cancelEdit();

        void downloadSelected();

        void pauseSelected();

        void deleteSelected();

        /**
         * Takes one of the three bottom-menu view ids, and checkEditable uses the result to show
         * or hide that entry.
         */
        boolean canShowMenuItem(int menuResId);
	}
}
