/*
 * Activity events a page receives from its host: lifecycle steps, activity results, key presses
 * and configuration changes, each with its own callback.
 */
package com.dravilix.topvideo.ui.video.page.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

public interface ActivityStateListener {
	void onActivityPause();
	
	void onActivityResume();
	
	void onActivityStop();
	
	void onActivityResult(int requestCode, int resultCode, Intent data);
	
	void onActivityDestroy();
	
	boolean onActivityKeyDown(int keyCode, KeyEvent event);

	boolean onActivityKeyUp(int keyCode, KeyEvent event);

	void onActivityConfigurationChanged(Configuration newConfig);


}
