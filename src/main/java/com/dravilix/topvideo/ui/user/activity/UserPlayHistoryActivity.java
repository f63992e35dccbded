package com.dravilix.topvideo.ui.user.activity;

import android.os.Bundle;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.editframe.EditActionListener;
import com.dravilix.topvideo.ui.editframe.activity.BaseEditListActivity;
import com.dravilix.topvideo.ui.editframe.EditableListView;
import com.dravilix.topvideo.ui.user.fragment.UserPlayHistoryFragment;

/**
 * Wires the history fragment declared in the layout to this activity's edit mode.
 */
public class UserPlayHistoryActivity extends BaseEditListActivity {
	private static final String TAG = UserPlayHistoryActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_act_user_play_history);
		// The fragment comes from the XML layout, so it exists right after setContentView. The
		// casts require that it implements EditableListView and that this activity implements
		// EditActionListener.
		UserPlayHistoryFragment fragment = (UserPlayHistoryFragment) getSupportFragmentManager().findFragmentById(R.id.frag_user_play_hisotry);
		fragment.setEditActionListener((EditActionListener) this);
		setEditableListView((EditableListView) fragment);
	}

}
