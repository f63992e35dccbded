/*
 * Hosts a video's comment input box, checks the text and sends it through CommentSender, either as
 * a plain comment or as a reply. It also keeps a Weibo sync checkbox in step with
 * CommentSyncWeiboController and a login-status broadcast. Each send is recorded as a pending task
 * keyed by the video's md in CommentTaskHelper, and a status-bar notification stays up while any
 * comment task is pending. Sender results and sync-state changes are posted as messages to
 * CommentHandler, which does the UI work on the thread that ran onCreate. onCreate must run before
 * setVideoInfo, and initViews must run before any method that touches the input, checkbox or send
 * button.
 */
package com.dravilix.topvideo.ui.comment.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dravilix.base.utils.KeyboardUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.AdvancedEditText;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.comment.CommentSender;
import com.dravilix.topvideo.core.comment.CommentSender.CommentSendListener;
import com.dravilix.topvideo.core.comment.CommentSyncWeiboController;
import com.dravilix.topvideo.core.comment.CommentSyncWeiboController.SyncWeiboState;
import com.dravilix.topvideo.core.comment.CommentSyncWeiboController.OnSyncWeiboStateListener;
import com.dravilix.topvideo.core.comment.CommentTaskHelper;
import com.dravilix.topvideo.core.comment.CommentTaskHelper.CommentTaskType;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.player.listener.PlayerEventListener;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.user.UserCommentStore;
import com.dravilix.topvideo.core.user.model.CommentRecord;
import com.dravilix.topvideo.ui.comment.CommentVideoInfo;
import com.dravilix.topvideo.ui.comment.CommentInputPanel.CommentChangeListener;
import com.dravilix.topvideo.ui.comment.listener.CommentLoadListener;
import com.dravilix.topvideo.ui.comment.listener.CommentTaskListener;

public class CommentInputFragment extends BaseFragment implements OnClickListener, OnSyncWeiboStateListener, CommentSendListener, PlayerEventListener {

	private static final String TAG = "CommentInputFragment";

	/**
	 * Used twice: as the editor's own limit with hanzi-aware counting, and again in sendComment
	 * against the plain String length before sending.
	 */
	private static final int MAX_CONTENT_LENGTH = 140;

    /**
     * Notification IDs let a later call replace or cancel the same status-bar entry; the sending
     * one is removed only when no comment tasks remain.
     */
    private static final int SENDING_NOTIFY_ID = 146;
    private static final int SUCCESS_NOTIFY_ID = 147;
    private static final int ERROR_NOTIFY_ID = 148;
    private static final int SPARE_NOTIFY_ID = 149;

	private static final int TOAST_DELAY_MS = 3000;

	/**
	 * Kept so showToast can cancel the previous toast before showing a new one.
	 */
	private Toast toast = null;

	private AdvancedEditText commentInput;
	private CheckBox weiboCheckBox;
	private View sendButton;

	private CommentHandler handler;
	private CommentSender commentSender;
	private CommentSyncWeiboController weiboSyncController;
	private CommentTaskHelper commentTaskHelper;

	private CommentVideoInfo videoInfo;
	/**
	 * When non-null, the next send goes out as a reply to this comment; set by replyToComment and
	 * cleared by clearReply or a successful send.
	 */
	private Comment.CommentReply replyTo = null;
	/**
	 * A non-empty value makes recorded comments type 46 instead of 0.
	 */
	private String burstAuthorNick = null;
	private CommentChangeListener commentChangeListener;
	private CommentTaskListener commentTaskListener;
	private CommentLoadListener commentLoadListener;

	private void cancelStatusBarToast(int notifyId) {
		Log.d(TAG, "cancelStatusBarToast" + notifyId);
		NotificationManager manager = (NotificationManager) getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		manager.cancel(notifyId);
	}

