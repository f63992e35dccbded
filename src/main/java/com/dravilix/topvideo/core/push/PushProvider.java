/*
 * Lets each push SDK be driven through one interface for setup, enabling, registration ID,
 * lifecycle and click reporting.
 */
package com.dravilix.topvideo.core.push;

import android.app.Activity;
import android.content.Context;

public interface PushProvider {
	
	void init(Context context, boolean enable);
	
	void setEnabled(Context context, boolean enable);
	
	String getRegId(Context context);
	
	void unregister(Context context);

	void onActivityResume(Activity activity);

	void onActivityPause(Activity activity);
	
	void reportPushClick(Context context, String uid);

}
