/*
 * Wraps any content view in a vertical layout with a hidden edit bar below it, and switches a list
 * screen between normal and edit mode. The registered EditPage supplies editability, counts and
 * optional bottom menu items, and the activity mirrors that state into the toolbar's edit and
 * cancel items and the bottom bars. Menu items are only looked up in onPrepareOptionsMenu, so
 * calls made before the menu exists invalidate it instead. The needCallback overloads let changes
 * reported by the page update the UI without calling back into the page. Back and home leave edit
 * mode before leaving the screen.
 */
package com.dravilix.topvideo.ui.editframe.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.ui.editframe.EditCallback;
import com.dravilix.topvideo.ui.editframe.EditPage;
import com.dravilix.topvideo.ui.editframe.widget.BottomEditView;
import com.dravilix.topvideo.ui.editframe.widget.BottomMenuItem;

import java.util.List;

public class BaseEditListActivity extends BaseToolBarActivity implements EditCallback, BottomEditView.OnMenuItemClickListener {
	private static final String TAG = "BaseEditListActivity";
	private MenuItem editMenuItem;
	private MenuItem cancelMenuItem;
	private LinearLayout editRoot;
	private BottomEditView editBar;
	private BottomEditView userBottomBar;
	/**
	 * Edit mode flag that isEditing reports; applyEditable and onSelectChange branch on it.
	 */
	private boolean editing = false;
	private EditPage editPage;
	/**
	 * Select-all state shown on the edit bar; each select click flips it.
	 */
	private boolean allSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
        // Rebuilding the menu runs onPrepareOptionsMenu, which captures the menu items and applies
        // the current editability.
        supportInvalidateOptionsMenu();
	}

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // Weight 1 lets the content take the height left over once the edit bar and any user bar
        // below it are measured.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
        );
        // Each call creates a new root and edit bar, so setDeleteListener and showEditBar act on
        // the bar from the latest call.
        editRoot = new LinearLayout(this);
        editRoot.removeAllViews();
        editRoot.setOrientation(LinearLayout.VERTICAL);
        editRoot.addView(v, layoutParams);
        editBar = new BottomEditView(this);
        editBar.setOnMenuItemClickListener(this);
        // Hidden until showEditBar runs during enterEditMode.
        editBar.setVisibility(View.GONE);
        editBar.setOnSelectClickListener(selectClickListener);
        editRoot.addView(editBar);
        super.setContentView(editRoot);
    }

    @Override
    public void setContentView(View v) {
        Log.i(TAG, "setContentView.");
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu menu: " + menu);
		getMenuInflater().inflate(R.menu.yf_topv_edit, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu");
		// The items are only reachable here, so they are kept for the enter and exit methods to
		// toggle directly.
		editMenuItem = menu.findItem(R.id.topv_edit);
		cancelMenuItem = menu.findItem(R.id.topv_cancel);
		applyEditable(isEditable());
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean isEditable() {
		// No page registered counts as not editable.
		return editPage != null && editPage.isEditable();
	}

	private void startEditPage() {
		if (editPage != null)
			editPage.onEditStart();
	}

	private void endEditPage() {
		if (editPage != null)
			editPage.onEditEnd();
	}

	private void selectAllPage() {
		if (editPage != null)
			editPage.onSelectAll();
	}

	private void deselectAllPage() {
		if (editPage != null)
			editPage.onDeselectAll();
	}

	@Override
	public boolean isEditing() {
		return editing;
	}

	protected boolean isAllSelected() {
		return allSelected;
	}

	@Override
	public void enterEditMode() {
		enterEditMode(true);
	}

	@Override
	public void exitEditMode() {
		exitEditMode(true);
	}

	/**
	 * In edit mode, editable keeps cancel shown and edit hidden, while false drops out of edit
	 * mode; outside edit mode, editable refreshes the bottom views and the edit item follows the
	 * flag.
	 */
	protected void applyEditable(boolean editable) {
		Log.d(TAG, "setEditable mEditing: " + editing + " editable: " + editable + ", mEditMenu:" + editMenuItem);

		if (cancelMenuItem != null) {
			cancelMenuItem.setVisible(isEditable() && !editable);
		}
		if (editing) {
			if (editable) {
				if (cancelMenuItem != null)
					cancelMenuItem.setVisible(true);
				if (editMenuItem != null)
					editMenuItem.setVisible(false);
			} else {
				// No callback: the page itself reported it is no longer editable, so onEditEnd is
				// not sent back to it.
				exitEditMode(false);
			}
		} else {
			if (editing == false && editable) {
				updateBottomViews();
			}
			if (editMenuItem != null) {
				editMenuItem.setVisible(editable);
			} else {
				// Before the menu exists, the menu is invalidated again; onPrepareOptionsMenu then applies
				// visibility.
				supportInvalidateOptionsMenu();
			}
		}
	}

	@Override
	public void setDeleteListener(BottomEditView.OnDeleteClickListener listener) {
		// A listener set before setContentView has created the edit bar is dropped.
		if (editBar != null) editBar.setOnDeleteClickListener(listener);
	}

	/**
	 * The flag is set before startEditPage so the page sees isEditing true; the selection is then
	 * reset on the bar only, without telling the page.
	 */
	private void enterEditMode(boolean needCallback) {
		Log.d(TAG, "toEditMode: " + editMenuItem);
		editing = true;
		if (cancelMenuItem != null)
			cancelMenuItem.setVisible(true);
		if (editMenuItem != null) {
			editMenuItem.setVisible(false);
		} else {
			// With no menu yet, onPrepareOptionsMenu later calls applyEditable with editing true,
			// which shows cancel and hides edit.
			supportInvalidateOptionsMenu();
		}
		showEditBar();
		if (needCallback)
			startEditPage();
		setAllSelected(false, false);
	}

	private void showEditBar() {
		if (editPage != null) {
			editBar.setVisibility(View.VISIBLE);
			// Flags are tested as a bit mask: flags 1 gives 1 & 1 = 1 > 0, so the user bar is
			// hidden while editing.
			if ((editPage.getFlags() & EditPage.FLAG_USER_BOTTOM) > 0 && userBottomBar != null)
				userBottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores the normal-mode bottom area: the edit bar goes and the user bar shows only for
	 * pages with FLAG_USER_BOTTOM.
	 */
	private void updateBottomViews() {
		if (editBar != null) {
			editBar.setVisibility(View.GONE);
		}
		if (editPage != null && (editPage.getFlags() & EditPage.FLAG_USER_BOTTOM) > 0) {
			showUserBottomView();
		} else if (userBottomBar != null) {
			userBottomBar.setVisibility(View.GONE);
		}
	}

	private void showUserBottomView() {
		if (editPage == null) return;
		Log.i(TAG, "showUserBottomView.");
		List<BottomMenuItem> items = editPage.getBottomItems();
		if (items != null && !items.isEmpty() && editPage.isEditable()) {
			// The user bar is built once, appended below the edit bar in editRoot, and reused, so
			// setContentView must have run first.
			if (userBottomBar == null) {
				userBottomBar = new BottomEditView(this);
				userBottomBar.setOnMenuItemClickListener(this);
				editRoot.addView(userBottomBar);
			}
			userBottomBar.setMenuItems(items, true);
			userBottomBar.setVisibility(View.VISIBLE);
			Log.i(TAG, "end showUserBottomView.");
		} else if (userBottomBar != null) {
			userBottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * With needCallback false only the bar is updated, since the page already holds this state;
	 * with true the page is told first and the flag is then recomputed from its counts.
	 */
	private void setAllSelected(boolean selected, boolean needCallback) {
		Log.d(TAG, "setAllSelected allSelected: " + selected + " needCallback: " + needCallback);
		allSelected = selected;
		if (editBar != null)
			editBar.setSelectAll(allSelected);
		if (needCallback) {
			if (selected) {
				selectAllPage();
			} else {
				deselectAllPage();
			}
			if (editPage != null) {
				Log.d(TAG, "mEditPage.getSelectNumber()" + editPage.getSelectedCount() + ", mEditPage.getListNumber(): " + editPage.getListCount());
				// Counts decide, not the request: after select-all on 5 rows, 5 >= 5 gives true;
				// with 0 rows, 0 >= 0 also gives true.
				allSelected = editPage.getSelectedCount() >= editPage.getListCount();
				editBar.setSelectAll(allSelected);
			}
		}
		// The selected-count badge is refreshed from the page on every path.
		if (editBar != null && editPage != null)
			editBar.setSelectNumber(editPage.getSelectedCount());

	}

	/**
	 * Mirrors enterEditMode; the final invalidation reruns onPrepareOptionsMenu so menu visibility
	 * is reapplied from isEditable.
	 */
	public void exitEditMode(boolean needCallback) {
		editing = false;
		if (cancelMenuItem != null)
			cancelMenuItem.setVisible(false);
		if (editMenuItem != null)
			editMenuItem.setVisible(true);
		updateBottomViews();
		if (needCallback)
			endEditPage();
		setAllSelected(false, false);
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed mEditing: " + editing);
		// While editing, back only leaves edit mode and the activity stays open.
		if (editing) {
			exitEditMode(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home is routed through onBackPressed, so it also exits edit mode first.
				onBackPressed();
				break;
			case R.id.topv_edit:
				enterEditMode(true);
				break;
			case R.id.topv_cancel:
				exitEditMode(true);
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	public void setEditPage(EditPage page) {
		editPage = page;
		// A null page counts as not editable, which, while editing, exits edit mode without a
		// callback.
		applyEditable(page != null && page.isEditable());
	}

	@Override
	public void onSelectChange(boolean allSelected) {
		Log.d(TAG, "onSelectChange allSelected: " + allSelected + " mEditing: " + editing);
		// Selection reports are ignored outside edit mode and are not echoed back to the page.
		if (editing)
			setAllSelected(allSelected, false);
	}

	@Override
	public void setEditable(boolean editable) {
		Log.d(TAG, "onEditableChange editable: " + editable + " mEditing: " + editing);
		applyEditable(editable);
	}

	private BottomEditView.OnSelectClickListener selectClickListener = new BottomEditView.OnSelectClickListener() {
		@Override
		public void onSelect(boolean currentState) {
			Log.d(TAG, "onSelectClick mAllSelected: " + allSelected);
			// currentState is ignored; the activity flips its own flag and asks the page to apply
			// it.
			setAllSelected(!allSelected, true);
		}
	};

	@Override
	public void onMenuItemClick(View view, int id) {
		// Ids from both the edit bar and the user bar land here and are passed to the page.
		if (editPage != null)
			editPage.selectItem(id);
	}

}
