/*
 * Overrides onKeyPreIme, which sees keys before the input method handles them. It passes each key
 * to the listener and then leaves the handling to EditText as it was; the listener cannot consume
 * the key.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the keys the input method lets through (such as BACK while the keyboard
 * shows) to an {@link OnImeKeyListener}.
 */
public class KeyImeEditText extends EditText {

    private OnImeKeyListener imeKeyListener;

    public KeyImeEditText(Context context) {
        super(context);
    }

    public KeyImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnImeKeyListener(OnImeKeyListener listener) {
        imeKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (imeKeyListener != null) {
            imeKeyListener.onImeKey(keyCode, event);
        }
        // Always the superclass's result, so the key goes on as it would with no listener.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnImeKeyListener {
        void onImeKey(int keyCode, KeyEvent event);
    }
}
