package com.dravilix.topvideo.ui.topic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.KeyboardUtils;
import com.dravilix.base.widget.AdvancedEditText;
import com.dravilix.base.widget.KeyImeEditText;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.topic.TopicUtils;
import com.dravilix.topvideo.core.topic.model.TopicMessage;

import java.util.regex.Pattern;

/**
 * Input bar for topic messages: a length-limited edit box, a send button, and an option area that
 * slides up from the bottom. Child views are looked up only in onFinishInflate, so this panel must
 * be inflated from XML that contains all of them.
 */
public class MessageInputPanel extends RelativeLayout implements View.OnClickListener, KeyImeEditText.OnImeKeyListener {
	private static final String TAG = "MessageInputPanel";
	private AdvancedEditText inputEdit;
	private View sendButton;
	private View optionButton;
	private View optionArea;
	private MessageInputCallBack callBack;
	private TopicMessage replyTarget; // 回复对象

	private static final String REPLY_FLOOR_PATTERN = "(^回复(\\d+)楼：)";

	private static final int MAX_LENGTH = 140;

	private View recordButton;

	/**
	 * Set when onKeyDown consumes BACK to close the option area, so the matching key-up is
	 * consumed too and does not reach super.
	 */
	private boolean keyDownHandled = false;
	
	public MessageInputPanel(Context context) {
		super(context);
	}

