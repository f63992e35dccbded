/*
 * Full-window activity for typing a comment with emoji, switching between the soft keyboard and an
 * emoji panel. The starting text comes from the "last_text" extra, or from a saved draft when that
 * is empty and an input_cache_id is given. Each exit calls finishWithResult and then closePanel:
 * send, the back key, a tap on the backdrop view, or the keyboard hiding outside a panel switch.
 * finishWithResult returns the text with a flag saying whether to send it, and saves or clears the
 * draft. The switchingToPanel flag links the toggle callback to the keyboard listener, so a panel
 * switch is not taken as dismissal.
 */
package com.dravilix.topvideo.ui.emoji;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.AdvancedEditText;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.comment.model.Emoji;
import com.dravilix.topvideo.core.user.storage.UserInfoStorage;
import com.dravilix.topvideo.ui.emoji.fragment.EmojiFragment;
import com.dravilix.topvideo.ui.emoji.fragment.EmojiPanelFragment;
import com.dravilix.topvideo.ui.emoji.third.toggle.KeyboardUtil;
import com.dravilix.topvideo.ui.emoji.third.toggle.PanelSwitchHelper;
import com.dravilix.topvideo.ui.emoji.third.widget.KPSwitchPanelFrameLayout;
import com.dravilix.topvideo.ui.emoji.widget.EmojiEditText;
import com.dravilix.topvideo.utils.InputPanelUtil;
import com.dravilix.topvideo.utils.ToastUtil;

import io.github.telbevel.theme.ActivityTheme;

/**
 * 表情输入界面
 */
public class EmojiInputActivity extends BaseThemeActivity implements View.OnClickListener {
    private final static String TAG = "EmojiInputActivity";
    /**
     * Used both as the field's input limit and as the final check in sendComment.
     */
    private final static int MAX_LENGTH = 140;
    // 视图
    private TextView sendButton;
    private TextView wordNumView;
    private View clickBackView;
    private EmojiEditText fakeInput;
    private RelativeLayout commentInputLayout;
    private Button switchEmojiButton;
    private KPSwitchPanelFrameLayout panelFrame;
    private EmojiPanelFragment emojiPanelFragment;

    // 外部传入的提示信息
    private String hintText = "";
    // 上次保存的输入内容
    private String lastText = "";
    // 草稿所属的id，为空时不存取草稿
    private String inputCacheId;
    // 在键盘与表情面板之间切换时为true，避免键盘隐藏时关闭界面
    private boolean switchingToPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Missing extras come back as null and replace the "" defaults; the later checks use
        // TextUtils.isEmpty, which treats null as empty.
        hintText = intent.getStringExtra("hint_reply");
        lastText = intent.getStringExtra("last_text");
        inputCacheId = intent.getStringExtra("input_cache_id");
        if (TextUtils.isEmpty(lastText) && !TextUtils.isEmpty(inputCacheId)) {
            // The draft is read only when the caller passed no text.
            lastText = UserInfoStorage.getInstance().getCache(inputCacheId);
        }
        // The content view must exist before applyTheme looks up views, and setupListeners uses
        // every view it binds.
        setContentView(R.layout.yf_act_emoji_input);

