/*
 * Draws a circular progress ring made of consecutive colored arcs, one per Block, over a faint
 * full circle. Callers set maxProgress and then pass a block list. onDraw paints the background
 * circle and walks the list, starting at the 9 o'clock position and going clockwise, with each arc
 * beginning where the previous one ended. Arc colors cycle through COLORS by block position, and
 * getCurrBlockColor and getNextBlockColor use the same cycling so callers can match the last or
 * the upcoming arc.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravilix.topvideo.R;

import java.util.List;

public class CircleBlockProgressBar extends View {
    @SuppressWarnings("unused")
    private static final String TAG = "BlockProgressView";

    private static final int DEFAULT_STROKE_WIDTH = 32;
    private static final int DEFAULT_COLOR = 0x44000000;
    /**
     * Palette entries have no alpha byte; drawBlock sets alpha after the color, so they still draw
     * at alpha 255 or 128.
     */
    private static final int[] COLORS = new int[] { 0xE8283E, 0x308CDE, 0xFF6100,
            0x8A2BE2, 0x7FFF00 };

    private float strokeWidth = DEFAULT_STROKE_WIDTH;
    private Paint paint;
    private boolean pressed = false;
    private int color = DEFAULT_COLOR;
    private float maxProgress;
    private float minProgress;
    /**
     * Held by reference, so later changes to the caller's list appear whenever the view next
     * redraws.
     */
    private List<Block> blocks;

    public static class Block {
        public int length;
        public int type = 0;

        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_SPECIAL = 1;

        public Block(int length, int type) {
            this.length = length;
            this.type = type;
        }
    }

    public CircleBlockProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public CircleBlockProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleBlockProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.CircleBlockProgressBar);
            // Attributes are read by position in the CircleBlockProgressBar styleable: index 1
            // gives the stroke width and index 0 the ring color, each falling back to its default.
            strokeWidth = a.getDimensionPixelSize(1,
                    DEFAULT_STROKE_WIDTH);
            color = a.getColor(0, DEFAULT_COLOR);
            a.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is fixed here; both the background circle and the arc rectangle are
        // inset by it so the stroke stays inside the view.
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Does not call super; the flag is kept only for drawBlocks, which then draws every arc at
     * alpha 128.
     */
    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        invalidate();
    }

    /**
     * Progress value that maps to a full 360° turn; drawBlock divides by it, so it must be
     * non-zero before blocks are drawn, and setting it does not redraw.
     */
    public void setMaxProgress(int progress) {
        this.maxProgress = progress;
    }

    public void setMinProgress(int progress) {
        this.minProgress = progress;
    }

    public void setBlockProgress(List<Block> blocks) {
        this.blocks = blocks;
        invalidate();
    }

    /**
     * Color of the last block: with 3 blocks this is COLORS[2]; a null or empty list gives
     * COLORS[0].
     */
    public int getCurrBlockColor() {
        int index = 0;
        if (blocks != null && blocks.size() >= 1) {
            index = blocks.size() - 1;
        }

        return COLORS[index % COLORS.length];
    }

    /**
     * Color the next added block will get, since drawBlocks assigns colors by position: with 5
     * blocks the index wraps to COLORS[0]; null gives COLORS[0].
     */
    public int getNextBlockColor() {
        int index = 0;
        if (blocks != null) {
            index = blocks.size();
        }

        return COLORS[index % COLORS.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float w = getWidth();
        final float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }

        drawBackground(canvas, w / 2, h / 2, w, h);
        drawBlocks(canvas, w, h);
    }

    private void drawBackground(Canvas canvas, float cx, float cy, float w, float h) {
        paint.setColor(color);
        // Radius (w - strokeWidth) / 2 matches the arc rectangle inset by half the stroke: for w =
        // 200 and a stroke of 32 both give 84. Only the width is used, so in a non-square view the
        // circle is sized by width alone.
        canvas.drawCircle(cx, cy, ((w - strokeWidth) / 2), paint);
    }

    private void drawBlocks(Canvas canvas, float w, float h) {
        if (blocks != null) {
            int index = 0;
            // cur accumulates the lengths of earlier blocks so each arc starts where the previous
            // one ended.
            int cur = 0;
            for (Block block : blocks) {
                int color = COLORS[index++ % COLORS.length];
                // Special blocks draw at half alpha; when pressed, every block draws at half
                // alpha.
                int alpha = block.type != Block.TYPE_SPECIAL ? 255 : 128;
                if (pressed == true) {
                    alpha = 128;
                }
                drawBlock(canvas, w, h, cur, block.length, color, alpha);
                cur += block.length;
            }
        }
    }

    private void drawBlock(Canvas canvas, float w, float h, float start, float size, int color,
            int alpha) {
        // The rectangle is inset by half the stroke so the stroke lies within the view, and the
        // start angle adds 180 so progress 0 sits at 9 o'clock: with maxProgress 100, start 25 and
        // size 50 give (90 + 180) % 360 = 270, the 12 o'clock point, sweeping 180° clockwise.
        float strokeRadius = strokeWidth / 2;
        //影响绘制动画图层显示的大小
        RectF rect = new RectF(strokeRadius, strokeRadius, w - strokeRadius,
                h - strokeRadius);
        paint.setColor(color);
        // Alpha is set after setColor because setColor replaces it with the color's own alpha
        // byte.
        paint.setAlpha(alpha);
        //起始角度（3点钟方向为0°，顺时针为positive，逆时针为negative）、扫过角度、是否连接到圆心
        canvas.drawArc(rect, (start * 360 / maxProgress + 180) % 360,
             size * 360 / maxProgress, false, paint);
    }
}
