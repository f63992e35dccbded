/*
 * Comment input panel that switches between the soft keyboard and a child emoji panel, limits text
 * to 140 characters, and reports show, send and hide events to an InputListener. A layout-change
 * listener treats a downward move of the input row into the lower 40% of the screen as the user
 * closing the keyboard, and hides the fragment. Three one-shot flags, set by deliberate switches
 * and shows, stop that check from firing on the moves those actions cause. They are cleared after
 * each layout pass.
 */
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

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.KeyboardUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.AdvancedEditText;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.comment.model.Emoji;
import com.dravilix.topvideo.ui.emoji.widget.EmojiEditText;

public class EmojiInputFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "EmojiInputFragment";

    private EmojiEditText inputEdit;

    private FragmentManager fragmentManager;
    private FragmentManager childFragmentManager;

    private LinearLayout inputLayout;

    /**
     * Set true when the soft keyboard is the active input and false when the emoji panel replaces
     * it.
     */
    private boolean emojiKeyboardShown;

    private View rootView;

    private EmojiPanelFragment emojiPanel;

    private Button emojiSwitchButton;

    private TextView sendButton;

    /**
     * Applied as the edit text's max length and checked again in sendComment.
     */
    private static final int MAX_COMMENT_LENGTH = 140;

    /**
     * Set by toggleEmojiPanel so that the layout move caused by swapping keyboard and emoji panel
     * is not taken for a keyboard close.
     */
    private boolean keyboardSwitching = false;

    private InputListener inputListener;

    /**
     * Set when the edit text is tapped while the emoji panel is visible; like keyboardSwitching it
     * excuses a single layout pass.
     */
    private boolean emojiClickPending = false;

    /**
     * Set by showCommentInputLayout so the move of opening the panel is not read as a close.
     */
    private boolean commentLayoutShown = false;

    private TextView wordNumView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "oCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                                               Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.yf_frag_comment_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        // The emoji panel is hosted in this fragment's own view through the child manager, not
        // through the outer fragmentManager.
        childFragmentManager = getChildFragmentManager();
        initViews();
    }

    /**
     * Manager that owns this fragment; it must be set before any show, hide, send or back-key
     * handling, since those use it without a null check.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void setInputListener(InputListener l) {
        this.inputListener = l;
    }

    private void initViews() {
        // Nothing is bound before the view exists; the other methods assume these views are set.
        if (getView() == null) return;
        rootView = getView();
        inputLayout = (LinearLayout) rootView.findViewById(R.id.yf_comment_input_layout);
        inputEdit = (EmojiEditText) rootView.findViewById(R.id.yf_comment_fake_input_edt);
        emojiSwitchButton = (Button) rootView.findViewById(R.id.yf_switch_emoji_keyboard);

        wordNumView = (TextView) rootView.findViewById(R.id.yf_tv_comment_word_num);
        wordNumView = (TextView) rootView.findViewById(R.id.yf_tv_comment_word_num);

        // Created here but added to the child manager only on the first toggleEmojiPanel.
        emojiPanel = new EmojiPanelFragment();
        initEmojiPanel();
        inputLayout.setOnClickListener(this);
        inputLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] nowLoc = new int[2];
                inputLayout.getLocationInWindow(nowLoc);
                if (preY == 0) {
                    preY = nowLoc[1];
                }
                Log.d(TAG, "mPreY=" + preY);
                Log.d(TAG, "nowY=" + nowLoc[1]);

                // Example: on a 1920-pixel-high screen the threshold is 1152, so the fragment
                // hides only if the row moved down, its top is now below y 1152, and no flag is
                // set.
                double threshold = 0.6 * DisplayUtils.getScreenHeight(getActivity());
                if (preY < nowLoc[1] && !keyboardSwitching && !emojiClickPending &&
                        !commentLayoutShown && (nowLoc[1] > threshold)) {
                    Log.d(TAG, "closing keyboard");

                    // closing keyboard

                    fragmentManager.beginTransaction().hide(EmojiInputFragment.this).commit();
                    if (inputListener != null) {
                        inputListener.onHide();
                    }
                }

                // All three flags are cleared on every pass, hidden or not, so each excuses
                // exactly one layout change.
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
                // Hiding a visible emoji panel moves the row, so that move is flagged before the
                // hide is committed.
                if (!emojiPanel.isHidden()) {
                    emojiClickPending = true;
                }
                EmojiInputFragment.this.childFragmentManager.beginTransaction().hide(emojiPanel).commit();
                emojiSwitchButton.setBackgroundResource(R.drawable.yf_ic_switch_emoji_btn);
                emojiKeyboardShown = true;
                KeyboardUtils.showSoftInput(inputEdit, getActivity());
            }
        });

        sendButton = (TextView) rootView.findViewById(R.id.yf_comment_fake_input_send);
        sendButton.setOnClickListener(this);
    }

    private void initEmojiPanel() {

        emojiPanel.setOnEmojiActionListener(new EmojiFragment.OnEmojiActionListener() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                inputEdit.insertEmoji(emoji.emoji_string);
            }

            @Override
            public void onDeleteClick() {
                inputEdit.backspace();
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
        // The soft keyboard is closed whenever the fragment pauses.
        hideKeyboard();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(inputEdit, getActivity());
    }

    /**
     * Window y of the input row at the last layout pass; 0 means not yet recorded, so the first
     * pass seeds it and cannot count as a downward move.
     */
    private int preY;
    /**
     * Over the limit shows a toast; every valid length updates the counter text and enables send
     * only for non-empty text.
     */
    private AdvancedEditText.OnLengthLimitListener lengthLimitListener = new AdvancedEditText.OnLengthLimitListener() {
        @Override
        public void onLengthExceeded() {
            Toast.makeText(getActivity(), R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLengthTooShort() {

        }

        @Override
        public void onLengthValid(int textLength) {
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
     * The keyboard is closed and the fragment hidden before validation, so an empty or too long
     * comment shows its toast after the panel is gone. The text is cleared and onHide fires only
     * when a listener receives the content.
     */
    private void sendComment() {
        hideKeyboard();
        fragmentManager.beginTransaction().hide(this).commit();
        String content = StringUtils.getText(inputEdit);
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), R.string.yf_comment_content_empty, Toast.LENGTH_SHORT).show();
        } else if (content.length() > MAX_COMMENT_LENGTH) {
            Toast.makeText(getActivity(), R.string.yf_comment_content_at_the_limit, Toast.LENGTH_SHORT).show();
        } else if (inputListener != null) {
            inputListener.onSend(content);
            inputEdit.setText("");
            inputListener.onHide();
        }
    }

    /**
     * Shows this fragment with the emoji panel hidden and the keyboard raised. Pending
     * transactions of both managers are executed first, so the edit text is visible before
     * requestFocus and showSoftInput.
     */
    public void showCommentInputLayout() {
        commentLayoutShown = true;
        if (inputListener != null) {
            inputListener.onShow();
        }
        Log.d(TAG, "showCommentInputLayout()");

        fragmentManager.beginTransaction().show(this).commit();
        Log.d(TAG, emojiPanel.toString());
        childFragmentManager.beginTransaction().hide(emojiPanel).commit();

        fragmentManager.executePendingTransactions();
        childFragmentManager.executePendingTransactions();
        Log.d(TAG, inputEdit.toString());
        inputEdit.requestFocus();
        KeyboardUtils.showSoftInput(inputEdit, getActivity());

        emojiKeyboardShown = true;
        emojiSwitchButton.setBackgroundResource(R.drawable.yf_ic_switch_emoji_btn);
    }

    /**
     * Three cases. If the panel was never added, it hides the keyboard and 50 ms later adds and
     * shows the panel. If the panel is added but hidden, it shows it 50 ms later and hides the
     * keyboard. If the panel is visible, it hides it and raises the keyboard at once.
     */
    public void toggleEmojiPanel() {
        keyboardSwitching = true;
        if (!emojiPanel.isAdded()) {
            // emoji panel not added yet: hide the keyboard and add the panel
            KeyboardUtils.hideSoftInput(inputEdit, getActivity());
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Pending child transactions are flushed and isAdded checked again, so two
                    // toggles within the 50 ms cannot add the panel twice: the second runnable
                    // finds the first add completed.
                    childFragmentManager.executePendingTransactions();
                    if (!emojiPanel.isAdded()) {
                        childFragmentManager.beginTransaction().add(R.id.yf_emoji_input_frag_container, emojiPanel).commit();
                    }
                    childFragmentManager.beginTransaction().show(emojiPanel).commit();
                }
            }, 50);
            emojiSwitchButton.setBackgroundResource(R.drawable.yf_ic_swicth_keyboard);
            emojiKeyboardShown = false;
        } else {
            if (emojiPanel.isHidden()) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        childFragmentManager.beginTransaction().show(emojiPanel).commit();
                    }
                }, 50);
                KeyboardUtils.hideSoftInput(inputEdit, getActivity());
                emojiSwitchButton.setBackgroundResource(R.drawable.yf_ic_swicth_keyboard);
                emojiKeyboardShown = false;
            } else {
                childFragmentManager.beginTransaction().hide(emojiPanel).commit();
                KeyboardUtils.showSoftInput(inputEdit, getActivity());
                emojiSwitchButton.setBackgroundResource(R.drawable.yf_ic_switch_emoji_btn);
                emojiKeyboardShown = true;
            }
        }
    }

    public boolean isInputVisible() {
        return !isHidden();
    }

    /**
     * Unlike the send and back-key paths, this does not call onHide.
     */
    public void hideCommentInput() {
        fragmentManager.beginTransaction().hide(this).commit();
        KeyboardUtils.hideSoftInput(inputEdit, getActivity());
    }

    /**
     * Handles back only while visible: closes the keyboard, hides the fragment synchronously so
     * isHidden is true on return, then calls onHide. Returns false otherwise, leaving the key
     * unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        Log.d(TAG, "onKeyDown()");
        if (keyCode == KeyEvent.KEYCODE_BACK && !isHidden()) {
            KeyboardUtils.hideSoftInput(inputEdit, getActivity());
            fragmentManager.beginTransaction().hide(this).commit();
            fragmentManager.executePendingTransactions();
            if (inputListener != null) {
                inputListener.onHide();
            }
            result = true;
        }
        return result;
    }

    /**
     * onShow comes from showCommentInputLayout; onSend receives text that passed the empty and
     * length checks; onHide follows a send, the back key or a detected keyboard close.
     */
    public interface InputListener {
        void onShow();

        void onSend(String content);

        void onHide();
    }
}
