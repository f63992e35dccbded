/*
 * Shows a push message as a card with a background image, a title, and play and ignore buttons,
 * and carries out the push's action only when the user taps play or the background. updateView
 * fills the card from the intent and keeps the message id and extra in fields. handleClick later
 * reads those fields, dispatches by the extra's class to gotoPlay, openBrowser or openTopic,
 * reports the click through PushReporter and finishes. initViews must run before updateView, which
 * writes into the views it finds.
 */
package com.dravilix.topvideo.ui.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.push.PushReporter;
import com.dravilix.topvideo.core.push.data.TopicPushExtra;
import com.dravilix.topvideo.core.push.data.VideoPushExtra;
import com.dravilix.topvideo.core.push.data.WebPushExtra;
import com.dravilix.topvideo.ui.player.activity.FullScreenPlayActivity;

public class PushMsgVideoActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "PushMsgVideoActivity";
	
	private ImageView backgroundView;
    private TextView titleView;
    /**
     * msgId and pushExtra are set by updateView and read by handleClick; each new intent replaces
     * both.
     */
    private String msgId;
    private Parcelable pushExtra;
	
	/**
	 * Inflates the card layout and routes clicks on the background, play and ignore views to
	 * onClick; the play and ignore views are kept only as locals because nothing else touches
	 * them.
	 */
	private void initViews(){
		setContentView(R.layout.yf_act_push_msg);
		backgroundView = (ImageView) findViewById(R.id.background);
		titleView = (TextView) findViewById(R.id.title);
		View playView = findViewById(R.id.play);
		View ignoreView = findViewById(R.id.ignore);
		backgroundView.setOnClickListener(this);
		playView.setOnClickListener(this);
		ignoreView.setOnClickListener(this);
	}
	
	private void updateView(Intent intent){		 
		// A null intent closes the card without showing anything.
		if(intent == null) {
			finish();			
		} else {
			Parcelable pushExtra = intent.getParcelableExtra("push_msg_extra_info");
			String title = intent.getStringExtra("push_msg_info");
			String msgId = intent.getStringExtra("push_msg_id");
			String img = intent.getStringExtra("push_msg_img");
			Log.d(TAG, "updateView title: " + title + " pushVideoInfo: " + pushExtra + " img: " + img);
			// Without an image URL the image view is left untouched, so on a new intent the
			// previous image stays.
			if(img != null) {
				ImageLoader.getInstance().displayImage(img, backgroundView);
			}
			titleView.setText(title);
			this.msgId = msgId;
			this.pushExtra = pushExtra;
		} 
	}
	
	/**
	 * Opens the topic screen by action string with the topic id and title; a failure to start it
	 * is caught and ignored.
	 */
	private void openTopic(TopicPushExtra extra) {
		if(extra != null) {
			Intent intent = new Intent("com.dravilix.topvideo.TOPIC_GROUP");
			intent.putExtra("topic_id", extra.sid);
			intent.putExtra("topic_title", extra.title);
			try {
				this.startActivity(intent);
			} catch (Exception ignore) {
			}
		}
	}
	
	/**
	 * Builds a VideoPlayBean from the push's pic, md, title and url, tagged with vpb_from 3 and
	 * vpb_play_after_created true, and asks PlayConditionController whether to play in the app,
	 * through a browser intent, or not at all.
	 */
	private void gotoPlay(VideoPushExtra mPushVideoInfo) {
		Log.d(TAG, "gotoPlay mPushVideoInfo: " + mPushVideoInfo);
		Bundle options = new Bundle();
		options.putInt("vpb_from", 3);
		options.putBoolean("vpb_play_after_created", true);
		final VideoPlayBean bean = new VideoPlayBean();
		bean.picUrl = mPushVideoInfo.pic;
		bean.md = mPushVideoInfo.md;
		bean.title = mPushVideoInfo.title;
		bean.refUrl = mPushVideoInfo.url;
		bean.putTag("vpb_from", 3);
		bean.putTag("vpb_play_after_created", true);
		// The player is started without expecting a result, because this activity
		// finishes as soon as the click is handled.
		PlayConditionController.getInstance(this).checkPlayCondition(this, new PlayConditionController.CheckCallback() {
			@Override
			public void onCheckFinish(PlayConditionController.CheckResult result) {
				Log.d(TAG, "handlerIntent onCheckFinish result: " + result);
				if(result == PlayConditionController.CheckResult.PlayByApp){
					Intent intent = new Intent(PushMsgVideoActivity.this, FullScreenPlayActivity.class);
					intent.putExtra("video_play_bean", bean);
					startActivity(intent);
				} else if(result == PlayConditionController.CheckResult.PlayByBrowser){
					startActivity(PlayConditionController.createBrowserIntent(PushMsgVideoActivity.this, bean));
				} else if(result == PlayConditionController.CheckResult.Disable){
					finish();
				}
			}			
		}, 1, bean, 0);
	}
	
	/**
	 * Passes the URL under topv_url to whichever activity answers this action.
	 */
	private void openBrowser(String url) {
		Intent intent = new Intent("com.dravilix.topv.BROWSER");
		intent.putExtra("topv_url", url);
		this.startActivity(intent);
	}
	
    /**
     * Works on the fields stored by the last updateView, so the action matches the most recent
     * push shown.
     */
    private void handleClick(){
		Parcelable pushExtra = this.pushExtra;
		Log.d(TAG, "handleClick mMsgId: " + msgId);
		if(pushExtra instanceof VideoPushExtra) {
			VideoPushExtra extra = (VideoPushExtra) pushExtra;
			// A video push needs a non-empty md and url; otherwise nothing is played or reported,
			// though the card still closes.
			if(!StringUtils.isEmpty(extra.md) && !StringUtils.isEmpty(extra.url)) {
				gotoPlay(extra);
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
			// The topic click is reported with sid even if openTopic failed to start the screen.
			PushReporter.reportClick(getApplicationContext(), msgId, extra.sid);
		} else {
			Log.e(TAG, "推送的数据不支持的类型");
		}
		// Runs after every branch, including unsupported or skipped extras, so any play or
		// background tap closes the card.
		finish();
	}
    
	/**
	 * Play and background taps run the push action, ignore only closes the card, and other views
	 * do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.play:
		case R.id.background:
			handleClick();
			break;
		case R.id.ignore:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreated");
		initViews();
		// The views must exist before updateView fills them.
		updateView(getIntent());
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		// setIntent makes later getIntent calls return this newer intent.
		setIntent(intent);
		// Replaces the title, the image (when one is given), the message id and the extra left by
		// the earlier push.
		updateView(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

}
