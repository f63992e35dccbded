/*
 * Shows a screen of buttons for sharing the app itself. onClick maps each button to a social
 * platform share, an SMS or copying the app link. Platform shares build a SharePrepareInfo through
 * ShareHelper and send it with one ShareDispatcher, which is created on first use and kept for
 * later taps. The SMS text and the copied text are the same link string with
 * ApiConfig.SHARE_APP_URL filled in.
 */
package com.dravilix.topvideo.ui.setting.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dravilix.base.utils.ClipboardUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareDispatcher;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.social.SocialPlatform;
import com.dravilix.topvideo.utils.ToastUtil;

public class ShareToFriendActivity extends BaseToolBarActivity implements
		View.OnClickListener {
	private static final String TAG = "ShareToFriendActivity";
	/**
	 * Null until the first platform share, then reused for every later share from this screen.
	 */
	private ShareDispatcher shareSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_act_share_to_friend);
		setPageInfo("settings", "5");
		setupActionBar();
		bindClickListeners();
	}

	private void bindClickListeners() {
		findViewById(R.id.yf_ss_btn_wechat).setOnClickListener(this);
		findViewById(R.id.yf_ss_btn_wechatcircle).setOnClickListener(this);
		findViewById(R.id.yf_ss_btn_qq).setOnClickListener(this);
		findViewById(R.id.yf_ss_btn_sina).setOnClickListener(this);
		findViewById(R.id.yf_ss_btn_qzone).setOnClickListener(this);
		findViewById(R.id.yf_ss_btn_sms).setOnClickListener(this);
		findViewById(R.id.yf_ss_btn_link).setOnClickListener(this);
	}

	private void setupActionBar() {
		// The result is used without a null check, so an action bar must already exist once the
		// content view is set.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.yf_setting_share_qrcode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is handled here and returns true; any other item's result comes from the
		// superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Finishes the activity directly, without calling the superclass's back handling.
		finish();
	}

	private void shareToPlatform(SocialPlatform socialPlatform) {
		if (null == shareSender) {
			shareSender = new ShareDispatcher(this);
		}

		// Weibo gets a fixed redirect URL. Every other platform gets SHARE_URL_FORMAT filled with
		// the current time in milliseconds, so two taps a moment apart produce different URLs.
		String redirectUrl = socialPlatform == SocialPlatform.Weibo ? ApiConfig.WEIBO_SHARE_URL
				: String.format(ApiConfig.SHARE_URL_FORMAT, System.currentTimeMillis());
		String title = getString(R.string.yf_tv_share2friend_title);
		String content = getString(R.string.yf_tv_share2friend_content);
		String weiboContent = getString(
				R.string.yf_share_app_to_weibo_content, ApiConfig.SHARE_APP_URL);
		SharePrepareInfo shareInfo = ShareHelper.createAppShareInfo(this, title, content,
				ApiConfig.SHARE_APP_URL, redirectUrl, weiboContent);
		// createAppShareInfo takes no platform, so the chosen one is set on the result before it
		// is handed to the dispatcher.
		shareInfo.platform = socialPlatform;

		shareSender.share(shareInfo);
	}

	private void sendSms() {
		boolean sendResult = ShareHelper.sendSms(this,
				getString(R.string.yf_ss_app_link_content, ApiConfig.SHARE_APP_URL));
		// The result is only logged; the user sees no message if the SMS cannot be sent.
		Log.d(TAG, "sendSms result: " + sendResult);
	}

	private void copyLink() {
		ClipboardUtils.setClipboardText(this, getString(R.string.yf_ss_app_link_content,
				ApiConfig.SHARE_APP_URL));
		ToastUtil
				.createToast(this, R.string.yf_tv_share_copylink_result, Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.yf_ss_btn_wechat:
			shareToPlatform(SocialPlatform.Wechat);
			break;
		case R.id.yf_ss_btn_wechatcircle:
			shareToPlatform(SocialPlatform.WechatMoments);
			break;
		case R.id.yf_ss_btn_qq:
			shareToPlatform(SocialPlatform.QQ);
			break;
		case R.id.yf_ss_btn_sina:
			shareToPlatform(SocialPlatform.Weibo);
			break;
		case R.id.yf_ss_btn_qzone:
			shareToPlatform(SocialPlatform.QZONE);
			break;
		case R.id.yf_ss_btn_sms:
			sendSms();
			break;
		case R.id.yf_ss_btn_link:
			copyLink();
			break;
		default:
			break;
		}
	}
}
