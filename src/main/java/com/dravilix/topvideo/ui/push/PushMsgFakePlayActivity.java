/*
 * Turns a tapped push notification into the screen it points at, then closes itself once that
 * screen returns; it never sets a content view of its own. handleIntent reads the message id and
 * the parcelable extra, picks playVideo, openBrowser or openTopic by the extra's class, and
 * reports the click through PushReporter. Each screen opened for the push is started for a result
 * with request code 4098, so onActivityResult is what ends this activity, through finishSelf. When
 * this activity is the base of its task, finishSelf starts LaunchActivity first.
 */
package com.dravilix.topvideo.ui.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.dravilix.base.utils.ActivityUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.push.PushReporter;
import com.dravilix.topvideo.core.push.data.TopicPushExtra;
import com.dravilix.topvideo.core.push.data.VideoPushExtra;
import com.dravilix.topvideo.core.push.data.WebPushExtra;
import com.dravilix.topvideo.ui.launch.activity.LaunchActivity;
import com.dravilix.topvideo.ui.player.activity.FullScreenPlayActivity;

public class PushMsgFakePlayActivity extends Activity {

	/**
	 * Holds the fully qualified class name because finishSelf compares it with the name
	 * ActivityUtils reports for the task's base activity; TAG_NAME is only the log tag.
	 */
	private static final String TAG = "com.dravilix.topvideo.ui.push.PushMsgFakePlayActivity";
	private static final String TAG_NAME = "PushMsgFakePlayActivity";
	
	private void handleIntent(Intent intent){
		Log.d(TAG_NAME, "handlerIntent intent: " + intent);
		if(intent == null) {
			finishSelf();
		} else {
			String msgId = intent.getStringExtra("push_msg_id");
			Parcelable pushExtra = intent.getParcelableExtra("push_msg_extra_info");
			Log.d(TAG_NAME, "handleClick mMsgId: " + msgId + " pushExtra: " + pushExtra);
			
			// Dispatch goes by the runtime class of the extra, so a null or unknown extra falls to
			// the last branch.
			if(pushExtra instanceof VideoPushExtra) {
				VideoPushExtra extra = (VideoPushExtra) pushExtra;
				// A video push needs both md and url; if either is empty, nothing is started or
				// reported, and finishSelf is not called here.
				if(!StringUtils.isEmpty(extra.md) && !StringUtils.isEmpty(extra.url)) {		
					playVideo(extra);					
					PushReporter.reportClick(getApplicationContext(), msgId, extra.md);
				}	
			} else if(pushExtra instanceof WebPushExtra) {
				WebPushExtra extra = (WebPushExtra) pushExtra;
				if(extra.url != null) {
					openBrowser(extra.url);
					PushReporter.reportUrlClick(getApplicationContext(), msgId, extra.url);
				}
			} else if(pushExtra instanceof TopicPushExtra) {
				TopicPushExtra extra = (TopicPushExtra) pushExtra;
				openTopic(extra);
				// The topic click is reported with sid even when openTopic could not start
				// anything.
				PushReporter.reportClick(getApplicationContext(), msgId, extra.sid);
			} else {
				Log.e(TAG_NAME, "推送的数据不支持的类型");
				// Nothing has been started, so no result will arrive to close the activity, and it
				// ends at once.
				finishSelf();
			}
		}
	}
	
	private void openTopic(TopicPushExtra extra) {
		if(extra != null) {
			// The topic screen is found by this action string; an exception from starting it, such
			// as no matching activity, is caught and ignored.
			Intent intent = new Intent("com.dravilix.topvideo.TOPIC_GROUP");
			intent.putExtra("topic_id", extra.sid);
			intent.putExtra("topic_title", extra.title);
			try {
				this.startActivityForResult(intent, 4098);
			} catch (Exception ignore) {
			}
		}
	}
	
	/**
	 * Copies the push fields into a VideoPlayBean tagged with vpb_from 3 and
	 * vpb_play_after_created true, then lets PlayConditionController decide how to play it.
	 */
	private void playVideo(VideoPushExtra extra){
		final VideoPlayBean bean = new VideoPlayBean();
		bean.picUrl = extra.pic;
		bean.md = extra.md;
		bean.title = extra.title;
		bean.refUrl = extra.url;
		bean.duration = extra.duration;
		bean.putTag("vpb_from", 3);
		bean.putTag("vpb_play_after_created", true);
		// The callback starts the in-app player for PlayByApp, a controller-built browser intent
		// for PlayByBrowser, and finishes for Disable; any other result starts nothing. Both
		// starts use 4098, so their return runs finishSelf.
		PlayConditionController.getInstance(this).checkPlayCondition(this, new PlayConditionController.CheckCallback() {
			@Override
			public void onCheckFinish(PlayConditionController.CheckResult result) {
				Log.d(TAG_NAME, "handlerIntent onCheckFinish result: " + result);
				if(result == PlayConditionController.CheckResult.PlayByApp){
					Intent intent = new Intent(PushMsgFakePlayActivity.this, FullScreenPlayActivity.class);
					intent.putExtra("video_play_bean", bean);
					startActivityForResult(intent, 4098);
				} else if(result == PlayConditionController.CheckResult.PlayByBrowser){
					startActivityForResult(PlayConditionController.createBrowserIntent(PushMsgFakePlayActivity.this, bean), 4098);
				} else if(result == PlayConditionController.CheckResult.Disable){
					finishSelf();
				}
			}			
		}, 1, bean, 0);
	}
	
	private void openBrowser(String url) {
		// The URL is handed under topv_url to whichever activity answers this action.
		Intent intent = new Intent("com.dravilix.topv.BROWSER");
		intent.putExtra("topv_url", url);
		this.startActivityForResult(intent, 4098);
	}
	
	private void finishSelf() {
		String baseActivity = ActivityUtils.getBaseActivity(getApplicationContext());
		Log.d(TAG_NAME, "finishSelf baseActivity: " + baseActivity);
		// When this activity is the task's root, finishing it alone would leave the task with no
		// app screen, so LaunchActivity is opened before finish.
		if(TAG.equals(baseActivity)) {
			Intent intent = new Intent(this, LaunchActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * Any request code and result code end this activity, since every screen it launches returns
	 * here only to close it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG_NAME, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
		finishSelf();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG_NAME, "onCreate");
		this.handleIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG_NAME, "onDestroy");
	}

	/**
	 * A new push tap delivered to the running instance is handled the same way; setIntent is not
	 * called, so getIntent keeps returning the first intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG_NAME, "onNewIntent intent: " + intent);
		this.handleIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG_NAME, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG_NAME, "onResume");
	}
	
}
