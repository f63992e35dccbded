/*
 * Shows a comment text box with send and Weibo-sync buttons as a dialog. Its text, Weibo
 * controller and listener must be set before it is first shown, because onCreate reads inputText
 * and the controller only once. After that, every edit goes to CommentDialogListener, and the send
 * button stays enabled only while there is text. Send closes the dialog before telling the
 * listener. The Weibo button lets the listener act first and then redraws the checkbox from the
 * controller's state.
 */
package com.dravilix.topvideo.ui.comment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.CommentSyncWeiboController;
import com.dravilix.topvideo.core.comment.CommentSyncWeiboController.SyncWeiboState;

/**
 * The dialog in which the comment of a CommentInputPanel is typed: every text change is handed back
 * to the panel, and the send and Weibo buttons are the panel's own actions.
 */
public class CommentInputDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "CommentInputDialog";

    private EditText inputEdit;
    private CheckBox weiboCheckBox;
    private View sendButton;

    /**
     * Text put into the edit box at creation. Later typing is not stored here; it is only reported
     * through the listener.
     */
    private String inputText;
    private CommentSyncWeiboController weiboController;
    private CommentDialogListener listener;

    public CommentInputDialog(Context context) {
        super(context, R.style.TopvDialogTheme);
    }

    public void setDialogListener(CommentDialogListener listener) {
        this.listener = listener;
    }

    public void setInputText(String text) {
        this.inputText = text;
    }

    public void setSyncWeiboController(CommentSyncWeiboController controller) {
        this.weiboController = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_frag_comment_input);
        inputEdit = (EditText) findViewById(R.id.yf_comment_fake_input_edt);
        weiboCheckBox = (CheckBox) findViewById(R.id.yf_comment_fake_input_weibo);
        weiboCheckBox.setOnClickListener(this);
        sendButton = findViewById(R.id.yf_comment_fake_input_send);
        sendButton.setOnClickListener(this);

        inputEdit.setText(inputText);
        // Puts the cursor after the last character of the restored text.
        inputEdit.setSelection(inputEdit.getText().length());
        // The watcher is added after setText, so the initial text is never reported to the
        // listener. The send button state for that text is set here instead.
        sendButton.setEnabled(!StringUtils.isEmpty(inputText));
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Re-checked on every edit, so clearing the box disables send again.
                sendButton.setEnabled(!StringUtils.isEmpty(text));
                if (listener != null) {
                    listener.onInputTextChanged(text);
                }
            }
        });
        updateWeiboState();
    }

    /**
     * Draws the Weibo box from the controller's state. Any state but NotLogin gets the logged-in
     * background, and the box is checked only for LoggedinWithSync. Without a controller or a
     * state, the box keeps its look from the layout.
     */
    private void updateWeiboState() {
        if (weiboController == null || weiboController.getSyncWeiboState() == null) {
            return;
        }
        SyncWeiboState state = weiboController.getSyncWeiboState();
        weiboCheckBox.setBackgroundResource(state != SyncWeiboState.NotLogin ? R.drawable.yf_btn_sync_weibo_loggedin : R.drawable.yf_btn_sync_weibo_unlogin);
        weiboCheckBox.setChecked(state == SyncWeiboState.LoggedinWithSync);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.yf_comment_fake_input_send:
            Log.d(TAG, "send clicked");
            // Dismissed first, so the listener acts after the dialog is already gone.
            dismiss();
            if (listener != null) {
                listener.onDialogSendClicked();
            }
            break;
        case R.id.yf_comment_fake_input_weibo:
            if (listener != null) {
                listener.onDialogWeiboClicked();
            }
            // Read after the listener call, so any state change the listener made shows at once.
            updateWeiboState();
            break;
        default:
            break;
        }
    }

    /**
     * All three calls come from the dialog's view events and its text watcher, on the main thread.
     */
    public interface CommentDialogListener {
        void onDialogSendClicked();

        void onDialogWeiboClicked();

        void onInputTextChanged(String text);
    }
}