	public MessageInputPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Sends the message on the editor's send action; any other action
	 * is left to the default handling.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean eventhandled = false;
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				sendMessage();
				eventhandled = true;
			}
			return eventhandled;
		}
	};

	/**
	 * Checks whether the whole input is a reply prefix of the form "回复12楼：" (matches, not find).
	 * The pattern is compiled again on every call.
	 */
	private boolean matchesReplyFloor(String input) {
		Pattern pattern = Pattern.compile(REPLY_FLOOR_PATTERN);
		return pattern.matcher(input).matches();
	}

	private AdvancedEditText.OnLengthLimitListener lengthLimitListener = new AdvancedEditText.OnLengthLimitListener() {
		@Override
		public void onLengthExceeded() {
			Toast.makeText(getContext(), R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLengthTooShort() {

		}

		@Override
		public void onLengthValid(int inputLength) {
			// Send stays disabled while the box is empty. The empty check in sendMessage still
			// runs for the editor-action path.
			sendButton.setEnabled(inputLength > 0);
		}
	};

	private void initViews() {
		optionArea = findViewById(R.id.yf_msg_input_option_area);
		recordButton = findViewById(R.id.yf_msg_open_record);
		recordButton.setOnClickListener(this);

		optionButton = findViewById(R.id.yf_msg_input_option_btn);
		optionButton.setOnClickListener(this);

		sendButton = findViewById(R.id.yf_msg_input_send);
		sendButton.setOnClickListener(this);

		inputEdit = (AdvancedEditText) findViewById(R.id.yf_msg_input_edt);
		inputEdit.setMultiLineImeOptionEnable(true);
		inputEdit.setOnEditorActionListener(editorActionListener);
		// Starts unfocused so the soft keyboard does not open as soon as the panel is shown.
		inputEdit.clearFocus();
		inputEdit.setHanziLengthLimited(true);
		inputEdit.setMaxLength(MAX_LENGTH);
		inputEdit.setOnLengthLimitListener(lengthLimitListener);
		// Returns false so the edit box still gets the touch and takes focus; the listener only
		// closes the option area.
		inputEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideOptionArea();
				return false;
			}
		});
	}
	
	/**
	 * Does nothing without a callback. Empty or over-limit text shows a toast and is not sent. For
	 * a reply, the text passed on is rewritten with the target's floor, and the target itself is
	 * passed as well.
	 */
	private void sendMessage() {
		if (callBack == null) {
			return;
		}
		String replyMsgStr = inputEdit.getText().toString();
		if (StringUtils.isEmpty(replyMsgStr)) {
			Toast.makeText(getContext(), R.string.yf_comment_content_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		// length() counts UTF-16 units, while the edit box limit counts Hanzi, so the two checks
		// can disagree at the 140 boundary.
		if (replyMsgStr.length() > MAX_LENGTH) {
			Toast.makeText(getContext(), R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT).show();
			return;
		}

		if (replyTarget != null) {
			replyMsgStr = TopicUtils.buildReplyFloorText(getContext(), replyTarget.floor, replyMsgStr);
		}
		Log.d(TAG, "click yf_msg_input_send  replyMsgStr=" + replyMsgStr);
		callBack.onMessageSend(replyMsgStr, replyTarget);
	}

	private void toggleOptionArea() {
		if (optionArea.getVisibility() == View.VISIBLE) {
			hideOptionArea();
		} else {
			// The keyboard is hidden before the area is shown so the two do not cover the screen
			// together.
			hideKeyboard();
			showOptionArea();
		}
	}

	private void showOptionArea() {
		if (optionArea.getVisibility() != View.VISIBLE) {
			optionArea.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
			animation.setDuration(300);
			optionArea.startAnimation(animation);
		}
	}

	/**
	 * Visibility is set to GONE only when the slide-out ends, so the view stays visible during the
	 * 300 ms animation. A second call during that time starts the animation again.
	 */
	private void hideOptionArea() {
		if (optionArea.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					optionArea.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			animation.setDuration(300);
			optionArea.startAnimation(animation);
		}
	}

	public void clearInput() {
		inputEdit.setText("");
		hideKeyboard();
	}

	@Override
	public void onImeKey(int keyCode, KeyEvent event) {
		// Reacts only on key-up so one BACK press is handled once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			hideKeyboard();
			hideOptionArea();
		}
	}

	/**
	 * Stores the reply target and shows "reply to floor N" as a hint, not as text, so the user's
	 * typed content stays separate. A null target clears the hint to empty but still opens the
	 * keyboard.
	 */
	public void showReplyTo(TopicMessage replyMessage) {
		replyTarget = replyMessage;
		KeyboardUtils.showSoftInput(inputEdit, getContext());
		StringBuilder builder = new StringBuilder();
		String replyPrefix = null;
		if (replyTarget != null) {
			replyPrefix = String.format(getContext().getString(R.string.yf_topic_msg_reply_floor), replyMessage.floor);
		}
		if (replyPrefix != null) {
			builder.append(replyPrefix);
			builder.append(" ");
		}
		inputEdit.setHint(builder.toString());
	}

	public void hideKeyboard() {
		KeyboardUtils.hideSoftInput(inputEdit, getContext());
	}

	/**
	 * Unlike clearInput, this also drops the reply target and restores the default hint.
	 */
	public void resetInput() {
		hideKeyboard();
		replyTarget = null;
		inputEdit.setText("");
		inputEdit.setHint(R.string.yf_comment_input_hint);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.yf_msg_input_send:
				Log.d(TAG, "click yf_msg_input_send");
				sendMessage();
				break;

			case R.id.yf_msg_input_option_btn:
				toggleOptionArea();
				break;
			case R.id.yf_msg_open_record:
				if(null != callBack){
					callBack.onRecordOpen();
				}
				// No break follows, so this case falls through to default, which only breaks.
				hideOptionArea();
			default:
				break;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is consumed only while the option area is open; otherwise it propagates so the host
		// can close or go back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (optionArea.getVisibility() == View.VISIBLE) {
				hideOptionArea();
				keyDownHandled = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyDownHandled) {
			keyDownHandled = false;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	// ========= 回调部分开始 ==============//

	public interface MessageInputCallBack {
		void onMessageSend(String message, TopicMessage replyTarget);
		void onRecordOpen();
	}

	public void setMessageInputCallBack(MessageInputCallBack callBack) {
		this.callBack = callBack;
	}
	/**
	 * Both enabled and clickable are set. onLengthChanged later changes only enabled, based on the
	 * input length.
	 */
	public void setSendEnable(boolean enable){
		sendButton.setEnabled(enable);
		sendButton.setClickable(enable);
	}

// ========= 回调部分结束 ==============//
}
