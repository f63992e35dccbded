/*
 * Draws a round button: a filled circle of a set radius at the view's center, an optional drawable
 * centered on it, and optional text placed below the circle. Colors, radius, drawable and text
 * style come from XML attributes in init or from setters, and each setter redraws. onTouchEvent
 * tracks the press itself and calls performClick on release only if the finger never left the
 * view, while onDraw halves the fill alpha while pressed or disabled. onMeasure sizes the view
 * from the radius when no exact size is given.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravilix.topvideo.R;

public class CircleButton extends View {
    @SuppressWarnings("unused")
    private static final String TAG = "CircleButton";

    /**
     * No alpha byte here; onDraw sets alpha after the color, so the fill still draws at 255 or
     * 128.
     */
    private static final int DEFAULT_COLOR = 0xdf3031;
    private static final int DEFAULT_RADIUS = 80;
    private static final int DEFAULT_TEXT_MARGIN = 4;
    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;
    private static final int DEFAULT_TEXT_SIZE = 30;

    private Drawable contentDrawable;
    private Paint fillPaint;
    private int color = this.DEFAULT_COLOR;

    private Paint textPaint;
    private int radius = DEFAULT_RADIUS;
    private int textMargin = DEFAULT_TEXT_MARGIN;
    private String text;

    public CircleButton(Context context) {
        super(context);
        init(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int txtColor = DEFAULT_TEXT_COLOR;
        int txtSize = DEFAULT_TEXT_SIZE;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.CircleButton);
            // Attributes are read by position in the CircleButton styleable; absent ones fall back
            // to the defaults, and a missing drawable or string leaves the field null, which
            // onDraw skips.
            radius = a.getDimensionPixelSize(2, radius);
            contentDrawable = a.getDrawable(1);
            color = a.getColor(0, DEFAULT_COLOR);
            textMargin = a.getDimensionPixelSize(6, DEFAULT_TEXT_MARGIN);
            text = a.getString(3);
            txtColor = a.getColor(5, DEFAULT_TEXT_COLOR);
            txtSize = a.getDimensionPixelSize(4, DEFAULT_TEXT_SIZE);
            a.recycle();
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(txtSize);
        textPaint.setColor(txtColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Redraws because onDraw's fill alpha depends on the enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled declines the gesture, so its later events are not
        // delivered here.
        if (!isEnabled()) {
            return false;
        }

        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
        //当屏幕检测到第一个触点按下之后就会触发到这个事件
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // Leaving the bounds drops the press, and coming back inside does not restore it, so
            // the release will not click.
            if (!isInside(x, y)) {
                //根据按下、起来、移动的事件以及按下的设置重新绘制按钮
                setPressed(false);
            }
            break;
            //当屏幕上唯一的点松开时触发
        case MotionEvent.ACTION_UP:
            // The state is read before clearing so a click happens only for a press that survived
            // the whole gesture.
            boolean wasPressed = isPressed();//检查按下
            setPressed(false);

            if (wasPressed) {
                performClick();//进行点击操作
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            break;
        }
        // Returning true claims the gesture so the MOVE and UP events reach this view.
        return true;
    }

    private boolean isInside(float x, float y) {
        // Coordinates are view-local, so right - left is the width; a point exactly at the width
        // or height counts as outside.
        return x >= 0 && x < getRight() - getLeft() && y >= 0
                && y < getBottom() - getTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Without an exact size, the wanted size is the diameter plus padding; AT_MOST
     * caps it at the parent's limit.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result;
        if (specMode == MeasureSpec.EXACTLY) { // fixed size
            result = specSize;
        } else {
            result = 2 * radius + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) { // "wrap content"
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Mirrors measureWidth, using the vertical padding.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result;
        if (specMode == MeasureSpec.EXACTLY) { // fixed size
            result = specSize;
        } else {
            result = 2 * radius + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) { // "wrap content"
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Calls super so isPressed and the drawable state reflect the change, then redraws for the
        // alpha change.
        super.setPressed(pressed);
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setContentDrawable(Drawable drawable) {
        contentDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float w = getWidth();
        final float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }

        float cx = w / 2;
        float cy = h / 2;
        fillPaint.setColor(color);
        // Full opacity only when enabled and not pressed; alpha is set after setColor, which would
        // otherwise keep the color's own alpha byte.
        fillPaint.setAlpha(isEnabled() && !isPressed() ? 255 : 128);
        // The circle uses radius directly, so a wrap-content size of the diameter plus padding
        // holds it.
        canvas.drawCircle(cx, cy, radius, fillPaint);

        if (contentDrawable != null) {
            // The drawable is centered at its intrinsic size, not scaled to the circle; integer
            // halving drops an odd pixel, so width 25 gives bounds from cx - 12 to cx + 12.
            int halfW = contentDrawable.getIntrinsicWidth() / 2;
            int halfH = contentDrawable.getIntrinsicHeight() / 2;
            contentDrawable.setBounds((int) cx - halfW, (int) cy - halfH,
                    (int) cx + halfW, (int) cy + halfH);
            // Passing the view's drawable state lets a state-based drawable follow the pressed and
            // enabled states.
            contentDrawable.setState(getDrawableState());
            contentDrawable.draw(canvas);
        }

        if (text != null) {
            fillPaint.setAlpha(isEnabled() && !isPressed() ? 255 : 128);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            //获取文字区域基于起始点的矩形信息
            Rect textRect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textRect);
            // The baseline is pushed radius + textMargin below a font-centered line so the text
            // falls under the circle: with h = 160, fm.bottom = 8, fm.top = -30, radius 80 and
            // margin 4 it is (160 - 8) / 2 + 30 + 84 = 190.
            int y = (int) ((h - fm.bottom) / 2 - fm.top + radius + textMargin);
            canvas.drawText(text, cx, y, textPaint);

        }
    }
}
