package com.dravilix.topvideo.ui.editframe;

import com.dravilix.topvideo.ui.editframe.widget.BottomMenuItem;

import java.util.List;

/**
 * A page that can be edited through an EditController: it supplies its bottom menu and follows
 * the edit and selection actions.
 */
public interface EditModeHost {
	public void setEditController(EditController controller);

	public boolean hasItems();

	public List<BottomMenuItem> buildBottomMenu();

	public void onBottomMenuItemClick(int id);

	public void onEditStarted();

	public void onEditFinished();

	public void onSelectAll();

	public void onDeselectAll();
}
