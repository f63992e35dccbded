package com.dravilix.topvideo.ui.emoji.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.DeviceUtils;
import com.dravilix.base.utils.KeyboardUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.AdvancedEditText;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.comment.model.Emoji;
import com.dravilix.topvideo.ui.emoji.widget.EmojiEditText;

/**
 * Comment input bar with a soft keyboard and a child emoji panel; hides itself through the host
 * fragmentManager, which must be set before any show or hide.
 */
public class EmojiInputFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "EmojiInputFragment";

    private EmojiEditText inputEdit;

    private FragmentManager fragmentManager;
    private FragmentManager childFragmentManager;

    private LinearLayout inputLayout;

    private boolean emojiKeyboardShown;

    private View rootView;

    private EmojiPanelFragment emojiPanel;

    private Button emojiSwitchButton;

    private TextView sendButton;

    private static final int MAX_COMMENT_LENGTH = 140;

    private boolean keyboardSwitching = false;

    private InputListener inputListener;

    private boolean emojiClickPending = false;

    private boolean commentLayoutShown = false;

    private TextView wordNumView;

    @Override
    public void b(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "oCreate()");
        super.b(savedInstanceState);
    }

    @Override
    public
    @Nullable
    View a(LayoutInflater inflater, ViewGroup container,
                                               Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.yf_frag_comment_input, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated()");
        super.a(view, savedInstanceState);
        // Emoji panel transactions go through the child manager, so it is captured before
        // initViews uses it.
        childFragmentManager = v();
        initViews();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void g(Bundle outState) {
        super.g(outState);
    }

    public void setInputListener(InputListener l) {
        this.inputListener = l;
    }

    /**
     * Does nothing until the view exists; all later methods assume these fields are set.
     */
    private void initViews() {
        if (getView() == null) return;
        rootView = getView();
        inputLayout = (LinearLayout) rootView.findViewById(R.id.yf_comment_input_layout);
        inputEdit = (EmojiEditText) rootView.findViewById(R.id.yf_comment_fake_input_edt);
        emojiSwitchButton = (Button) rootView.findViewById(R.id.yf_switch_emoji_keyboard);

        wordNumView = (TextView) rootView.findViewById(R.id.yf_tv_comment_word_num);
        wordNumView = (TextView) rootView.findViewById(R.id.yf_tv_comment_word_num);

        emojiPanel = new EmojiPanelFragment();
        initEmojiPanel();
        inputLayout.setOnClickListener(this);
        inputLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] nowLoc = new int[2];
                inputLayout.getLocationInWindow(nowLoc);
                // First layout has no previous position, so it seeds preY to avoid a false
                // downward move.
                if (preY == 0) {
                    preY = nowLoc[1];
                }
                Log.d(TAG, "mPreY=" + preY);
                Log.d(TAG, "nowY=" + nowLoc[1]);

                // The bar is treated as sitting at the bottom only below 60% of screen height,
                // e.g. 1920 px gives a 1152 px threshold.
                double threshold = 0.6 * DeviceUtils.getScreenHeight(r());
                // A downward move of the bar means the keyboard closed, unless the move came from
                // a panel switch, an edit tap or the bar being shown; then the fragment hides
                // itself.
                if (preY < nowLoc[1] && !keyboardSwitching && !emojiClickPending &&
                        !commentLayoutShown && (nowLoc[1] > threshold)) {
                    Log.d(TAG, "closing keyboard");

                    // closing keyboard

                    fragmentManager.beginTransaction().b(EmojiInputFragment.this).h();
                    if (inputListener != null) {
                        inputListener.onHide();
                    }
                }

                // The flags only cover one layout pass, so they are cleared after each change.
                preY = nowLoc[1];
                keyboardSwitching = false;
                emojiClickPending = false;
                commentLayoutShown = false;
                Log.d(TAG, "onLayoutChange() finished");
            }
        });

        emojiSwitchButton.setOnClickListener(this);

        inputEdit.setMultiLineImeOptionEnable(true);
        inputEdit.setMaxLength(MAX_COMMENT_LENGTH);
        inputEdit.setOnLengthLimitListener(lengthLimitListener);
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!emojiPanel.D()) {
                    // Hiding a visible panel moves the bar, which must not be read as the keyboard
                    // closing.
                    emojiClickPending = true;
                }
                EmojiInputFragment.this.childFragmentManager.beginTransaction().b(emojiPanel).h();
                emojiSwitchButton.setBackgroundResource(R.drawable.yf_ic_switch_emoji_btn);
                emojiKeyboardShown = true;
                KeyboardUtils.showSoftInput(inputEdit, r());
            }
        });

        sendButton = (TextView) rootView.findViewById(R.id.yf_comment_fake_input_send);
        sendButton.setOnClickListener(this);
    }

    private void initEmojiPanel() {

        emojiPanel.setEmojiSelectListener(new EmojiFragment.EmojiSelectListener() {
            @Override
            public void onEmojiSelected(Emoji emoji) {
                inputEdit.insertEmoji(emoji.emoji_string);
            }

            @Override
            public void onDeleteClick() {
                inputEdit.backspace();
            }
        });
    }

    @Override
    public void M() {
        Log.d(TAG, "onDestroy");
        super.M();
    }

    @Override
    public void L() {
        Log.d(TAG, "onPause");
        super.L();
        hideKeyboard();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(inputEdit, r());
    }

    private int preY;
    /**
     * Counter and send button follow the text length; send is enabled only for non-empty text.
     */
    private AdvancedEditText.OnLengthLimitListener lengthLimitListener = new AdvancedEditText.OnLengthLimitListener() {
        @Override
        public void onLimitReached() {
            Toast.makeText(r(), R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLimitReleased() {

        }

        @Override
        public void onLengthChanged(int textLength) {
            wordNumView.setText(getString(R.string.yf_comment_word_num, textLength));
            sendButton.setEnabled(textLength > 0);
        }
    };

    public void setHint(String hint) {
        if (inputEdit != null && hint != null) {
            inputEdit.setHint(hint);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_switch_emoji_keyboard:
                toggleEmojiPanel();
                break;
            case R.id.yf_comment_fake_input_send:
                sendComment();
                break;
            default:
                break;
        }
    }

    /**
     * The bar is hidden before validation, so empty or too-long input still closes it and shows a
     * toast instead of sending.
     */
    private void sendComment() {
        hideKeyboard();
        fragmentManager.beginTransaction().b(this).h();
        String content = StringUtils.getText(inputEdit);
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(r(), R.string.yf_comment_content_empty, Toast.LENGTH_SHORT).show();
        } else if (content.length() > MAX_COMMENT_LENGTH) {
            Toast.makeText(r(), R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT).show();
        } else if (inputListener != null) {
            inputListener.onSend(content);
            // Text is cleared only after a successful hand-off to the listener.
            inputEdit.setText("");
            inputListener.onHide();
        }
    }

    /**
     * The flag stops the layout change caused by showing the bar from closing it again.
     */
    public void showCommentInputLayout2() {
        commentLayoutShown = true;
        if (inputListener != null) {
            inputListener.onShow();
        }
        Log.d(TAG, "showCommentInputLayout()");

        fragmentManager.beginTransaction().c(this).h();
        Log.d(TAG, emojiPanel.toString());
        childFragmentManager.beginTransaction().b(emojiPanel).h();

        // Pending transactions run now so the edit is on screen before focus and the keyboard are
        // requested.
        fragmentManager.c();
        childFragmentManager.c();
        Log.d(TAG, inputEdit.toString());
        inputEdit.requestFocus();
        KeyboardUtils.showSoftInput(inputEdit, r());

        emojiKeyboardShown = true;
        emojiSwitchButton.setBackgroundResource(R.drawable.yf_ic_switch_emoji_btn);
    }

    public void toggleEmojiPanel() {
        // Set so the layout change from swapping keyboard and panel does not close the bar.
        keyboardSwitching = true;
        if (!emojiPanel.x()) {
            // emoji panel not added yet: hide the keyboard and add the panel
            KeyboardUtils.hideSoftInput(inputEdit, r());
            // The add is delayed 50 ms so the keyboard can start hiding first.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Added then shown in two transactions; the panel is added only once, later
                    // toggles just show or hide it.
                    childFragmentManager.beginTransaction().a(R.id.yf_emoji_input_frag_container, emojiPanel).h();
                    childFragmentManager.beginTransaction().c(emojiPanel).h();
                }
            }, 50);
            emojiSwitchButton.setBackgroundResource(R.drawable.yf_ic_swicth_keyboard);
            emojiKeyboardShown = false;
        } else {
            // Panel hidden: show it after a delay and drop the keyboard; otherwise hide it and
            // bring the keyboard back.
            if (emojiPanel.D()) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        childFragmentManager.beginTransaction().c(emojiPanel).h();
                    }
                }, 50);
                KeyboardUtils.hideSoftInput(inputEdit, r());
                emojiSwitchButton.setBackgroundResource(R.drawable.yf_ic_swicth_keyboard);
                emojiKeyboardShown = false;
            } else {
                childFragmentManager.beginTransaction().b(emojiPanel).h();
                KeyboardUtils.showSoftInput(inputEdit, r());
                emojiSwitchButton.setBackgroundResource(R.drawable.yf_ic_switch_emoji_btn);
                emojiKeyboardShown = true;
            }
        }
    }

    public boolean isInputVisible() {
        return !D();
    }

    public void hideCommentInput() {
        fragmentManager.beginTransaction().b(this).h();
        KeyboardUtils.hideSoftInput(inputEdit, r());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        Log.d(TAG, "onKeyDown()");
        // Back is consumed only while the bar is visible; otherwise it falls through to the
        // caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && !D()) {
            KeyboardUtils.hideSoftInput(inputEdit, r());
            fragmentManager.beginTransaction().b(this).h();
            fragmentManager.c();
            if (inputListener != null) {
                inputListener.onHide();
            }
            result = true;
        }
        return result;
    }

    /**
     * onShow and onHide follow the bar's visibility; onSend gets only non-empty text within 140
     * characters.
     */
    public interface InputListener {
        void onShow();

        void onSend(String content);

        void onHide();
    }
}
