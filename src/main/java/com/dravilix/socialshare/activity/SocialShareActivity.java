/*
 * Base for an activity that hosts a SharePanel: the subclass sets sharePanel and calls initShare,
 * which resets the shared controller config and binds the controller, and this activity as
 * callback, to the panel. A touch-down outside the panel's visible area or the back key finishes
 * the activity, onResume refreshes the panel, and onActivityResult forwards SSO results to the
 * handler the config holds for the request code.
 */
package com.dravilix.socialshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dravilix.base.utils.Log;
import com.dravilix.socialshare.ShareContent;
import com.dravilix.socialshare.ShareManager;
import com.dravilix.socialshare.widget.SharePanel;
import com.dravilix.socialshare.widget.ShareCallback;

/**
 * 分享activity
 */
public abstract class SocialShareActivity extends Activity implements
		ShareCallback {

	private static final String LOG_TAG = "SocialShareActivity";

	protected UMSocialService shareController;

	protected SharePanel sharePanel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.sharePanel != null) {
			this.sharePanel.refresh();
		}
	}

	/**
	 * 初始化分享控制器并绑定到分享面板
	 */
	protected void initShare() {
		this.shareController = ShareManager.getInstance(this).getController();
		this.shareController.getConfig().reset();
		this.initViews();
		this.initListeners();

		// sharePanel must already be set by the subclass here, since initViews assigns nothing.
		this.sharePanel.setController(this.shareController);
		this.sharePanel.setShareCallback(this);
	}

	private void initViews() {
	}

	private void initListeners() {
	}

	/**
	 * 判断触点是否落在分享面板的可见区域内
	 */
	private boolean isTouchInside(float x, float y) {
		final Rect outRect = new Rect();
		// When the panel has no visible area, every touch counts as outside.
		if (this.sharePanel.getPanelView().getGlobalVisibleRect(outRect)) {
			return outRect.contains((int) x, (int) y);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Only the down event is checked; a touch-down outside the panel closes the activity and
		// consumes the event.
		if (action == MotionEvent.ACTION_DOWN) {
			if (!this.isTouchInside(event.getX(), event.getY())) {
				this.finish();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * Passes straight to the panel, so sharePanel must be set first.
	 */
	public void setShareContent(ShareContent shareContent) {
		this.sharePanel.setShareContent(shareContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(LOG_TAG, "onActivityResult>>>requestCode=" + requestCode
				+ ",resultCode=" + resultCode);
		if (this.shareController == null) {
			Log.w(LOG_TAG, "onActivityResult>>>mController==null");
			return;
		}

		final UMSsoHandler ssoHandler = this.shareController
				.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d(LOG_TAG, "#### ssoHandler.authorizeCallBack");
		} else {
			Log.w(LOG_TAG, "onActivityResult>>>ssoHandler is null");
		}
	}
}
