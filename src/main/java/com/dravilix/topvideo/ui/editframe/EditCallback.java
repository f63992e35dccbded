/*
 * Lets an edit page drive its host screen: register itself, report editability and select-all
 * state, set the delete listener, and query or switch edit mode.
 */
package com.dravilix.topvideo.ui.editframe;

import com.dravilix.topvideo.ui.editframe.widget.BottomEditView;

public interface EditCallback {
	public void setEditPage(EditPage page);

	public void setDeleteListener(BottomEditView.OnDeleteClickListener listener);

	public void setEditable(boolean editable);

	public void onSelectChange(boolean allSelected);

	public boolean isEditing();

	public void enterEditMode();

	public void exitEditMode();
}
