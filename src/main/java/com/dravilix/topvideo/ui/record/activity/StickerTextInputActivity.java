/*
 * Runs a full-screen editor where the user types sticker text of up to 140 characters, using
 * either the soft keyboard or an emoji panel, and hands the text back to the caller as the
 * activity result. onCreate reads the incoming sticker text, inflates the layout, stretches the
 * window and wires the listeners. The keyboard listener, the back area and the back key all end in
 * setResultContent followed by finishWithCache. The flags switchingToPanel and pendingKeyboardShow
 * are shared by these callbacks, so a keyboard hide caused by opening the emoji panel or a login
 * screen is not taken as the user dismissing the editor. Sending goes through sendComment, which
 * may first pass through LoginHelper and then call itself again after login.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.KeyboardUtils;
import com.dravilix.base.widget.AdvancedEditText;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.comment.model.Emoji;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.api.result.LoginResult;
import com.dravilix.topvideo.core.user.storage.UserInfoStorage;
import com.dravilix.topvideo.ui.emoji.fragment.EmojiFragment;
import com.dravilix.topvideo.ui.emoji.fragment.EmojiPanelFragment;
import com.dravilix.topvideo.ui.emoji.third.toggle.KeyboardUtil;
import com.dravilix.topvideo.ui.emoji.third.toggle.PanelSwitchHelper;
import com.dravilix.topvideo.ui.emoji.third.widget.KPSwitchPanelFrameLayout;
import com.dravilix.topvideo.ui.emoji.widget.EmojiEditText;
import com.dravilix.topvideo.ui.login.helper.LoginHelper;
import com.dravilix.topvideo.utils.ToastUtil;
import io.github.telbevel.theme.ActivityTheme;

/**
 * Sticker content editor
 */
public class StickerTextInputActivity extends BaseThemeActivity implements View.OnClickListener{

    private static final String TAG = "EmojiInputActivity";
    /**
     * Hard cap applied twice: to the edit field through setMaxLength, and again in sendComment,
     * where a 141-character text is rejected with the limit toast.
     */
    private static final int MAX_LENGTH = 140;

    private EmojiEditText editText;
    private TextView sendButton;
    private TextView wordCountView;
    private Button switchEmojiButton;
    private KPSwitchPanelFrameLayout panelFrameLayout;
    private EmojiPanelFragment emojiPanelFragment;
    /**
     * Set by the panel toggle callback and cleared on the next keyboard state change, so the
     * keyboard hide caused by a toggle does not finish the activity.
     */
    private boolean switchingToPanel; //需要切换到表情面板
    private String extraTitle;
    private View backClickView; //后退的点击区域
    private RelativeLayout inputLayout;
    private String extraText;
    private String stickerContent = "";

    private LoginHelper loginHelper;


    /**
     * When non-empty, initListeners restores the edit text from UserInfoStorage under this key and
     * finishWithCache saves it back.
     */
    private String cacheKey = "";
    /**
     * When true, sendComment requires a logged-in user before returning the text.
     */
    private boolean needLogin = false;


    /**
     * Holds the text read by the most recent sendComment call.
     */
    private String inputContent = "";

    /**
     * Set in onPreLogin before the login screen opens. While it is true the keyboard listener
     * ignores state changes, and onResume shows the keyboard again and clears the flag.
     */
    private boolean pendingKeyboardShow = false; //等待显示键盘

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initListeners, which reads stickerContent to prefill the field.
        initData();

        setContentView(R.layout.yf_act_sticker_text_input);

        // Stretches the window to match the parent in both directions once the content view
        // exists.
        initWindow();

        initViews();

        initListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        if(pendingKeyboardShow){
            KeyboardUtils.showSoftInput(editText, StickerTextInputActivity.this);
            pendingKeyboardShow = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so LoginHelper can finish a login started from sendComment.
        if(loginHelper != null){
            loginHelper.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void initData() {
        // Null when the extra is absent, which initListeners handles through TextUtils.isEmpty.
        stickerContent = getIntent().getStringExtra("sticker_content");
        loginHelper = new LoginHelper();
    }

    @Override
    protected void setDeleteListener(ActivityTheme mThemer) {
        // Supplies this screen's day and night styles, in that order, to the theming helper.
        mThemer.setThemes(new int[]{R.style.EmojiInputAppDayTheme,R.style.EmojiInputAppNightTheme});
    }

    private void initViews() {
        backClickView = findViewById(R.id.yf_click_back_view);
        sendButton = (TextView) findViewById(R.id.yf_send_comment_btn);
        inputLayout = (RelativeLayout) findViewById(R.id.yf_comment_input_layout);
        editText = (EmojiEditText) findViewById(R.id.yf_comment_fake_input_edt);
        switchEmojiButton = (Button) findViewById(R.id.yf_switch_emoji_keyboard);
        wordCountView = (TextView) findViewById(R.id.yf_tv_comment_word_num);
        panelFrameLayout = (KPSwitchPanelFrameLayout) findViewById(R.id.yf_emoji_input_frag_container);
        emojiPanelFragment = new EmojiPanelFragment();
        // initEmojiPanelListener attaches its callbacks to the fragment instance added here.
        getSupportFragmentManager().beginTransaction().add(R.id.yf_frag_emoji_input, emojiPanelFragment).commitAllowingStateLoss();
    }

    private void initListeners() {
        switchEmojiButton.setOnClickListener(this);
        editText.setMultiLineImeOptionEnable(true);
        editText.setMaxLength(MAX_LENGTH);
        // The limit listener keeps the word counter and the send button's enabled state in step
        // with the text length.
        editText.setOnLengthLimitListener(lengthLimitListener);
        if(!TextUtils.isEmpty((cacheKey))){
            String cached = UserInfoStorage.getInstance().getCache(cacheKey);
            Log.d(TAG, "getCache()" + cached);
            editText.setEmojiText(cached);
            editText.setSelection(cached.length());
            editText.requestFocus();
        }

        // Runs after the cache restore, so incoming sticker text replaces any cached text. The
        // cursor goes to its end, and sending is enabled because the text is non-empty.
        if(!TextUtils.isEmpty(stickerContent)){
            editText.setText(stickerContent);
            editText.setSelection(stickerContent.length());
            sendButton.setEnabled(true);
        }

        sendButton.setOnClickListener(this);
        // A keyboard hide with neither flag set counts as a dismissal: the current text is
        // returned with needSend false and the activity finishes. Any other change resets
        // switchingToPanel, so the flag covers only the one keyboard change that follows a toggle.
        KeyboardUtil.attach(this, panelFrameLayout, new KeyboardUtil.OnKeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(boolean showing) {
                Log.d(TAG, String.format("Keyboard is %s", showing ? "showing" : "hiding"));
                Log.d(TAG, "mNeedShowKeyboardNext=" + pendingKeyboardShow);
                if (pendingKeyboardShow){
                    return;
                }
                if(!showing && !switchingToPanel){
                    String content = StringUtils.getText(editText);
                    setResultContent(content, false);
                    finishWithCache();
                }else{
                    switchingToPanel = false;
                }
                // Once the keyboard is back, the button shows the emoji icon again and the field
                // regains focus.
                if(showing){
                    switchEmojiButton.setBackgroundResource(R.drawable.yf_ic_switch_emoji_btn);
                    editText.requestFocus();
                }
            }
        });
        // switchingToPanel is raised in both directions before the keyboard changes state. Going
        // to the panel drops focus and shows the keyboard icon; going back restores the emoji icon
        // and focus.
        PanelSwitchHelper.bindToggleWithCallback(panelFrameLayout, switchEmojiButton, editText, new PanelSwitchHelper.OnSwitchPanelListener() {
            @Override
            public void onToggled(boolean switchToPanel) {
                Log.d(TAG, "switchToPanel=" + switchToPanel);
                switchingToPanel = true;
                if(switchToPanel){
                    editText.clearFocus();
                    switchEmojiButton.setBackgroundResource(R.drawable.yf_ic_swicth_keyboard);
                }else{
                    switchEmojiButton.setBackgroundResource(R.drawable.yf_ic_switch_emoji_btn);
                    editText.requestFocus();
                }
            }
        });

        // Returns the text without sending, the same result as the back key.
        backClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = StringUtils.getText(editText);
                setResultContent(content,false);
                finishWithCache();
            }
        });

        initEmojiPanelListener();

        // The Done action is consumed by returning true, so it does nothing. Other actions return
        // false and reach the default handling.
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction()+event=" + actionId);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }
                return false;
            }
        };

        editText.setOnEditorActionListener(editorActionListener);
    }



    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // The translucent status flag is added only when on is true and the device runs API 19 or
        // later.
        if(on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    private AdvancedEditText.OnLengthLimitListener lengthLimitListener = new AdvancedEditText.OnLengthLimitListener() {
        @Override
        public void onLengthExceeded() {
            // Shown when input would go past MAX_LENGTH.
            ToastUtil.createToast(StickerTextInputActivity.this, R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT);
        }

        @Override
        public void onLengthValid(int i) {
            // i is the current length: i = 0 disables send, while i = 5 shows a count of 5 and
            // enables it.
            wordCountView.setText(getString(R.string.yf_comment_word_num,i));
            sendButton.setEnabled(i > 0);
        }

        @Override
        public void onLengthTooShort() {

        }
    };

    private void initEmojiPanelListener() {
        // Panel taps go to the edit field: an emoji inserts its emoji_string, and delete acts as a
        // backspace.
        emojiPanelFragment.setOnEmojiActionListener(new EmojiFragment.OnEmojiActionListener() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                editText.insertEmoji(emoji.emoji_string);
            }

            @Override
            public void onDeleteClick() {
                editText.backspace();
            }
        });
    }


    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Clears the back area's background whenever the activity pauses.
        backClickView.setBackgroundResource(R.color.yf_bg_transparency);
    }

    @Override
    public void onClick(View v) {
        // Only the send button's id is acted on here. A click from the emoji switch button matches
        // nothing and is ignored.
        if(v.getId() == R.id.yf_send_comment_btn){
            sendComment();
        }
    }



    private void sendComment() {

        inputContent = StringUtils.getText(editText);
        // Checks run in order: empty text first, then length, then login, each stopping with its
        // own toast or detour.
        if(StringUtils.isEmpty(inputContent)){
            ToastUtil.createToast(StickerTextInputActivity.this, R.string.yf_comment_content_empty, Toast.LENGTH_SHORT);
            return;
        }
        if(inputContent.length() > MAX_LENGTH){
            ToastUtil.createToast(StickerTextInputActivity.this, R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT);
            return;
        }
        // Returns before anything is sent. onLogined calls sendComment again, which re-reads the
        // text and repeats every check.
        if(needLogin && !LoginManager.getInstance(StickerTextInputActivity.this).isLoggedIn()){
            loginHelper.login(this, new LoginHelper.LoginCallback() {
                @Override
                public void onPreLogin() {
                    Log.d(TAG, "onPreLogin()");
                    // Hides the panel and raises pendingKeyboardShow before the login screen
                    // covers this one, so the resulting keyboard hide doesn't finish the editor.
                    PanelSwitchHelper.hidePanel(panelFrameLayout);
                    pendingKeyboardShow = true;
                }

                @Override
                public void onLogined(LoginResult loginResult) {
                    Log.d(TAG, "onLogined()");
                    sendComment();
                }

                @Override
                public void onCancel() {
                    // Cancelling leaves the editor open with its text unchanged.
                    Log.d(TAG, "onCancel()");
                }
            });
            return;
        }
        // The only path that returns needSend true.
        setResultContent(inputContent, true);
        finishWithCache();
    }

    private void finishWithCache(){
        // Hides the panel and the input layout before finishing, and saves the text under cacheKey
        // when one is set.
        PanelSwitchHelper.hidePanel(panelFrameLayout);
        inputLayout.setVisibility(View.INVISIBLE);
        if(!TextUtils.isEmpty((cacheKey))){
            String content = StringUtils.getText(editText);
            Log.d(TAG, "addCache()" + content);
            UserInfoStorage.getInstance().addCache(cacheKey, content);
        }
        finish();
    }

    /**
     * 设置输入的结果
     */
    private void setResultContent(String contentInput, boolean needSend){
        // A null text leaves the result unset. Otherwise the result code is 4098, with
        // content_input and comment_input_need_send as extras.
        if(contentInput != null){
            Intent data = new Intent();
            data.putExtra("content_input", contentInput);
            data.putExtra("comment_input_need_send", needSend);
            setResult(4098, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown()");
        // The back key returns the text unsent, like the back area. The method returns true for
        // every key code, so no key reaches the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResultContent(StringUtils.getText(editText), false);
            finishWithCache();
        }
        return true;
    }
}
