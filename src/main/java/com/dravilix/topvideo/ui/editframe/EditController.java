package com.dravilix.topvideo.ui.editframe;

/**
 * Edit frame as seen by a page that is hosted in it: the page switches edit mode on and reports
 * its selection.
 */
public interface EditController {
	public void startEdit();

	public boolean isEditing();

	public void setEditEnabled(boolean enabled);

	public void updateSelectedCount(int count);
}
