/*
 * Runs one share to a social platform chosen by an integer code in the launching intent, then
 * reports the outcome through the ShareCallback methods. onCreate reads the code and content, and
 * onResume starts shareOnPlatform, which asks the subclass for a ShareConfig and for content,
 * registers SDK handlers in configurePlatform, builds a platform media object and posts it through
 * performShare. performShare stamps the shared entity with a time, and its listener drops
 * completions whose stamp differs from lastShareTime, then maps the result code to success, cancel
 * or fail. requestPlatform holds the platform awaiting a result and survives recreation through
 * the saved state, so onResume can treat a return from codes 100 and 101 as an unknown result
 * instead of sharing again.
 */
package com.dravilix.socialshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.dravilix.base.utils.ClipboardUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.socialshare.ShareConfig;
import com.dravilix.socialshare.ShareContent;
import com.dravilix.socialshare.ShareManager;
import com.dravilix.socialshare.ShareResources;
import com.dravilix.socialshare.platform.PlatformMapper;
import com.dravilix.socialshare.widget.ShareCallback;

import java.io.File;

/**
 * 简单分享动作activity
 */
public abstract class ShareSimplyActivity extends ActionBarActivity implements
		ShareCallback {

	private static final String LOG_TAG = "ShareSimplyActivity";

	/**
	 * Key under which performShare stores its time stamp on the SocializeEntity; onComplete reads
	 * it back to match the completion to the call.
	 */
	private static final String TIME_KEY = "KEY_TIME";

	/**
	 * Bundle key that keeps requestPlatform across activity recreation, so a pending share is
	 * still resolved rather than started again.
	 */
	private static final String REQUEST_PLATFORM_KEY = "KEY_REQUEST_PLATFORM";

	// Time stamp of the last performShare call; completion callbacks carrying another time are ignored.
	private String lastShareTime = null;

	/**
	 * True only when the launching intent carried a nonzero KEY_SHARE_PLATFORM; it makes onResume
	 * share at once, and it makes back and every result callback finish the activity.
	 */
	private boolean hasValidIntent = false;
	/**
	 * 启动此activity的意图平台
	 */
	private int intentPlatform = 0;
	/**
	 * 正在执行分享动作的平台
	 */
	private int requestPlatform = 0;
	/**
	 * Content read from the intent's KEY_SHARE_CONTENT extra; may be null.
	 */
	private ShareContent shareContent;

	/**
	 * Controller obtained from ShareManager; its config is reset in onCreate before any handler is
	 * registered for this share.
	 */
	protected UMSocialService shareController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(ShareResources.layout.yf_ss_act_sharesimply);
		// Restores a platform still awaiting its result, so onResume resolves it instead of
		// triggering a second share.
		if (savedInstanceState != null) {
			this.requestPlatform = savedInstanceState.getInt(REQUEST_PLATFORM_KEY, 0);
		}

		this.shareController = ShareManager.getInstance(this).getController();
		// Clears handlers that earlier shares left on the controller config before this activity
		// registers its own.
		this.shareController.getConfig().reset();

		final Intent intent = super.getIntent();
		if (intent == null) {
			Log.d(LOG_TAG, "onCreate>>>intent is null.");
			this.hasValidIntent = false;
			return;
		}
		Log.d(LOG_TAG, "onCreate>>>intent is found.");

		// A missing extra reads as 0, which counts as no platform, and the activity then never
		// shares on its own.
		this.intentPlatform = intent.getIntExtra("KEY_SHARE_PLATFORM", 0);
		Log.d(LOG_TAG, "onCreate>>>mIntentPlatform=" + this.intentPlatform);
		if (this.intentPlatform == 0) {
			this.hasValidIntent = false;
			return;
		}
		this.hasValidIntent = true;
		// The content may be null here. Subclasses receive it through buildShareContent, which may
		// supply or replace it.
		this.shareContent = (ShareContent) super.getIntent().getSerializableExtra(
				"KEY_SHARE_CONTENT");

		if (this.intentPlatform == 0) {
			Log.w(LOG_TAG, "onCreate>>>mIntentPlatform is invalid,return.");
			this.finish();
		} else if (this.shareContent == null) {
			Log.w(LOG_TAG, "onCreate>>>mShareContent is null, continue.");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(LOG_TAG, "onResume>>>mRequestPlatform=" + this.requestPlatform
				+ ",mIntentPlatform=" + this.intentPlatform);
		// A pending request takes precedence over the intent, so coming back from the share app
		// never starts the share a second time.
		if (this.requestPlatform > 0) { //有需要等待result的分享
			// 只有微信(100)和微信朋友圈(101)在返回时按未知结果处理
			int platformValue;
			switch (this.requestPlatform) {
			case 100:
				platformValue = 100;
				break;
			case 101:
				platformValue = 101;
				break;
			default:
				platformValue = 0;
				break;
			}
			// For example requestPlatform 102 maps to 0 here, so it stays set and only the SDK
			// listener's onComplete clears it.
			if (platformValue == 0) {
				Log.w(LOG_TAG, "onResume>>>unknown,platformValue="
						+ platformValue);
			} else {
				//请求分享动作已执行完毕
				this.requestPlatform = 0;
				this.onShareResultUnknown(platformValue);
			}
		} else if (this.hasValidIntent) {
			//启动时intent有携带SHARE_PLAYFORM,直接分享
			this.shareOnPlatform(this.intentPlatform,
					this.shareContent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here so the check in onCreate can restore it after the process or activity is
		// recreated.
		outState.putInt(REQUEST_PLATFORM_KEY, this.requestPlatform);
	}

	/**
	 * 获取启动此activity的平台
	 */
	public int getIntentPlatform() {
		return this.intentPlatform;
	}

	/**
	 * 获取分享内容
	 */
	public ShareContent getShareContent() {
		return this.shareContent;
	}

	/**
	 * 105 is the code that performShareWithContent routes to SHARE_MEDIA.RENREN.
	 */
	public boolean isRenrenIntent() {
		return this.intentPlatform == 105;
	}

	@Override
	public void onBackPressed() {
		if (this.hasValidIntent) {
			//从外部请求进入分享activity，返回键直接结束
			finish();
		} else {
			super.onBackPressed();
		}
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

		// Looks up the SSO handler the config holds for this request code and hands the result to
		// it, so the SDK can finish an authorization started during postShare.
		final UMSsoHandler ssoHandler = this.shareController
				.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d(LOG_TAG, "#### ssoHandler.authorizeCallBack");
		} else {
			Log.w(LOG_TAG, "onActivityResult>>>ssoHandler is null");
		}
	}

	/**
	 * 直接分享到某个平台
	 */
	public void shareOnPlatform(int platformValue, ShareContent shareContent) {
		Log.w(LOG_TAG, "shareWithTextImage>>>platformValue=" + platformValue);

		// Set before sharing so onResume finds a pending request when the user comes back.
		this.requestPlatform = platformValue;

		final SHARE_MEDIA tagPlatform = PlatformMapper
				.toShareMedia(platformValue);
		// config may be null when createShareConfig declines. getActivity then falls back to this
		// activity.
		final ShareConfig config = this.configurePlatform(tagPlatform);
		// Content comes from the subclass through buildShareContent, per platform, before the share is
		// performed.
		this.performShareWithContent(platformValue, config,
				this.buildShareContent(platformValue, shareContent));
	}

	/**
	 * 一些平台分享前需要进行一些配置
	 */
	private ShareConfig configurePlatform(SHARE_MEDIA tagPlatform) {
		Log.d(LOG_TAG, "configPlatform>>>" + tagPlatform);

		// The code is converted back for createShareConfig; the supported flag tells the subclass
		// whether the controller config already has this platform configured.
		final int platformValue = PlatformMapper
				.toPlatformValue(tagPlatform);

		final ShareConfig config = this.createShareConfig(platformValue,
				this.shareController.getConfig().isConfigured(tagPlatform));
		// A null config skips all handler registration; the share still goes ahead, with
		// getActivity falling back to this activity.
		if (config == null) {
			Log.w(LOG_TAG, "configPlatform>>>config==null,return");
			return null;
		}
		// Each branch registers the SDK handler for one platform using the subclass's credentials;
		// platforms without a branch register nothing here.
		if (tagPlatform.equals(SHARE_MEDIA.WEIXIN)) {
			final com.umeng.socialize.weixin.controller.UMWXHandler weChat = new com.umeng.socialize.weixin.controller.UMWXHandler(
					config.activity, config.appId, config.appSecret);
			weChat.addToSocialSDK();

		} else if (tagPlatform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			final com.umeng.socialize.weixin.controller.UMWXHandler wCircle = 
					new com.umeng.socialize.weixin.controller.UMWXHandler(
					config.activity, config.appId, config.appSecret);
			wCircle.setToCircle(true);
			wCircle.addToSocialSDK();
		} else if (tagPlatform.equals(SHARE_MEDIA.QQ)) {
			final UMQQSsoHandler qq = new UMQQSsoHandler(config.activity,
					config.appId, config.appKey);
			// QQ takes config.qqOption as its target URL, not the content's targetUrl.
			qq.setTargetUrl(config.qqOption);
			qq.addToSocialSDK();
		} else if (tagPlatform.equals(SHARE_MEDIA.QZONE)) {
			final com.umeng.socialize.sso.QZoneSsoHandler qzone = 
					new com.umeng.socialize.sso.QZoneSsoHandler(config.activity,
					config.appId, config.appKey);
			qzone.addToSocialSDK();
		} else if (tagPlatform.equals(SHARE_MEDIA.SINA)) {
			// Sina and Renren handlers are set on the config as SSO handlers, which
			// onActivityResult later looks up by request code.
			this.shareController.getConfig()
					.setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
		} else if (tagPlatform.equals(SHARE_MEDIA.RENREN)) {
			final com.umeng.socialize.sso.RenrenSsoHandler renren = new com.umeng.socialize.sso.RenrenSsoHandler(
					config.activity,
					config.appId,
					config.appKey,
					config.appSecret);
			this.shareController.getConfig().setSsoHandler(renren);
		}

		return config;
	}

	/**
	 * 按平台设置分享内容并执行分享
	 */
	private void performShareWithContent(int tagPlatformValue,
			ShareConfig config, ShareContent shareContent) {
		Log.d(LOG_TAG,
				"performShareWithContent>>>platformValue="
						+ tagPlatformValue
						+ ","
						+ (shareContent == null ? null : shareContent
								.toString()));

		// Codes 100 to 105 wrap the content in the SDK media type for that platform and post it
		// through performShare; 106 and 107 act locally and report success straight away, with no
		// SDK callback and no finish.
		if (tagPlatformValue == 100) {
			final UMImage image = new UMImage(this.getActivity(config),
					shareContent.imageUrl);// 网络图片

			final WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setTitle(shareContent.title);

			weixinContent.setShareContent(shareContent.content);
			weixinContent.setShareImage(image);

			// 设置分享内容跳转URL
			weixinContent.setTargetUrl(shareContent.targetUrl);
			this.shareController.setShareMedia(weixinContent);

			this.performShare(SHARE_MEDIA.WEIXIN);
		} else if (tagPlatformValue == 101) {
			final UMImage image = new UMImage(this.getActivity(config),
					shareContent.imageUrl);

			final CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setTitle(shareContent.title);
			circleMedia.setShareContent(shareContent.content);
			circleMedia.setShareImage(image);
			circleMedia
					.setTargetUrl(shareContent.targetUrl);
			this.shareController.setShareMedia(circleMedia);

			this.performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		} else if (tagPlatformValue == 102) {
			final UMImage image = new UMImage(this.getActivity(config),
					shareContent.imageUrl);
			image.setTitle(shareContent.title);
			image.setThumb(shareContent.imageUrl);

			final QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setTitle(shareContent.title);
			qqShareContent.setShareContent(shareContent.content);
			qqShareContent.setShareImage(image);
			qqShareContent.setTargetUrl(shareContent.targetUrl);
			this.shareController.setShareMedia(qqShareContent);
			this.performShare(SHARE_MEDIA.QQ);
		} else if (tagPlatformValue == 103) {
			/*
			 * sina share
			 */
			final UMImage image = new UMImage(this.getActivity(config),
					shareContent.imageUrl);

			final SinaShareContent sinaShareContent = new SinaShareContent();
			sinaShareContent.setShareContent(shareContent.content);
			sinaShareContent.setShareMedia(image);
			sinaShareContent.setTitle(shareContent.title);
			// Sina and Renren receive the target URL as the app web site rather than through
			// setTargetUrl.
			sinaShareContent.setAppWebSite(shareContent.targetUrl);
			this.shareController.setShareMedia(sinaShareContent);
			// 调用直接分享
			this.performShare(SHARE_MEDIA.SINA);
		} else if (tagPlatformValue == 104) {
			// 优先使用磁盘缓存中的图片文件
			UMImage image = null;
			// The ImageLoader disk cache is consulted only while the network is available; a
			// cached file that exists is sent as a file, otherwise the image URL is used.
			if (NetworkUtils.isNetworkAvailable(this.getActivity(config))) {
				final File imageFile = ImageLoader.getInstance()
						.getDiskCache().get(shareContent.imageUrl);
				if (imageFile != null && imageFile.exists()) {
					image = new UMImage(this.getActivity(config), imageFile);
				}
			}
			if (image == null) {
				image = new UMImage(this.getActivity(config),
						shareContent.imageUrl);
			}

			final QZoneShareContent qzone = new QZoneShareContent();
			qzone.setTitle(shareContent.title);
			qzone.setShareContent(shareContent.content);
			qzone.setShareImage(image);
			qzone.setTargetUrl(shareContent.targetUrl);
			this.shareController.setShareMedia(qzone);

			this.performShare(SHARE_MEDIA.QZONE);
		} else if (tagPlatformValue == 105) {
			final UMImage image = new UMImage(this.getActivity(config),
					shareContent.imageUrl);
			image.setThumb(shareContent.imageUrl);
			image.setTitle(shareContent.title);
			final RenrenShareContent renrenShareContent = new RenrenShareContent();
			renrenShareContent.setShareContent(shareContent.content);
			renrenShareContent.setShareMedia(image);
			renrenShareContent.setTitle(shareContent.title);
			renrenShareContent.setAppWebSite(shareContent.targetUrl);
			this.shareController.setShareMedia(renrenShareContent);
			this.performShare(SHARE_MEDIA.RENREN);
		} else if (tagPlatformValue == 106) {
			PlatformMapper.shareBySms(
					this.getThisActivity(), shareContent.content);

			// showResultToast maps 106 to no message, so SMS shows nothing and the activity stays
			// open.
			this.showResultToast(106, true);
		} else if (tagPlatformValue == 107) {
			ClipboardUtils.setClipboardText(this.getThisActivity(),
					shareContent.content);

			// Copying always shows the copy-link message.
			this.showResultToast(107, true);
		}
	}

	/**
	 * Prefers the activity supplied in the config and falls back to this activity when the config
	 * or its activity is null.
	 */
	private Activity getActivity(final ShareConfig config) {
		return (config != null && config.activity != null) ? config.activity : this
				.getThisActivity();
	}

	private Activity getThisActivity() {
		return this;
	}

	/**
	 * 执行分享
	 */
	private synchronized void performShare(final SHARE_MEDIA media) {
		Log.d(LOG_TAG, "performShare>>>");

		if (this.shareController == null) {
			Log.w(LOG_TAG, "performShare>>>mController==null");
			return;
		}

		// Stamps the entity with the current millis; a later performShare overwrites
		// lastShareTime, so a completion from the earlier post no longer matches and is dropped.
		SocializeEntity entity = this.shareController.getEntity();
		if (entity != null) {
			this.lastShareTime = String.valueOf(System.currentTimeMillis());
			entity.addExtra(TIME_KEY, this.lastShareTime);
		} else {
			Log.w(LOG_TAG, "performShare>>>entity is null");
		}

		this.shareController.postShare(this.getThisActivity(), media,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
						Log.d(LOG_TAG, "onStart>>>");
						final int platformValue = PlatformMapper
								.toPlatformValue(media);

						if (platformValue == 0) {
							Log.w(LOG_TAG,
									"onComplete>>>unknown,platform="
											+ media + ",platformValue="
											+ platformValue);
						} else {
							ShareSimplyActivity.this.onShareStart(platformValue);
						}
					}

					@Override
					public void onComplete(SHARE_MEDIA media, int eCode,
							SocializeEntity entity) {
						Log.d(LOG_TAG, "onComplete>>>platform=" + media
								+ ",eCode=" + eCode);

						// A missing entity or a missing time skips the filter, and the result is
						// still delivered.
						if (entity != null) {
							final String time = entity.getExtra(TIME_KEY);
							if (time != null) {
								Log.d(LOG_TAG, "onComplete>>>time=" + time
										+ ",mLastPerformShareTime="
										+ lastShareTime);

								if (!time.equals(lastShareTime)) {
									Log.d(LOG_TAG,
											"onComplete>>>Times are different, return.");
									return;
								}
								Log.d(LOG_TAG,
										"onComplete>>>Both times are same.");
							} else {
								Log.w(LOG_TAG, "onComplete>>>time is null");
							}
						} else {
							Log.w(LOG_TAG, "onComplete>>>entity is null");
						}

						// Cleared before dispatching so onResume will not report this share again
						// as unknown.
						ShareSimplyActivity.this.requestPlatform = 0;

						final int platformValue = PlatformMapper
								.toPlatformValue(media);

						// An unmapped platform reports nothing; otherwise 200 is success, 40000 is
						// cancel and any other code is failure, so eCode 40002 calls
						// onShareResultFail.
						if (platformValue == 0) {
							Log.w(LOG_TAG, "onComplete>>>unknown,platform="
									+ media + ",platformValue="
									+ platformValue);
						} else if (eCode == 200) {
							ShareSimplyActivity.this
									.onShareResultSuccess(platformValue);
						} else if (eCode == 40000) {//User Cancel.
							ShareSimplyActivity.this
									.onShareResultCancel(platformValue);
						} else {
							ShareSimplyActivity.this
									.onShareResultFail(platformValue);
						}
					}
				});
	}

	@Override
	public void onShareStart(int platformValue) {
		Log.d(LOG_TAG, "onShareStart>>>platform=" + platformValue);
	}

	@Override
	public void onShareResultSuccess(int platformValue) {
		Log.d(LOG_TAG, "onShareResultSuccess>>>platform=" + platformValue);
		this.showResultToast(platformValue, true);
		// Results finish the activity only for sessions launched with a platform in the intent;
		// otherwise it stays open.
		if (this.hasValidIntent) {
			this.finish();
		}
	}

	@Override
	public void onShareResultFail(int platformValue) {
		Log.d(LOG_TAG, "onShareResultFail>>>platform=" + platformValue);
		this.showResultToast(platformValue, false);
		if (this.hasValidIntent) {
			this.finish();
		}
	}

	@Override
	public void onShareResultCancel(int platformValue) {
		// Cancel shows no toast, unlike success and failure.
		Log.d(LOG_TAG, "onShareResultCancel>>>platform=" + platformValue);
		if (this.hasValidIntent) {
			this.finish();
		}
	}

	@Override
	public void onShareResultUnknown(int platformValue) {
		Log.d(LOG_TAG, "onShareResultUnknown>>>platform=" + platformValue);
		if (this.hasValidIntent) {
			this.finish();
		}
	}

	/**
	 * Chooses the message: 106 gets none, 107 the copy-link text whatever the flag, and every
	 * other code the generic success or failure text.
	 */
	private void showResultToast(int platformValue, boolean success) {
		int resId;
		switch (platformValue) {
		case 106:
			resId = 0;
			break;
		case 107:
			resId = ShareResources.string.yf_ss_share_copylink_result;
			break;
		default:
			resId = success ? ShareResources.string.yf_ss_share_result_success
					: ShareResources.string.yf_ss_share_result_fail;
			break;
		}
		if (resId != 0) {
			Toast.makeText(this.getApplicationContext(), resId,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The subclass returns credentials and the activity for the platform, or null to skip handler
	 * setup; supported says whether the controller already has the platform configured.
	 */
	@Override
	public abstract ShareConfig createShareConfig(int platformValue, boolean supported);

	/**
	 * The subclass returns the content to share for the platform, starting from the intent
	 * content, which may be null; for codes 100 to 107 its fields are read without a null check.
	 */
	@Override
	public abstract ShareContent buildShareContent(int platformValue, ShareContent shareContent);
}
