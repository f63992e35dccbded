/*
 * An EditText that, as its text changes, can shrink its font so the text fits on one line, and can
 * enforce a maximum and minimum length, optionally counted with StringUtils.getHanziLength instead
 * of plain characters. One TextWatcher, registered in every constructor, drives both features:
 * onTextChanged runs resizeText, and afterTextChanged runs checkTextLength, which cuts over-long
 * text and reports the outcome to an OnLengthLimitListener. Both features stay off until their
 * setters configure them, and a separate flag adjusts the IME options for multi-line entry.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;

public class AdvancedEditText extends EditText {
	public static final String TAG = "AdvancedEditText";

    /**
     * Resizing needs both this flag and a non-negative originalTextSize.
     */
    private boolean resizeTextEnabled = false;
    /**
     * Sizes are in pixels; -1 until setOriginalTextSize is called, which keeps resizeText a no-op.
     */
    private int originalTextSize = -1;
    private int minTextSize = -1;

    /**
     * When true, lengths come from StringUtils.getHanziLength and are compared against doubled
     * limits.
     */
    private boolean hanziLengthLimited = false;
    protected OnLengthLimitListener lengthLimitListener;
    /**
     * Any value below 1 turns length checking off entirely, min-length callbacks included.
     */
    protected int maxLength = -1;
    private int minLength = -1;
    private boolean multiLineImeOptionEnabled = false;

	public AdvancedEditText(Context context) {
		super(context);
        initListener();
	}

	public AdvancedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        initListener();
	}

	public AdvancedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        initListener();
	}

    private void initListener() {
        addTextChangedListener(textChangeWatcher);
    }

    public void setResizeTextEnabled(boolean resizeTextEnabled) {
        this.resizeTextEnabled = resizeTextEnabled;
    }

    /**
     * Also resets the minimum to half the original, so setMinTextSize must come afterwards to
     * override it; 40 gives a minimum of 20.
     */
    public void setOriginalTextSize(int originalTextSize) {
        this.originalTextSize = originalTextSize;
        this.minTextSize = originalTextSize / 2;
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    public void setOnLengthLimitListener(OnLengthLimitListener listener) {
        this.lengthLimitListener = listener;
    }

    public void setHanziLengthLimited(boolean hanziLengthLimited) {
        this.hanziLengthLimited = hanziLengthLimited;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getTextLength() {
        int length;
        if (hanziLengthLimited) {
            // Halving brings the hanzi count back to the units of maxLength, since checkTextLength
            // compares the raw count against twice the limit.
            length = StringUtils.getHanziLength(getText().toString()) / 2;
        } else {
            length = getText().length();
        }
        Log.d(TAG, "getTextLength length="+length);
        return length;
    }

    /**
     * Measures the text at originalTextSize and, if it is wider than the view, scales the size by
     * view width over text width, falling back to minTextSize with wrapping when the scaled size
     * would not exceed it.
     */
    public void resizeText() {
        if (originalTextSize < 0 || !resizeTextEnabled) {
            Log.i(TAG, "resize feature is not enabled!");
            return;
        }
        Paint paint = getPaint();
        int viewWidth = getWidth();
        // Before layout the width is 0, so no ratio can be computed and the text keeps its current
        // size.
        if (viewWidth == 0) {
            return;
        }
        // Resetting first makes measureText use the original size, so the ratio never compounds on
        // an already shrunk size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        // Empty text measures 0, giving an infinite ratio and so the original size; a 300 px view
        // with text 600 px wide at 40 px gives ratio 0.5 and 20 px.
        float ratio = viewWidth / paint.measureText(getText().toString());
        float textSize;
        if (ratio < 1.0f) {
            textSize = originalTextSize * ratio;
        } else {
            textSize = originalTextSize;
        }
        Log.d("resizeText", "textSize=" + textSize + " mOriginalTextSize=" + originalTextSize + " ratio=" + ratio);
        int selEnd = getSelectionEnd();
        // Strictly greater: with the default minimum of half the original, a ratio of exactly 0.5
        // (20 px from 40 px) takes the else branch and wraps at 20 px.
        if (textSize > minTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
            setSingleLine(true);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            setSingleLine(false);
        }
        // The saved cursor end is put back, clamped to the current text length.
        setSelection(Math.min(selEnd, getText().length()));
    }

    /**
     * Shared by both features; checkTextLength may call setText, which re-enters this watcher with
     * the shortened text.
     */
    private TextWatcher textChangeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resizeText();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            checkTextLength(s);
        }
    };

    /**
     * Measures s, cuts it when it exceeds the limit, and otherwise tells the listener whether it
     * is too short or valid.
     */
    private void checkTextLength(Editable s) {
        if (maxLength < 1) {
            Log.i(TAG, "length limit feature is not enable! ");
            return;
        }
        int selEnd = getSelectionEnd();
        int length;
        if (hanziLengthLimited) {
            length = StringUtils.getHanziLength(s.toString());
        } else {
            length = s.length();
        }
        int newMaxLength = hanziLengthLimited ? maxLength * 2 : maxLength;
        // A minLength of -1 stays -1, so the too-short branch cannot fire unless a minimum was
        // set.
        int newMinLength = (hanziLengthLimited && minLength > 0) ? minLength * 2 : minLength;
        Log.d(TAG, "checkHanziLength length = " + s.length() + " HanziLength=" + length
                + "minLength=" + newMinLength + " maxLength=" + newMaxLength);
        // Outside hanzi mode the text is simply cut to maxLength characters.
        if (length > newMaxLength) {
            Log.d(TAG,"checkHanziLength content beyond " + newMaxLength);
            int abandonEnd = newMaxLength;
            if (hanziLengthLimited) {
                // stays 0 (text cleared) if no cut position is found
                abandonEnd = 0;
                // Looks for the first prefix end i whose hanzi length exceeds the limit, starting
                // at half the limit and stepping ahead by half the remaining room plus one; with
                // maxLength 5 the limit is 10 and i starts at 4, and if those 4 characters measure
                // 8, i moves to 6, and if 6 measure 12, the cut lands at 5.
                for (int i = newMaxLength / 2 - 1; i < s.length() + 1;) {
                    int subLength = StringUtils.getHanziLength(s.subSequence(0, i).toString());
                    Log.d(TAG, "checkHanziLength subLength=" + subLength
                            + " i=" + i + " s.length=" + s.length());
                    if (subLength <= newMaxLength) {
                        int advance = (newMaxLength - subLength) / 2;
                        i += advance + 1;
                    } else {
                        // Simplifies to i - 1, one before the prefix end found over the limit.
                        abandonEnd = s.length() - (s.length() - i) - 1;
                        Log.d(TAG, "checkHanziLength i=" + i + " abandonEnd = " + abandonEnd);
                        // Looks at the last kept character; if an emoji starts there, the cut
                        // moves one more step back to drop it.
                        String abandonCharacter = s.subSequence(abandonEnd - 1, s.length()).toString();
                        boolean startWithEmoji = StringUtils.startsWithEmoji(abandonCharacter);
                        if (startWithEmoji) {
                            Log.d(TAG, "start with emoji   abandonEnd = " + abandonEnd);
                            abandonEnd--;
                        }
                        break;
                    }
                }
            }
            // setText re-runs the watcher on the cut text, so the listener gets that check's valid
            // or too-short call before onLengthExceeded below.
            setText(s.subSequence(0, abandonEnd));
            // The cursor stays where it was unless it now lies past the cut.
            setSelection(Math.min(abandonEnd, selEnd));
            if (lengthLimitListener != null) {
                lengthLimitListener.onLengthExceeded();
            }
        } else {
            if (length < newMinLength) {
                Log.d(TAG,"checkLength content less than " + newMinLength);
                if (lengthLimitListener != null) {
                    lengthLimitListener.onLengthTooShort();
                }
            } else {
                Log.d(TAG,"checkLength length " + newMinLength);
                if (lengthLimitListener != null) {
                    lengthLimitListener.onLengthValid(length);
                }
            }
        }
    }

    public void setMultiLineImeOptionEnable(boolean enable) {
        Log.d(TAG, "setMultiLineImeOptionEnable");
        multiLineImeOptionEnabled = enable;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.d(TAG, "onCreateInputConnection");
        InputConnection connection;
        if (multiLineImeOptionEnabled) {
            connection = super.onCreateInputConnection(outAttrs);
            // TextView sets IME_FLAG_NO_ENTER_ACTION for multi-line fields; clearing it after
            // super fills outAttrs lets the keyboard show the field's editor action key.
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        } else {
            connection = super.onCreateInputConnection(outAttrs);
        }
        return connection;
    }

    /**
     * Called from checkTextLength after each change once maxLength is at least 1; in hanzi mode
     * onLengthValid receives the raw getHanziLength count, not the halved value getTextLength
     * returns.
     */
    public interface OnLengthLimitListener {
        void onLengthExceeded();
        void onLengthTooShort();
        void onLengthValid(int length);
    }

}
