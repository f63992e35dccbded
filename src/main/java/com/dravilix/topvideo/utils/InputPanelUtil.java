/*
 * show checks the option's login requirement, then starts the panel through
 * CommentInputUtils.startFromFragment with the given fragment. When the result arrives, the
 * caller's onActivityResult uses isInputResult to recognise it, and getInputText and isSendAction
 * to read it.
 */
package com.dravilix.topvideo.utils;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.ui.login.activity.LoginActivity;

/**
 * Opens the emoji input panel (EmojiInputActivity, through {@link CommentInputUtils}) and reads
 * its result: request code 8210, result code 4098 with the text ("content_input") and whether it
 * is to be sent ("comment_input_need_send").
 */
public class InputPanelUtil {

    /**
     * isInputResult requires both codes to match: the request code the panel was started with and
     * the result code it returns.
     */
    public static final int REQUEST_CODE = 8210;
    public static final int RESULT_CODE = 4098;

    /**
     * What the panel shows: the hint, the id its draft belongs to, and whether the user must be
     * logged in to write.
     */
    public static class InputPanelOption {
        /**
         * Unset fields stay null or false and are passed to the panel as they are; each setter
         * returns the option so calls can be chained.
         */
        private String hint;
        private String inputCacheId;
        private boolean mustLogin;

        public InputPanelOption setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public InputPanelOption setInputCacheId(String inputCacheId) {
            this.inputCacheId = inputCacheId;
            return this;
        }

        public InputPanelOption setMustLogin(boolean mustLogin) {
            this.mustLogin = mustLogin;
            return this;
        }

        public String getHint() {
            return hint;
        }

        public String getInputCacheId() {
            return inputCacheId;
        }

        public boolean isMustLogin() {
            return mustLogin;
        }
    }

    /**
     * Opens the panel for the fragment; when the option asks for a login and nobody is logged in,
     * the login screen opens instead.
     */
    public static void show(Fragment fragment, InputPanelOption option) {
        // A missing fragment, a fragment not attached to an activity, or a missing option opens
        // nothing.
        if (fragment == null || fragment.getActivity() == null || option == null) {
            return;
        }
        // The login check uses the application context. When it fails, the login screen opens and
        // the panel does not, so the panel has to be opened again after logging in.
        if (option.isMustLogin()
                && !LoginManager.getInstance(fragment.getActivity().getApplicationContext()).isLoggedIn()) {
            fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
            return;
        }
        // The third argument is always null here; the hint and the cache id come from the option.
        CommentInputUtils.startFromFragment(fragment, option.getHint(), null, option.getInputCacheId());
    }

    public static boolean isInputResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_CODE && resultCode == RESULT_CODE;
    }

    public static String getInputText(Intent data) {
        // Null data gives null text, and so does a result without the content_input extra.
        return data != null ? data.getStringExtra("content_input") : null;
    }

    public static boolean isSendAction(Intent data) {
        // Missing data, or a missing extra, counts as not to be sent.
        return data != null && data.getBooleanExtra("comment_input_need_send", false);
    }
}
