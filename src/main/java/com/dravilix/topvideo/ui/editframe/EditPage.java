/*
 * Contract a list page fulfils so a host can switch its edit mode, select or clear all rows,
 * compare selected and total counts, and fetch bottom menu items when its flags include
 * FLAG_USER_BOTTOM.
 */
package com.dravilix.topvideo.ui.editframe;

import com.dravilix.topvideo.ui.editframe.widget.BottomMenuItem;

import java.util.List;

public interface EditPage {
	public static final int FLAG_USER_BOTTOM = 1;

	public void onSelectAll();

	public void onDeselectAll();

	public int getSelectedCount();

	public int getListCount();
	
	public boolean isEditable();

	public void setCallback(EditCallback callback);

	public void onEditStart();

	public void onEditEnd();

	public List<BottomMenuItem> getBottomItems();

	public void selectItem(int itemId);
	
	public int getFlags();
}
