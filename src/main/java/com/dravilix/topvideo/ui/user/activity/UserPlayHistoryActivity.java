package com.dravilix.topvideo.ui.user.activity;

import android.os.Bundle;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.editframe.activity.BaseEditListActivity;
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
		// The fragment comes from the XML layout, so it exists right after setContentView. As an
		// EditPage it registers itself and its delete action with this activity's edit frame.
		UserPlayHistoryFragment fragment = (UserPlayHistoryFragment) getSupportFragmentManager().findFragmentById(R.id.frag_user_play_hisotry);
		fragment.setCallback(this);
	}

}