	/**
	 * Any notification with the same ID is cancelled first so the ticker shows again. With delay
	 * false, as for the sending notice, it stays until cancelled elsewhere. With delay true it is
	 * removed after 3000 ms.
	 */
	private void showStatusBarToast(final int notifyId, int iconRes, int msgRes,
			boolean delay) {
		Log.d(TAG, "showStatusBarToast" + notifyId);
		final NotificationManager manager = (NotificationManager) getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		manager.cancel(notifyId);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
		builder.setAutoCancel(true);
		builder.setSmallIcon(iconRes);
		builder.setTicker(getContext().getString(msgRes));
		builder.setContentTitle(getContext().getString(msgRes));
		manager.notify(notifyId, builder.build());
		if (delay) {
			// A no-argument Handler is bound to the calling thread's Looper, so that thread must
			// have one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					manager.cancel(notifyId);
				}
			}, 3000L);
		}
	}

	/**
	 * The background shows logged-in for any state except NotLogin, and the box is ticked only for
	 * LoggedinWithSync; for example, Loggedin gives the logged-in background with the box
	 * unticked.
	 */
	private void updateWeiboButton() {
		SyncWeiboState state = weiboSyncController.getSyncWeiboState();
		weiboCheckBox.setBackgroundResource(state != SyncWeiboState.NotLogin ? R.drawable.yf_btn_sync_weibo_loggedin
		    : R.drawable.yf_btn_sync_weibo_unlogin);
        weiboCheckBox.setChecked(state == SyncWeiboState.LoggedinWithSync);
	}

	private void hideKeyboard() {
		KeyboardUtils.hideSoftInput(commentInput, getContext());
	}
	
	private void showKeyboard() {
	    KeyboardUtils.showSoftInput(commentInput, getContext());
	}

	/**
	 * The keyboard's send action takes the same path as the send button; returning true consumes
	 * it, while any other action returns false and gets default handling.
	 */
	private OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND:// 直接触发发送操作
				sendComment();
				return true;
			default:
				return false;
			}
		}
	};

	/**
	 * Keeps the send button enabled only while the counted length is above zero; going over the
	 * limit only shows a toast.
	 */
	private AdvancedEditText.OnLengthLimitListener lengthLimitListener = new AdvancedEditText.OnLengthLimitListener() {
		@Override
		public void onLengthValid(int currentLength) {
            sendButton.setEnabled(currentLength > 0);
		}

		@Override
		public void onLengthTooShort() {
		}

		@Override
		public void onLengthExceeded() {
			// 提示超过限制了
			Toast.makeText(getContext(), R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * A CheckBox toggles itself before its click listener runs, so each branch sets the checked
	 * state explicitly to match the controller. In NotLogin it stays unticked, and a successful
	 * Weibo login later ticks it through LoginStatusReceiver.
	 */
	private void toggleWeiboSync() {
		SyncWeiboState state = weiboSyncController.getSyncWeiboState();
		switch (state) {
		case NotLogin:// 未登录的情况,先打开登录界面
			weiboCheckBox.setChecked(false);
			weiboSyncController.loginWeibo();
			break;
		case LoggedinWithSync:// 已经打开了同步,那么就只要取消掉
			weiboCheckBox.setChecked(false);
			weiboSyncController.setSyncWeiboState(SyncWeiboState.Loggedin);
			showToast(getContext().getString(R.string.yf_comment_weibo_sync_canceled));
			break;
		case Loggedin:// 已经登录了,但是没有选择同步,那么选择
			weiboCheckBox.setChecked(true);
			weiboSyncController.setSyncWeiboState(SyncWeiboState.LoggedinWithSync);
			showToast(getContext().getString(R.string.yf_comment_weibo_sync_selected));
			break;
		default:
			break;
		}
	}

	/**
	 * The keyboard is hidden even when the send is rejected. With no video set, it returns without
	 * any message.
	 */
	private void sendComment() {
        hideKeyboard();
		if (videoInfo == null) {
			return;
		}
		String content = StringUtils.getText(commentInput);
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(getContext(), R.string.yf_comment_content_empty, Toast.LENGTH_SHORT).show();
			return;
		} else if (content.length() > MAX_CONTENT_LENGTH) {
			Toast.makeText(getContext(), R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Shown without auto-removal; CommentHandler cancels it once the comment task count drops
		// to zero.
		showStatusBarToast(SENDING_NOTIFY_ID, R.drawable.yf_ic_comment_sending,
				R.string.yf_comment_adding, false);

		if (commentTaskListener != null) {
			commentTaskListener.onCommentTaskStart();
		}

		// The task is registered before sending so that CommentHandler's removeTask finds it
		// whichever result callback comes back.
		commentTaskHelper.addTask(videoInfo.getMd(), CommentTaskType.Comment);
		if (replyTo != null) {
			commentSender.sendComment(videoInfo, content, replyTo);
		} else {
			commentSender.sendComment(videoInfo, content);
		}
	}

	private LoginStatusReceiver loginStatusReceiver;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
	 * fragment's.
	 */
	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED");
		loginStatusReceiver = new LoginStatusReceiver();
		getContext().registerReceiver(loginStatusReceiver, filter);
	}

	private void unregisterLoginReceiver() {
		if (loginStatusReceiver != null) {
			getContext().unregisterReceiver(loginStatusReceiver);
		}
	}

	/**
	 * Reacts only to Weibo login broadcasts. If the sync controller does not exist yet, it only
	 * stores the sync setting as true. A missing login_state reads as -1, and any value other than
	 * 1 or 4 is ignored. The button refresh is posted to the handler rather than done here.
	 */
	private class LoginStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int loginState = intent.getIntExtra("login_state", -1);
			LoginType loginType = (LoginType) intent.getSerializableExtra("login_type");
			if (loginType == LoginType.Weibo) {
				if (weiboSyncController == null) {
					SettingHelper.setCommentSyncWeibo(context, true);
				} else {
					if (1 == loginState) {// 登录成功
						// 同步勾选
						weiboSyncController.setSyncWeiboState(SyncWeiboState.LoggedinWithSync);
						handler.obtainMessage(CommentHandler.MSG_REFRESH_WEIBO).sendToTarget();
					} else if (4 == loginState) {// 注销成功
						weiboSyncController.setSyncWeiboState(SyncWeiboState.NotLogin);
						handler.obtainMessage(CommentHandler.MSG_REFRESH_WEIBO).sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * Builds a local history record from the video fields, the sent text and the server comment
	 * id, and adds it to the app-wide UserCommentStore. It runs inside the sender's success
	 * callback, before the success message is handled.
	 */
	private void recordComment(CommentVideoInfo video, String cid, String content, Comment.CommentReply reply) {
		Log.d(TAG, "recordComment video:" + video.toString() + " commentId:" + cid
				+ " content:" + content + " mBurstAuthorNick=" + burstAuthorNick);
		CommentRecord record = new CommentRecord();
		record.content = content;
		record.commentId = cid;
		record.picUrl = video.getPicUrl();
		record.md = video.getMd();
		// Stores whole seconds, so 5,000 ms since the epoch becomes 5.
		record.commentTime = (int) (System.currentTimeMillis() / 1000L);
		record.postTime = video.getPostTime();
		record.duration = video.getDuration();
		record.title = video.getTitle();
		record.refUrl = video.getRefUrl();
		record.burstAuthorNick = burstAuthorNick;
		// Comments made while a nickname is set are typed 46; all others are typed 0.
		record.type = StringUtils.isEmpty(burstAuthorNick) ? 0 : 46;

		// Reply fields are copied only for replies, so plain comments leave them at the record's
		// defaults.
		if (reply != null) {
			record.replyId = reply._id;
			record.replyContent = reply.content;
			record.replyUid = reply.uid;
			record.replyUserId = reply.user_id;
			record.replyUserName = reply.user_name;
			Log.d(TAG, "recordComment reply=" + reply.toString());
		}
		UserCommentStore.getInstance(getContext().getApplicationContext()).addComment(record);
	}

	/**
	 * Cancelling the previous toast makes quick messages replace each other instead of queueing.
	 * The application context keeps the toast from holding the fragment's context.
	 */
	private void showToast(String msg) {
		Log.d(TAG, "showToast " + msg);
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getContext().getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Returns without wiring anything if the view has not been created, which leaves the view
	 * fields null.
	 */
	private void initViews() {
		View parent = getView();
		if (parent == null) {
			return;
		}
		commentInput = (AdvancedEditText) parent.findViewById(R.id.yf_comment_fake_input_edt);// 评论输入框
		// Configures the editor: multi-line IME options, the send action, hanzi-aware counting up
		// to 140, and the length callbacks that drive the send button.
		commentInput.setMultiLineImeOptionEnable(true);
		commentInput.setOnEditorActionListener(editorActionListener);
		commentInput.setHanziLengthLimited(true);
		commentInput.setMaxLength(MAX_CONTENT_LENGTH);
		commentInput.setOnLengthLimitListener(lengthLimitListener);

		LoginManager.getInstance(getContext().getApplicationContext()).isOauthValid(LoginType.Weibo);

		weiboCheckBox = (CheckBox) parent.findViewById(R.id.yf_comment_fake_input_weibo);// 同步微博选择框
		weiboCheckBox.setOnClickListener(this);

		sendButton = parent.findViewById(R.id.yf_comment_fake_input_send);// 外观为发送按钮的文字
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		// Hides the keyboard whenever the fragment pauses, so it does not stay up over other
		// screens.
		hideKeyboard();
	}

	/**
	 * Detaches this fragment from the sender's result callbacks and unregisters the login
	 * receiver.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		if (commentChangeListener != null) {
			commentChangeListener = null;
		}
		if (commentSender != null) {
			commentSender.setCommentSendListener(null);
		}
		unregisterLoginReceiver();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.yf_frag_comment_input, null);
		return fragmentView;
	}

	/**
	 * The handler is created first because the controller listener, the sender callbacks and the
	 * receiver all post to it. The receiver is registered last, once the objects it uses exist.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new CommentHandler();
		weiboSyncController = new CommentSyncWeiboController(getContext());
		weiboSyncController.setSyncWeiboStateListener(this);
		commentTaskHelper = new CommentTaskHelper();
		commentSender = new CommentSender(getContext());
		commentSender.setCommentSendListener(this);
		registerLoginReceiver();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_comment_fake_input_send:
			sendComment();
			break;
		case R.id.yf_comment_fake_input_weibo:
			toggleWeiboSync();
			break;
		default:
			break;
		}
	}

	/**
	 * The state change is posted rather than applied here, so the checkbox is updated on the
	 * handler's thread.
	 */
	@Override
	public void onSyncWeiboStateChanged(SyncWeiboState state) {
		handler.obtainMessage(CommentHandler.MSG_REFRESH_WEIBO).sendToTarget();
	}

	public void setCommentTaskListener(CommentTaskListener commentTaskListener) {
		this.commentTaskListener = commentTaskListener;
	}

	public void setCommentLoadListener(CommentLoadListener listener) {
		commentLoadListener = listener;
	}

	public void setCommentChangeListener(CommentChangeListener listener) {
		Log.d(TAG, "setCommentChangeListener listener=" + listener);
		commentChangeListener = listener;
	}

	/**
	 * 设置要评论的视频
	 */
	public void setVideoInfo(CommentVideoInfo video) {
		// A video without an md is rejected because the md keys pending tasks and draft clearing.
		if (video == null || video.getMd() == null) {
			Log.e(TAG, "open md is empty!");
			return;
		}
		// If a comment for this video is still pending, the task listener is told again that a
		// task started. This needs commentTaskListener to be set.
		if (commentTaskHelper.hasTask(video.getMd(), CommentTaskType.Comment)) {
			commentTaskListener.onCommentTaskStart();
		}
		// The sync state is reset for each video before the checkbox is redrawn from it.
		weiboSyncController.resetSyncWeiboState();

		updateWeiboButton();
        // The draft is cleared only when switching to a different md; setting the same video again
        // keeps the typed text.
        if (this.videoInfo != null && !video.getMd().equals(this.videoInfo.getMd())) {
            commentInput.getText().clear();
        }
		videoInfo = video;
		String content = StringUtils.getText(commentInput);
		// An empty input disables the send button; a non-empty one leaves the button as it was.
		if (StringUtils.isEmpty(content)) {
			sendButton.setEnabled(false);
		}
	}

	@Override
	public void onPlayStart() {
        hideKeyboard();
	}
	
	@Override
	public void onPlayStop() {
	}

	/**
	 * The comment is recorded straight away, then the md, id and content go in the message Bundle
	 * and the video in obj, so the handler can sync the right video.
	 */
	@Override
	public void onCommentSendSuc(CommentVideoInfo video, String commentId, String content, Comment.CommentReply reply) {
		Log.d(TAG, "onCommentSendSuc md=" + video.getMd() + " title:" + video.getTitle()
				+ " content:" + content);
		recordComment(video, commentId, content, reply);
		Message msg = handler.obtainMessage(CommentHandler.MSG_SEND_SUCCESS);
		Bundle data = new Bundle();
		data.putString(CommentHandler.MD_KEY, video.getMd());
		data.putString(CommentHandler.ID_KEY, commentId);
		data.putString(CommentHandler.CONTENT_KEY, content);
		msg.setData(data);
		msg.obj = video;
		msg.sendToTarget();
	}

	@Override
	public void onCommentSendFailure(String md, String reason) {
		Log.d(TAG, "onCommentSendFailure reason=" + reason);
		Message msg = handler.obtainMessage(CommentHandler.MSG_SEND_FAILURE);
		Bundle data = new Bundle();
		data.putString(CommentHandler.MD_KEY, md);
		data.putString(CommentHandler.REASON_KEY, reason);
		msg.setData(data);
		msg.sendToTarget();
	}

	public void replyToComment(String commentId, String userId, String weboId, String content,
			String userName) {
		// 在把replyTo更新前作判断
		if (replyTo == null || !StringUtils.isEqual(commentId, replyTo._id)) {// 对一条新评论进行评论，清空之前的输入
			commentInput.setText("");
		}

		replyTo = new Comment.CommentReply();
		replyTo._id = commentId;
		// userId is stored as uid and weboId as user_id; recordComment copies both later.
		replyTo.uid = userId;
		replyTo.user_id = weboId;
		replyTo.content = content;
		replyTo.user_name = userName;
		String hintWrapper = getString(R.string.yf_comment_reply_hint);
		// The reply hint is filled in with the replied user's name.
		String hint = String.format(hintWrapper, replyTo.user_name);
		commentInput.setHint(hint);
		showKeyboard();
		commentInput.requestFocus();
	}

	public void setBurstAuthorNick(String nickname) {
		this.burstAuthorNick = nickname;
	}

	/**
	 * Text and hint are reset only if a reply was active; the keyboard is hidden in every case.
	 */
	public void clearReply() {
		if (replyTo != null) {
			replyTo = null;
            commentInput.setHint(R.string.yf_comment_input_hint);
			commentInput.setText("");
		}
        hideKeyboard();
	}

	/**
	 * Created in onCreate, so it handles messages on that thread. It processes send results and
	 * checkbox refreshes.
	 */
	private class CommentHandler extends Handler {

		public static final int MSG_SEND_SUCCESS = 1;
		public static final int MSG_SEND_FAILURE = 2;
		public static final int MSG_REFRESH_WEIBO = 3;

		public static final String REASON_KEY = "comment_reason";
		public static final String MD_KEY = "comment_md";
		public static final String ID_KEY = "comment_id";
		public static final String CONTENT_KEY = "comment_content";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both results remove the md's task. onCommentTaskEnd fires only when the md matches
			// the video currently shown. The sending notification goes away only when no comment
			// tasks remain. For example, with two videos pending, the first result leaves a count
			// of 1 and the notification stays.
			if (msg.what == MSG_SEND_FAILURE || msg.what == MSG_SEND_SUCCESS) {
				String md = msg.getData().getString(MD_KEY);
				Log.d("CommentInputFragment",
						"remove " + commentTaskHelper
								.removeTask(md, CommentTaskType.Comment));
				if (videoInfo!=null && videoInfo.getMd() != null && videoInfo.getMd().equals(md)) {
					commentTaskListener.onCommentTaskEnd();
				}
				int count = commentTaskHelper
						.countTasks(CommentTaskType.Comment);
				Log.d(TAG, "coment result   task count =" + count);
				if (count == 0) {// 依据是否还有评论任务来取消toast
					cancelStatusBarToast(SENDING_NOTIFY_ID);
				}
			}
			switch (msg.what) {
			case MSG_SEND_FAILURE:
			    // On failure the reason string from the sender is shown as a toast; the input and
			    // reply target are left as they were.
			    String reason = msg.getData().getString(REASON_KEY);
                showToast(reason);
				break;
			case MSG_SEND_SUCCESS:
				String content = msg.getData().getString(CONTENT_KEY);
				// The sync state is read when the message is handled, not when the comment was
				// sent.
				if (weiboSyncController != null) {
					if (weiboSyncController.getSyncWeiboState() == SyncWeiboState.LoggedinWithSync) {
						// Syncs to the video the comment was sent for, and only when the sync
						// state is LoggedinWithSync at the moment the success message is handled.
						weiboSyncController.attachVideoInfo((CommentVideoInfo) msg.obj, content);
					}
				}

				// The success notification removes itself after 3 seconds.
				showStatusBarToast(SUCCESS_NOTIFY_ID, R.drawable.yf_ic_comment_send_suc,
						R.string.yf_comment_add_suc, true);

				Log.d(TAG, "MSG_COMMENT_ADD_SUC content = " + content);
				// Clearing the text and restoring the default hint also drops replyTo, so the next
				// send goes out as an ordinary comment unless replyToComment sets it again.
				replyTo = null;
				commentInput.setText("");
                commentInput.setHint(R.string.yf_comment_input_hint);
				// The input was just emptied, so sending is disabled until new text arrives.
				sendButton.setEnabled(false);
				// Listeners are told after the input is reset: the change listener that a comment
				// was added, and the load listener to refresh.
				if (commentChangeListener != null) {
					Log.d(TAG, " mListener.onCommentSendSuc content = " + content);
					commentChangeListener.onCommentAdded();
				} else {
					Log.d(TAG, " mListener.onCommentSendSuc mListener = null " + content);
				}
				if (commentLoadListener != null) {
					commentLoadListener.onRefresh();
				}

				break;
			// Redraws the checkbox from the controller's current state.
			case MSG_REFRESH_WEIBO:
				updateWeiboButton();
				break;
			default:
				break;
			}
		}
	}
}
