/*
 * Shows a sticky-header list of areas and lets the user pick one. onCreate sets the layout and
 * binds the views, then sets up the action bar, builds the list from CategoryManager and asks for
 * coarse location permission. The list has a header, the current area, a second header and then
 * every other area. When a row is picked, the adapter calls onAreaSelected. That stores the choice
 * back in CategoryManager, sets result code 4101 and finishes the activity.
 */
package com.dravilix.topvideo.ui.video.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.category.CategoryManager;
import com.dravilix.topvideo.core.category.api.result.AreaInfo;
import com.dravilix.topvideo.core.category.model.AreaContentItem;
import com.dravilix.topvideo.core.category.model.AreaHeaderItem;
import com.dravilix.topvideo.core.category.model.AreaListItem;
import com.dravilix.topvideo.ui.video.adapter.AreaAdapter;
import com.dravilix.topvideo.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class TopAreaSelectActivity extends BaseToolBarActivity implements AreaAdapter.OnAreaSelectListener {
	public static final String TAG = "TopAreaSelectActivity";
	/**
	 * Request code handed to PermissionUtil; onRequestPermissionsResult does not check it and only
	 * passes the result on to the superclass.
	 */
	private static final int PERMISSION_REQUEST_CODE = 3;
	@BindView(R.id.yf_rv_area)
	RecyclerView mYfRvArea;
	private AreaAdapter areaAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_area_layout);
		// Must run before loadAreaList, which uses mYfRvArea; until this binding the field is
		// still null.
		ButterKnife.bind(this);

		initActionBar();
		loadAreaList();
		PermissionUtil.requestPermissions(this, PERMISSION_REQUEST_CODE, false, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled in initActionBar behaves like the back key, and returning true
			// marks the item as handled.
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void loadAreaList() {
		areaAdapter = new AreaAdapter(this);
		areaAdapter.setOnAreaSelectListener(this);
		// The adapter doubles as the layout manager's StickyHeaderHandler, so the adapter's list
		// decides which rows stick as headers.
		mYfRvArea.setLayoutManager(new StickyLayoutManager(this, areaAdapter));
		mYfRvArea.setAdapter(areaAdapter);

		// Example: with three other areas the list holds six items: header, current area, header,
		// then the three areas in the order getAreaList returns them.
		List<AreaListItem> items = new ArrayList<>();
		items.add(new AreaHeaderItem(getString(R.string.yf_area_current_title)));
		AreaContentItem areaContentItem = new AreaContentItem(CategoryManager.getInstance().getCurrentArea());
		// The divider is hidden under the single current-area row, since the next row is a header.
		areaContentItem.showDivider = false;
		items.add(areaContentItem);
		List<AreaInfo> otherAreas = CategoryManager.getInstance().getAreaList();
		items.add(new AreaHeaderItem(getString(R.string.yf_area_other_title)));
		for (AreaInfo area : otherAreas) {
			AreaContentItem areaItem = new AreaContentItem(area);
			items.add(areaItem);
		}

		areaAdapter.setItems(items);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		AreaInfo info = CategoryManager.getInstance().getSelectedArea();
		// With no selected area the toolbar keeps its default title; otherwise the selected area's
		// name is put into the title string.
		if (info != null) {
			actionBar.setTitle(getString(R.string.yf_area_select_activity_title, info.name));
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	public void onAreaSelected(AreaInfo areaInfo) {
		CategoryManager.getInstance().setSelectedArea(areaInfo);
		// The activity that launched this screen gets 4101 as the result code, with no data
		// Intent.
		setResult(4101);
		finish();
	}
}
