/*
 * A TextView that shrinks its font on each text change so the text fits the view width on one
 * line, switching to wrapped text at a minimum size when it cannot. The TextWatcher that each
 * constructor registers calls resizeText from onTextChanged. setOriginalTextSize should run before
 * any text is set, as both sizes start at 0.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
	public static final String TAG = "AutoResizeTextView";

    private int originalTextSize;
    private int minTextSize;

	public AutoResizeTextView(Context context) {
		super(context);
        initListener();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initListener();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        initListener();
	}

    private void initListener() {
        addTextChangedListener(textChangeWatcher);
    }

    public void setOriginalTextSize(int originalTextSize) {
        this.originalTextSize = originalTextSize;
        this.minTextSize = originalTextSize / 2;
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    /**
     * Same scaling as AdvancedEditText.resizeText, but with no enable switch and no cursor
     * handling, and the scaled size is passed as a float without truncation.
     */
    private void resizeText() {
        Paint paint = getPaint();
        int viewWidth = getWidth();
        if (viewWidth == 0) {
            return;
        }
        // Measuring at the original size keeps repeated calls from shrinking an already shrunk
        // size; empty text measures 0, so the ratio is infinite and the original size is kept.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        float ratio = viewWidth / paint.measureText(getText().toString());
        float textSize;
        if (ratio < 1.0f) {
            textSize = originalTextSize * ratio;
        } else {
            textSize = originalTextSize;
        }
        // After setOriginalTextSize(40) alone the minimum is 20, so text that would need 20 px or
        // less is shown wrapped at 20 px.
        if (textSize > minTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            setSingleLine(true);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            setSingleLine(false);
        }
    }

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
        }
    };
}
