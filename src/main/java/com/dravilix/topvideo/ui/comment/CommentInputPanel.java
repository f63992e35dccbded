/*
 * A bottom comment bar that only fronts the real editor: focusing its field opens
 * CommentInputDialog, and the dialog's text changes and send or Weibo clicks come back here
 * through the dialog listener methods. Sending hides the keyboard, shows a "sending" notification,
 * records a Comment task for the video's md in CommentTaskHelper and passes the text to
 * CommentController. The controller's success and failure callbacks are turned into messages for
 * CommentHandler, which clears the task and updates notifications, the draft and listeners; on
 * success it may also share to Weibo through CommentSyncWeiboController. open must run with data
 * whose md is non-null before any send, and destroy undoes the login receiver registered in the
 * constructor.
 */
package com.dravilix.topvideo.ui.comment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.CommentController;
import com.dravilix.topvideo.core.comment.CommentSyncWeiboController;
import com.dravilix.topvideo.core.comment.CommentSyncWeiboController.SyncWeiboState;
import com.dravilix.topvideo.core.comment.CommentTaskHelper;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.setting.SettingManager;
import com.dravilix.topvideo.core.user.UserCommentStore;
import com.dravilix.topvideo.core.user.model.CommentRecord;

public class CommentInputPanel extends LinearLayout implements View.OnClickListener,
		CommentSyncWeiboController.JsBridge, CommentSyncWeiboController.SyncWeiboListener, CommentController.JsBridge,
		CommentInputDialog.CommentDialogListener,CommentPanel {
	private static final String TAG = "CommentInputPanel";

	/**
	 * Status-bar notification ids. Each kind of message has its own id, so showing one replaces or
	 * cancels only an earlier message of the same kind.
	 */
	private static final int REQUEST_SEND_COMMENT = 0x92;
	private static final int REQUEST_COMMENT_SUCCESS = 0x93;
	private static final int REQUEST_WEIBO_SYNCING = 0x94;
	private static final int REQUEST_WEIBO_RESULT = 0x95;

	/**
	 * The video set by the last successful open; sendComment reads its md, so a send before any
	 * open has no data to use.
	 */
	private ICommentData commentData;

	private EditText commentEdit;
	private CheckBox weiboCheckBox;
	private ImageButton sendButton;

	/**
	 * Created in the constructor without a Looper, so it handles messages on the thread that built
	 * the view.
	 */
	private CommentHandler handler;

	private Context context;
	private Toast toast = null;;
	
	private CommentInputDialog inputDialog = null;

	private CommentTaskHelper commentTaskHelper;
	private CommentController commentController;

	private CommentSyncWeiboController weiboController;

	private CommentChangeListener changeListener;

	private CommentShowHideCallback showHideCallback;

	public CommentInputPanel(Context context) {
		this(context, null);
	}

	public CommentInputPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;

		handler = new CommentHandler();
		weiboController = new CommentSyncWeiboController(context);
		weiboController.setJsBridge((CommentSyncWeiboController.JsBridge) this);
		weiboController.setSyncWeiboListener((CommentSyncWeiboController.SyncWeiboListener) this);
		commentTaskHelper = new CommentTaskHelper();

		commentController = new CommentController(this.context);
		commentController.setListener(this);
		// The receiver is unregistered only in destroy, so each panel must be destroyed to release
		// it.
		registerLoginReceiver();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		initViews();
	}

	private void initViews() {
		commentEdit = (EditText) findViewById(R.id.yf_comment_fake_input_edt);
		
		// The inline field never takes typing itself: gaining focus opens the dialog, and clearing
		// focus right away lets the next tap open it again.
		commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "onFocusChange hasFocus=" + hasFocus);
				if (hasFocus) {
					showInputDialog();
					commentEdit.clearFocus();
				}
			}
		});
		
		weiboCheckBox = (CheckBox) findViewById(R.id.yf_comment_fake_input_weibo);
		weiboCheckBox.setOnClickListener(this);

		sendButton = (ImageButton) findViewById(R.id.yf_comment_fake_input_send);
		sendButton.setOnClickListener(this);
	}
	
	@Override
	public void onDialogSendClicked() {
		Log.d(TAG, "onDialogSendClicked");
		sendComment();
	}
	
	@Override
	public void onDialogWeiboClicked() {
		Log.d(TAG, "onDialogWeiboClicked");
		onWeiboToggled();
	}
	
	@Override
	public void onInputTextChanged(String text) {
		// Mirrors the dialog text into the inline field with the cursor at the end, and enables
		// send only for non-empty text.
		commentEdit.setText(text);
		commentEdit.setSelection(text.length());
		
		sendButton.setEnabled(!StringUtils.isEmpty(text));
	}

	@Override
	public void onSyncWeiboStateChanged(SyncWeiboState state) {
		// The refresh is posted through the handler instead of done inline, so the checkbox is
		// always updated on the handler's thread.
		handler.obtainMessage(CommentHandler.MSG_REFRESH_STATUS).sendToTarget();
	}

	@Override
	public void onSyncWeiboError(int error) {
		// Only error code 1 shows the failure notification, which clears itself after 3 seconds;
		// every other code is ignored.
		switch (error) {
		case 1:
			showStatusBarToast(REQUEST_WEIBO_RESULT, R.drawable.yf_ic_comment_send_fail,
					R.string.yf_comment_weibo_sync_fail, true);
			break;
		default:
			break;
		}
	}

	private void updateWeiboState() {
		// NotLogin gets the logged-out background, while Loggedin and LoggedinWithSync both get
		// the logged-in one; the box is checked only for LoggedinWithSync.
		SyncWeiboState state = weiboController.getSyncWeiboState();
		weiboCheckBox.setBackgroundResource(state != SyncWeiboState.NotLogin ? R.drawable.yf_btn_sync_weibo_loggedin : R.drawable.yf_btn_sync_weibo_unlogin);
		weiboCheckBox.setChecked(state == SyncWeiboState.LoggedinWithSync);
	}

	public void setCommentShowHideCallBack(CommentShowHideCallback callback) {
		showHideCallback = callback;
	}

	public void setCommentChangeListener(CommentChangeListener listner) {
		changeListener = listner;
	}

	@Override
	public void open(ICommentData data) {
		if ((data == null) || (data.getMd() == null)) {
			Log.e(TAG, "open md is empty!");
			return;
		}
		// If a comment for this md is still pending, for example one sent before the panel was
		// closed and reopened on the same video, the callback is told that a send is in progress.
		if(commentTaskHelper.hasTask(data.getMd(), CommentTaskHelper.CommentTaskType.Comment)){
			showHideCallback.onCommentSendStart();
		}
		// The sync state is reset on every open, before the checkbox is redrawn from it.
		weiboController.resetSyncWeiboState();
		updateWeiboState();
		
		// A draft is kept when the same md is reopened and cleared when it differs: open A, type
		// "hi", open A again keeps "hi"; open B clears it.
		if (commentData != null && !data.getMd().equals(commentData.getMd())) {
			commentEdit.getText().clear();
		}
		this.commentData = data;
		
		// Send stays disabled while the field is empty, including after a draft was just cleared.
		String inputText = StringUtils.getText(commentEdit);
		if (StringUtils.isEmpty(inputText)) {
			sendButton.setEnabled(false);
		}
	}

	@Override
	public void close() {
		// Dropping the listener means a success that arrives after close no longer reports
		// onCommentAdded.
		if(changeListener != null) {
			changeListener = null;
		}
		dismissInputDialog();
		hideSoftInput();
	}

	@Override
	public void destroy() {
		unregisterLoginReceiver();
	}
	
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_comment_fake_input_send:
			sendComment();
			break;
		case R.id.yf_comment_fake_input_weibo:
			onWeiboToggled();
			break;
		default:
			break;
		}
	}

	/**
	 * The checkbox cycles through three states: NotLogin starts a login, Loggedin turns sync on,
	 * and LoggedinWithSync turns it off.
	 */
	private void onWeiboToggled() {
		SyncWeiboState state = weiboController.getSyncWeiboState();
		switch (state) {
		case NotLogin:
			// The dialog is dismissed before the login flow starts; the box stays unchecked until
			// the login broadcast sets LoggedinWithSync.
			dismissInputDialog();
			
			weiboCheckBox.setChecked(false);
			weiboController.loginWeibo();
			break;
		case Loggedin:
			weiboCheckBox.setChecked(true);
			weiboController.setSyncWeiboState(SyncWeiboState.LoggedinWithSync);
			showToast(context.getString(R.string.yf_comment_weibo_sync_selected));
			break;
		case LoggedinWithSync:
			weiboCheckBox.setChecked(false);
			weiboController.setSyncWeiboState(SyncWeiboState.Loggedin);
			showToast(context.getString(R.string.yf_comment_weibo_sync_canceled));
			break;
		}
	}

	private void sendComment() {
		hideSoftInput();
		// The text is read from the inline field, which holds the dialog's text through
		// onInputTextChanged.
		String content = StringUtils.getText(commentEdit);
		showStatusBarToast(REQUEST_SEND_COMMENT,R.drawable.yf_ic_comment_sending,
				R.string.yf_comment_adding, false);
		if (showHideCallback != null) {
			showHideCallback.onCommentSendStart();
		}
		// The task is added before the request starts so that the handler's removeTask for this md
		// finds it, whichever result comes back.
		commentTaskHelper.addTask(commentData.getMd(), CommentTaskHelper.CommentTaskType.Comment);
		// With a logged-in user the user info goes with the comment; otherwise the comment is sent
		// without it.
		if (isWeiboLoggedIn()) {
			UserInfo2 userInfo = LoginManager.getInstance(context).getUserInfo();
			commentController.sendCommentWithUser(commentData, content, userInfo);
		} else {
			commentController.sendComment(commentData, content);
		}
	}

	private boolean isWeiboLoggedIn() {
		return LoginManager.getInstance(context).isLoggedIn();
	}

	@Override
	public void onCommentSendSuccess(ICommentData data, String commentId, String content) {
		Log.d(TAG, "onCommentSendSuc md=" + data.getMd() + " title:" + data.getTitle() + " content:" + content);
		recordComment(data, commentId, content);
		// msg.obj keeps the sent video's data for the Weibo share, and the Bundle carries md, id
		// and content so the handler can match the result to its task.
		Message msg = handler.obtainMessage(CommentHandler.MSG_COMMENT_SUCCESS);
		msg.obj = data;
		Bundle bundle = new Bundle();
		bundle.putString(CommentHandler.KEY_COMMENT_MD, data.getMd());
		bundle.putString(CommentHandler.KEY_COMMENT_ID, commentId);
		bundle.putString(CommentHandler.KEY_COMMENT_CONTENT, content);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	@Override
	public void onCommentSendFailure(String md, String reason) {
		Log.d(TAG, "onCommentSendFailure reason=" + reason);
		Message msg = handler.obtainMessage(CommentHandler.MSG_COMMENT_FAILURE);
		Bundle data = new Bundle();
		data.putString(CommentHandler.KEY_COMMENT_MD, md);
		data.putString(CommentHandler.KEY_COMMENT_REASON, reason);
		msg.setData(data);
		msg.sendToTarget();
	}

	private void recordComment(ICommentData data, String commentId, String content) {
		Log.d(TAG, "recordComment video:" + data.toString() + " commentId:" + commentId + " content:" + content);
		CommentRecord userComment = new CommentRecord();
		userComment.content = content;
		userComment.commentId = commentId;
		userComment.picUrl = data.getPicUrl();
		userComment.md = data.getMd();
		// Stored as whole seconds since the epoch, cast to int.
		userComment.commentTime = (int) (System.currentTimeMillis() / 1000);
		userComment.postTime = data.getPostTime();
		userComment.duration = data.getDuration();
		userComment.title= data.getTitle();
		userComment.refUrl = data.getRefUrl();
		UserCommentStore.getInstance(context).addComment(userComment);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so it never reaches views behind the bar.
		return true;
	}
	
	private void cancelStatusBarToast(int notificationid) {
		Log.d(TAG, "cancelStatusBarToast" + notificationid);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationid);
	}

	/**
	 * Cancels any notification with the same id first, so the ticker shows again for a repeated
	 * message. With needTimerCancel, a Handler on the calling thread removes it after 3000 ms.
	 */
	private void showStatusBarToast(final int notificationid,int icon, int textStr,
			boolean needTimerCancel) {
		Log.d(TAG, "showStatusBarToast" + notificationid);
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationid);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(true);
		builder.setSmallIcon(icon);
		builder.setTicker(context.getString(textStr));
		builder.setContentTitle(context.getString(textStr));
		notificationManager.notify(notificationid, builder.build());

		if (needTimerCancel) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					notificationManager.cancel(notificationid);
				}
			}, 3000);
		}

	}

	private void showToast(String message) {
		Log.d(TAG, "showToast " + message);
		// The previous toast is cancelled so that quick toggles replace each other instead of
		// queueing.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	private void showInputDialog() {
		// A new dialog is built only when none is showing. It starts with the current inline text
		// and shares this panel's weiboController.
		if(inputDialog == null || !inputDialog.isShowing()) {
			inputDialog = new CommentInputDialog(context);
			inputDialog.setDialogListener(this);
			inputDialog.setInputText(StringUtils.getText(commentEdit));
			inputDialog.setSyncWeiboController(weiboController);
			inputDialog.show();
		}
	}
	
	/**
	 * Returns true only when a showing dialog was actually dismissed.
	 */
	public boolean dismissInputDialog() {
		Log.d(TAG, "tryDismissInputDialog");
		if(inputDialog != null && inputDialog.isShowing()) {
			inputDialog.dismiss();
			return true;
		}
		return false;
	}
	
	@Override
	public void onShareStart() {
		Log.d(TAG, "start share to weibo!");
		showStatusBarToast(REQUEST_WEIBO_SYNCING, R.drawable.yf_ic_comment_sending, R.string.yf_comment_weibo_syncing, false);
		// Each share start adds a Weibo task keyed by the current time in milliseconds, so
		// repeated shares give separate entries.
		commentTaskHelper.addTask(String.valueOf(System.currentTimeMillis()), CommentTaskHelper.CommentTaskType.Weibo);
	}

	@Override
	public void onShareComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		Log.d(TAG, "share to weibo!onComplete eCode=" + eCode);
		// eCode 200 picks the success icon and text; any other value picks the failure ones.
		showStatusBarToast(REQUEST_WEIBO_RESULT, eCode == 200 ? R.drawable.yf_ic_comment_send_suc : R.drawable.yf_ic_comment_send_fail,
				eCode == 200 ? R.string.yf_comment_weibo_sync_suc : R.string.yf_comment_weibo_sync_fail, true);
		// After the Weibo tasks are removed, the "syncing" notification is cancelled once the
		// Weibo task count reads 0.
		commentTaskHelper.removeTasksOfType(CommentTaskHelper.CommentTaskType.Weibo);
		int weibo_result_task_count = commentTaskHelper.countTasks(CommentTaskHelper.CommentTaskType.Weibo);
		Log.d(TAG, "weibo result   task count =" + weibo_result_task_count);
		if(weibo_result_task_count == 0) {
			cancelStatusBarToast(REQUEST_WEIBO_SYNCING);
		}
	}

	private class CommentHandler extends Handler {
		public static final int MSG_COMMENT_SUCCESS = 1;
		public static final int MSG_COMMENT_FAILURE = 2;
		public static final int MSG_REFRESH_STATUS = 3;

		public static final String KEY_COMMENT_MD = "comment_md";
		public static final String KEY_COMMENT_ID = "comment_id";
		public static final String KEY_COMMENT_CONTENT = "comment_content";
		public static final String KEY_COMMENT_REASON = "comment_reason";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both outcomes first settle the task. For example, with comments pending on md A and
			// B, success for A leaves a count of 1 and keeps the "sending" notification; a later
			// failure for B brings the count to 0 and cancels it.
			if (msg.what == MSG_COMMENT_FAILURE || msg.what == MSG_COMMENT_SUCCESS) {
				Bundle data = msg.getData();
				String send_comment_md = data.getString(KEY_COMMENT_MD);
				boolean coment_result_task_count = commentTaskHelper.removeTask(send_comment_md, CommentTaskHelper.CommentTaskType.Comment);
				Log.d(TAG, "remove " + coment_result_task_count);
				// onCommentSendEnd is reported only when the result belongs to the md that is open
				// now, not one left behind by an earlier open.
				if ( commentData != null && (commentData.getMd() != null) && commentData.getMd().equals(send_comment_md)
						&& showHideCallback != null) {
					showHideCallback.onCommentSendEnd();
				}
				int comment_result_task_count = commentTaskHelper.countTasks(CommentTaskHelper.CommentTaskType.Comment);
				Log.d(TAG, "coment result   task count =" + comment_result_task_count);
				if (comment_result_task_count == 0) {
					cancelStatusBarToast(REQUEST_SEND_COMMENT);
				}
			}
			switch (msg.what) {
			case MSG_COMMENT_SUCCESS:
				Bundle data = msg.getData();
				String content = data.getString(KEY_COMMENT_CONTENT);
				if (weiboController != null && weiboController.getSyncWeiboState() == SyncWeiboState.LoggedinWithSync) {
					// Shares the data the comment was sent for, even if the panel was reopened
					// for another video.
					weiboController.shareToWeibo((ICommentData) msg.obj, content);
				}

				showStatusBarToast(REQUEST_COMMENT_SUCCESS,R.drawable.yf_ic_comment_send_suc,
						R.string.yf_comment_add_suc, true);
				// Clears the draft only when the success belongs to the md that is open.
				String success_md = data.getString(KEY_COMMENT_MD);
				if (commentData != null && commentData.getMd() != null && commentData.getMd().equals(success_md)) {
					commentEdit.setText("");
					sendButton.setEnabled(false);
				}
				if(changeListener != null) {
					changeListener.onCommentAdded();
				}
				break;
			case MSG_COMMENT_FAILURE:
				// The failure reason from the controller is shown as a toast, without a status-bar
				// notification.
				Bundle error = msg.getData();
				String reason = error.getString(KEY_COMMENT_REASON);
				showToast(reason);
				break;
			case MSG_REFRESH_STATUS:
				updateWeiboState();
				break;
			default:
				break;
			}
		}
	}

	private void registerLoginReceiver() {
		// Login and logout are both announced on this single action; the extras below tell them
		// apart.
		IntentFilter filter = new IntentFilter("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED");
		loginReceiver = new LoginStatusReceiver();
		context.registerReceiver(loginReceiver, filter);
	}

	private void unregisterLoginReceiver() {
		if (loginReceiver != null) {
			context.unregisterReceiver(loginReceiver);
		}
	}

	private LoginStatusReceiver loginReceiver;

	private class LoginStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getStringExtra("KEY_STATUS");
			UserInfo userInfo = intent.getParcelableExtra("KEY_USERINFO");
			Log.d(TAG, "LoginBroadcastReceiver->onReceive>>>status=" + status);
			// Broadcasts without user info are ignored, even for logout.
			if (userInfo == null) {
				Log.w(TAG, "LoginBroadcastReceiver->onReceive>>>userInfo==null,return.");
				return;
			}
			// Without a controller the change is only recorded in SettingManager.
			if (weiboController == null) {
				SettingManager.setLoginStatusChanged(context, true);
				return;
			}
			if ("STATUS_LOGIN_SUCCESS".equals(status)) {
				Log.d(TAG, "LoginBroadcastReceiver->onReceive>>>userInfo userId=" + userInfo.getUserId() + ",nickname=" + userInfo.nickname);
				// A successful login goes straight to LoggedinWithSync, so a login started from
				// the checkbox leaves sync turned on.
				weiboController.setSyncWeiboState(SyncWeiboState.LoggedinWithSync);
				handler.obtainMessage(CommentHandler.MSG_REFRESH_STATUS).sendToTarget();
			} else if ("STATUS_LOGOUT_COMPLETE".equals(status)) {
				weiboController.setSyncWeiboState(SyncWeiboState.NotLogin);
				handler.obtainMessage(CommentHandler.MSG_REFRESH_STATUS).sendToTarget();
			}
		}
	};

	/**
	 * Told after each successful comment while the panel is open.
	 */
	public interface CommentChangeListener{
		public void onCommentAdded();
	}

	/**
	 * Brackets a send for the current md: start when a send begins or is found pending on open,
	 * end when its result arrives.
	 */
	public interface CommentShowHideCallback {
		public void onCommentSendEnd();

		public void onCommentSendStart();
	}
}