        setupWindow();
        // applyTheme here only binds the view fields, so it has to run before setupListeners.
        applyTheme();
        setupListeners();
    }

    @Override
    protected void setDeleteListener(ActivityTheme themeDelegate) {
        // Supplies the day and night styles, in that order, to the theme delegate.
        int[] themes = {R.style.EmojiInputAppDayTheme, R.style.EmojiInputAppNightTheme};
        themeDelegate.setThemes(themes);
    }

    private void applyTheme() {
        clickBackView = findViewById(R.id.yf_click_back_view);
        sendButton = (TextView) findViewById(R.id.yf_send_comment_btn);
        commentInputLayout = (RelativeLayout) findViewById(R.id.yf_comment_input_layout);
        fakeInput = (EmojiEditText) findViewById(R.id.yf_comment_fake_input_edt);
        switchEmojiButton = (Button) findViewById(R.id.yf_switch_emoji_keyboard);
        wordNumView = (TextView) findViewById(R.id.yf_tv_comment_word_num);
        panelFrame = (KPSwitchPanelFrameLayout) findViewById(R.id.yf_emoji_input_frag_container);
        // setEmojiFragmentListener uses this fragment directly, so the layout must provide it
        // under this id.
        emojiPanelFragment = (EmojiPanelFragment) getSupportFragmentManager().findFragmentById(R.id.yf_frag_emoji_input);
    }

    /**
     * 设置事件监听
     */
    private void setupListeners() {
        switchEmojiButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(hintText)) {
            fakeInput.setHint(hintText);
        }
        fakeInput.setMultiLineImeOptionEnable(true);
        // The length listener below updates the counter and the send button as the text changes.
        fakeInput.setMaxLength(MAX_LENGTH);
        fakeInput.setOnLengthLimitListener(lengthLimitListener);

        if (!TextUtils.isEmpty(lastText)) {
            // Restored text gets focus so the user can continue editing it.
            fakeInput.setEmojiText(lastText);
            fakeInput.requestFocus();
        }
        sendButton.setOnClickListener(this);
        KeyboardUtil.attach(this, panelFrame, new KeyboardUtil.OnKeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(boolean shown) {
                Log.d(TAG, String.format("Keyboard is %s", shown ? "showing" : "hiding"));
                // A hide that is not part of a panel switch means the keyboard was dismissed, and
                // it is handled like Back: the text is returned unsent and the activity closes.
                // Any other event clears the flag, so one toggle covers exactly one keyboard
                // change. For example, toggling to the panel sets the flag, the keyboard hides,
                // and this branch is skipped while the flag resets.
                if (!shown && !switchingToPanel) { // 隐藏时
                    String input = StringUtils.getText(fakeInput);
                    finishWithResult(input, false);
                    closePanel();
                } else {
                    switchingToPanel = false;
                }
                if (shown) { // 显示时
                    // The keyboard is up, so the button shows the emoji icon again.
                    switchEmojiButton.setBackgroundResource(R.drawable.yf_ic_switch_emoji_btn);
                    fakeInput.requestFocus();
                }
            }
        });

        PanelSwitchHelper.bindToggleWithCallback(panelFrame, switchEmojiButton, fakeInput, new PanelSwitchHelper.OnSwitchPanelListener() {
            @Override
            public void onToggled(boolean switchToPanel) {
                Log.d(TAG, "switchToPanel=" + switchToPanel);
                // Set before the keyboard hides or shows, so the keyboard callback that follows
                // does not close the activity.
                switchingToPanel = true;
                if (switchToPanel) { // 显示表情
                    // Focus leaves the field while the panel is shown and comes back when
                    // switching to the keyboard.
                    fakeInput.clearFocus();
                    switchEmojiButton.setBackgroundResource(R.drawable.yf_ic_swicth_keyboard);
                } else {
                    switchEmojiButton.setBackgroundResource(R.drawable.yf_ic_switch_emoji_btn);
                    fakeInput.requestFocus();
                }
            }
        });

        clickBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on this view keeps the typed text as an unsent result and closes, like
                // Back.
                String input = StringUtils.getText(fakeInput);
                finishWithResult(input, false);
                closePanel();
            }
        });

        setEmojiFragmentListener(); // 表情控件
        // 监听输入法动作，拦截完成键
        TextView.OnEditorActionListener l = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
                Log.d(TAG, "onEditorAction()+event=" + actionId);
                // Returning true for Done consumes that action; other actions fall through to the
                // default handling.
                return (actionId == EditorInfo.IME_ACTION_DONE);
            }
        };
        fakeInput.setOnEditorActionListener(l);

    }

    /**
     * Sets the window to full size
     */
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is forced to fill the screen in both dimensions.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        if (!on) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 表情控件回调
     */
    private void setEmojiFragmentListener() {
        emojiPanelFragment.setOnEmojiActionListener(new EmojiFragment.OnEmojiActionListener() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                fakeInput.insertEmoji(emoji.emoji_string);
            }

            @Override
            public void onDeleteClick() {
                fakeInput.backspace();
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        clickBackView.setBackgroundResource(R.color.yf_bg_transparency);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_send_comment_btn: // 评论发送
                sendComment();
                break;
            default:
                break;
        }
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        // lastText is overwritten with the current field text, whatever its outcome.
        lastText = StringUtils.getText(fakeInput);
        if (StringUtils.isEmpty(lastText)) {
            ToastUtil.createToast(this, R.string.yf_comment_content_empty, Toast.LENGTH_SHORT);
        } else if (lastText.length() > MAX_LENGTH) {
            ToastUtil.createToast(this, R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT);
        } else {
            // This is the only path that passes needSend as true.
            finishWithResult(lastText, true);
            closePanel();
        }
    }

    /**
     * 退出面板
     */
    private void closePanel() {
        // The panel and input row are hidden before finish, so they do not stay drawn while the
        // activity closes.
        PanelSwitchHelper.hidePanel(panelFrame);
        commentInputLayout.setVisibility(View.INVISIBLE);
        finish();
    }

    private void finishWithResult(String inputString, boolean needSend) {
        // Null text sets no result and leaves the draft untouched; the activity still finishes
        // through closePanel.
        if (inputString != null) {
            Intent intent = new Intent();
            intent.putExtra("content_input", inputString);
            intent.putExtra("comment_input_need_send", needSend);
            // The caller reads the content_input and comment_input_need_send extras under
            // InputPanelUtil's result code.
            setResult(InputPanelUtil.RESULT_CODE, intent);
            if (!TextUtils.isEmpty(inputCacheId)) {
                // 发送后清空该id的草稿，未发送时保存
                UserInfoStorage.getInstance().addCache(inputCacheId, needSend ? "" : inputString);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown()");
        // Back returns the typed text unsent and closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(StringUtils.getText(fakeInput), false);
            closePanel();
        }
        // Returns true for every key, so any key reaching this method is consumed, not only Back.
        return true;
    }

    /**
     * 输入字符个数回调
     */
    private AdvancedEditText.OnLengthLimitListener lengthLimitListener = new AdvancedEditText.OnLengthLimitListener() {
        @Override
        public void onLengthExceeded() {
            // Shown each time input would go past MAX_LENGTH.
            ToastUtil.createToast(EmojiInputActivity.this, R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT);
        }

        @Override
        public void onLengthTooShort() {

        }

        @Override
        public void onLengthValid(int num) {
            // The counter shows num through the format string; for example, num 0 disables sending
            // and any positive count enables it.
            wordNumView.setText(getString(R.string.yf_comment_word_num, num));
            sendButton.setEnabled(num > 0);
        }
    };

}
