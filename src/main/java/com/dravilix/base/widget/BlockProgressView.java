/*
 * Draws progress as a chain of coloured blocks that runs clockwise around the border of the view,
 * starting at the top-left corner. The caller sets the scale with setMaxProgress and
 * setMinProgress, then passes a list of Segment values to setBlockProgress, which triggers a
 * redraw. onDraw turns each segment's length into a distance along the border path and hands the
 * part that falls on each edge to drawBlockTop, drawBlockRight, drawBlockBottom or drawBlockLeft.
 * Those methods map the distance back to x or y coordinates, and drawCorner fills the corner
 * squares that the path skips.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravilix.base.R;
import com.dravilix.base.utils.Log;

import java.util.Iterator;
import java.util.List;

public class BlockProgressView extends View {

    private static final String TAG = "BlockProgressView";

    /**
     * Width in pixels of the divider, cursor and marker strips drawn at block ends and at the
     * minimum position.
     */
    private static final int DEFAULT_DIVIDE_WIDTH = 2;
    /**
     * Border thickness in raw pixels when no attribute set supplies one; the constructor that
     * takes only a Context always keeps it.
     */
    private static final int DEFAULT_BLOCK_HEIGHT = 32;

    /**
     * Only three corners are named because the top run starts at x = 0 and so already covers the
     * top-left square.
     */
    private static final int CORNER_TOP_RIGHT = 1;
    private static final int CORNER_BOTTOM_RIGHT = 2;
    private static final int CORNER_BOTTOM_LEFT = 3;

    /**
     * Drawn in list order, each segment starting where the previous one ended; a null or empty
     * list draws only the start cursor.
     */
    private List<Segment> blocks;

    private Paint progressPaint;
    private Paint removePaint;
    private Paint backgroundPaint;
    private Paint dividePaint;
    private Paint cursorPaint;
    private Paint maxSynPaint;
    private Paint minSynPaint;

    private int blockHeight = DEFAULT_BLOCK_HEIGHT;
    /**
     * Number of progress units that fill the whole border path; zero or less makes onDraw draw
     * nothing at all.
     */
    private int maxProgress;
    /**
     * Position, in progress units, of the marker painted on the top strip.
     */
    private int minProgress;
    private int divideWidth = DEFAULT_DIVIDE_WIDTH;

    public BlockProgressView(Context context) {
        super(context);
        initPaints(context, null);
    }

    public BlockProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public BlockProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context, attrs);
    }

    /**
     * Loads each colour from resources and lets a matching XML attribute override it; the block
     * height is the only non-colour attribute read, and the divider width keeps its default.
     */
    private void initPaints(Context context, AttributeSet attrs) {
        int color = context.getResources().getColor(R.color.yf_block_progress);
        int removeColor = context.getResources().getColor(R.color.yf_block_progress_remove);
        int divideColor = context.getResources().getColor(R.color.yf_block_progress_divide);
        int backgroundColor = context.getResources().getColor(R.color.yf_block_progress_background);
        int cursorColor = context.getResources().getColor(R.color.yf_block_progress_cursor);
        int maxSynColor = context.getResources().getColor(R.color.yf_block_progress_max_syn);
        int minSynColor = context.getResources().getColor(R.color.yf_block_progress_min_syn);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlockProgressView);
            color = a.getColor(R.styleable.BlockProgressView_blockProgressColor, color);
            removeColor = a.getColor(R.styleable.BlockProgressView_blockRemoveColor, removeColor);
            divideColor = a.getColor(R.styleable.BlockProgressView_blockDivideColor, divideColor);
            backgroundColor = a.getColor(R.styleable.BlockProgressView_blockBackgroundColor, backgroundColor);
            cursorColor = a.getColor(R.styleable.BlockProgressView_blockCursorColor, cursorColor);
            maxSynColor = a.getColor(R.styleable.BlockProgressView_blockMaxSynColor, maxSynColor);
            minSynColor = a.getColor(R.styleable.BlockProgressView_blockMinSynColor, minSynColor);

            // Without the attribute this falls back to 32 pixels, not a density-scaled size.
            blockHeight = a.getDimensionPixelSize(R.styleable.BlockProgressView_blockProgressHeight, DEFAULT_BLOCK_HEIGHT);

            a.recycle();
        }

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.FILL);

        dividePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividePaint.setColor(divideColor);
        dividePaint.setStyle(Paint.Style.FILL);

        removePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        removePaint.setColor(removeColor);
        removePaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(cursorColor);
        cursorPaint.setStyle(Paint.Style.FILL);

        maxSynPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maxSynPaint.setColor(maxSynColor);
        maxSynPaint.setStyle(Paint.Style.FILL);

        minSynPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minSynPaint.setColor(minSynColor);
        minSynPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Does not invalidate, so the new scale appears on the next draw, for example the one that
     * setBlockProgress requests.
     */
    public void setMaxProgress(int progress) {
        maxProgress = progress;
    }

    public void setMinProgress(int progress) {
        minProgress = progress;
    }

    /**
     * The list is stored by reference, so later changes to it show at the next redraw.
     */
    public void setBlockProgress(List<Segment> blocks) {
        this.blocks = blocks;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        if (width <= 0 || height <= 0) {
            return;
        }

        // Guards the division below, since without a positive maximum there is no unit length.
        if (maxProgress <= 0) {
            return;
        }

        float sw = blockHeight;
        float sw2 = sw * 2;
        float maxPoint = maxProgress;
        float minPoint = minProgress;

        float perimeter = (width + height) * 2; // Total perimeter length.
        // The path leaves out the top-right, bottom-right and bottom-left squares and the sw at
        // the top of the left side: top run width - sw, right height - 2*sw, bottom width - 2*sw,
        // left height - 2*sw, which sum to perimeter - 7*sw. For width 200, height 100 and sw 10
        // this gives 600 - 70 = 530.
        float length = perimeter - 7 * sw;

        // With length 530 and maxProgress 53, each unit covers 10 pixels of path.
        float metaWidth = length / maxPoint; // Length of one progress unit

        Log.d(TAG, "onDraw width: " + width + " height: " + height + " sw: " + sw + " metaWidth: " + metaWidth);

        // Path distances at which each edge ends: node1 closes the top run, node2 the right, node3
        // the bottom, and length the left. With the numbers above they are 190, 270 and 450, and
        // the left run spans 450 to 530.
        float node1 = width - sw;
        float node2 = node1 + height - sw2;
        float node3 = node2 + width - sw2;

        Log.d(TAG, "onDraw node1: " + node1 + " node2: " + node2 + " node3: " + node3);

        // The frame is painted first so that blocks cover it and any unfilled part of the path
        // shows the background colour.
        drawFrame(canvas, backgroundPaint, width, height, sw);

        // The minimum marker always goes on the top strip at x equal to its path distance, and it
        // is drawn before the blocks, so a block over that spot can paint over it.
        float synMinStart = metaWidth * minPoint;
        canvas.drawRect(synMinStart, 0, synMinStart + divideWidth, sw, minSynPaint);

        if (blocks != null && blocks.size() > 0) {
            float startPoint = 0;

            Iterator<Segment> iterator = blocks.iterator();
            while (iterator.hasNext()) {
                Segment segment = iterator.next();
                // The last segment is marked so that it ends with the cursor colour instead of the
                // divider colour.
                boolean isLast = false;
                if (!iterator.hasNext()) {
                    isLast = true;
                }
                float endPoint = startPoint + (metaWidth * segment.length);

                Log.d(TAG, "onDraw start: " + startPoint + " end: " + endPoint + " isLast: " + isLast);

                Paint paint;
                if(segment.type == Segment.TYPE_REMOVE){
                    paint = removePaint;
                }else{
                    paint = progressPaint;
                }
                Paint dp = isLast ? cursorPaint : dividePaint;
                // Each edge test below works on startPoint. When a block runs past an edge,
                // startPoint moves to that edge's end node and the block goes on along the next
                // edge, with no divider at the break (dp null). With the numbers above, a block
                // from 150 to 300 draws 150 to 190 on top, the top-right corner, the right edge,
                // the bottom-right corner, and then 270 to 300 on the bottom with its divider.
                if (startPoint < node1) {
                    if (endPoint <= node1) { // Top
                        drawBlockTop(canvas, paint, startPoint, endPoint, sw, dp);
                    } else {
                        drawBlockTop(canvas, paint, startPoint, node1, sw, null);
                        startPoint = node1;
                    }
                }

                // This is an exact float comparison, so a corner is painted when a block has just
                // been carried onto this node or happens to start exactly on it; the corner takes
                // the block's colour.
                if (startPoint == node1) { // Corner
                    drawCorner(canvas, paint, CORNER_TOP_RIGHT, width, height, sw);
                }

                if (startPoint >= node1 && startPoint < node2) {
                    if (endPoint <= node2) { // Right
                        drawBlockRight(canvas, paint, width, height, sw, startPoint, endPoint, dp);
                    } else {
                        drawBlockRight(canvas, paint, width, height, sw, startPoint, endPoint, null);
                        startPoint = node2;
                    }
                }

                if (startPoint == node2) { // Corner
                    drawCorner(canvas, paint, CORNER_BOTTOM_RIGHT, width, height, sw);
                }

                if (startPoint >= node2 && startPoint < node3) {
                    if (endPoint <= node3) { // Bottom
                        drawBlockBottom(canvas, paint, width, height, sw, startPoint, endPoint, dp);
                    } else {
                        drawBlockBottom(canvas, paint, width, height, sw, startPoint, endPoint, null);
                        startPoint = node3;
                    }
                }

                if (startPoint == node3) { // Corner
                    drawCorner(canvas, paint, CORNER_BOTTOM_LEFT, width, height, sw);
                }

                // A block that runs past the end of the path is cut at length, and the max-sync
                // colour marks the cut in place of a divider.
                if (startPoint >= node3 && startPoint < length) {
                    if (endPoint <= length) { // Left
                        drawBlockLeft(canvas, paint, width, height, sw, startPoint, endPoint, dp);
                    } else {
                        drawBlockLeft(canvas, paint, width, height, sw, startPoint, length, maxSynPaint);
                    }
                }

                // The next segment starts where this one ended, not at the node that startPoint
                // was moved to.
                startPoint = endPoint;
            }
        } else {
            // Only cursor.
            canvas.drawRect(0, 0, divideWidth, sw, cursorPaint);
        }
    }

    /**
     * Fills the whole border of thickness sw on all four sides, corners included.
     */
    private void drawFrame(Canvas canvas, Paint paint, float width, float height, float sw) {
        // Top
        canvas.drawRect(0, 0, width, sw, paint);
        // Right
        canvas.drawRect(width - sw, 0, width, height, paint);
        // Bottom
        canvas.drawRect(0, height - sw, width, height, paint);
        // Left
        canvas.drawRect(0, 0, sw, height, paint);
    }

    /**
     * Fills one sw-by-sw corner square; any other corner value draws nothing.
     */
    private void drawCorner(Canvas canvas, Paint paint, int corner, float width, float height, float sw) {
        if (CORNER_BOTTOM_LEFT == corner) {
            canvas.drawRect(0, height - sw, sw, height, paint);
        } else if (CORNER_BOTTOM_RIGHT == corner) {
            canvas.drawRect(width - sw, height - sw, width, height, paint);
        } else if (CORNER_TOP_RIGHT == corner) {
            canvas.drawRect(width - sw, 0, width, sw, paint);
        }
    }

    /**
     * On the top run the path distance is used directly as x; the divider, if any, fills the last
     * divideWidth pixels inside the block's right end.
     */
    private void drawBlockTop(Canvas canvas, Paint paint, float start, float end, float sw, Paint dp) {
        Log.d(TAG, "drawBlockTop start:" + start + " end: " + end + " mDivideWidth: " + divideWidth);
        canvas.drawRect(start, 0, end, sw, paint);
        if (dp != null) {
            canvas.drawRect(end - divideWidth, 0, end, sw, dp);
        }
    }

    /**
     * Maps path distance to y on the right edge as y = distance - width + 2*sw, so node1 (width -
     * sw) lands at y = sw and node2 at height - sw. The divider fills the last pixels inside the
     * block's lower end.
     */
    private void drawBlockRight(Canvas canvas, Paint paint, float width, float height, float sw, float start, float end, Paint dp) {
        Log.d(TAG, "drawBlockRight");

        float sw2 = sw * 2;
        canvas.drawRect(width - sw, start - width + sw2, width, end - width + sw2, paint);

        if (dp != null) {
            canvas.drawRect(width - sw, end - width + sw2 - divideWidth, width, end - width + sw2, dp);
        }
    }

    /**
     * The bottom run goes right to left with x = 2*width + height - 4*sw - distance, so node2 maps
     * to x = width - sw and node3 to x = sw. The block's end is its left side, which is where the
     * divider goes.
     */
    private void drawBlockBottom(Canvas canvas, Paint paint, float width, float height, float sw, float start, float end, Paint dp) {
        Log.d(TAG, "drawBlockBottom");

        float sw4 = sw * 4;
        canvas.drawRect(width * 2 + height - end - sw4, height - sw, width * 2 + height - start - sw4, height, paint);

        if (dp != null) {
            canvas.drawRect(width * 2 + height - end - sw4, height - sw, width * 2 + height - end - sw4 + divideWidth, height, dp);
        }
    }

    /**
     * The left run goes bottom to top with y = 2*(width + height) - 6*sw - distance, so node3 maps
     * to y = height - sw and length to y = sw. The divider sits at the block's top end.
     */
    private void drawBlockLeft(Canvas canvas, Paint paint, float width, float height, float sw, float start, float end, Paint dp) {
        Log.d(TAG, "drawBlockLeft");

        float sw6 = sw * 6;
        canvas.drawRect(0, (width + height) * 2 - end - sw6, sw, (width + height) * 2 - start - sw6, paint);

        if (dp != null) {
            canvas.drawRect(0, (width + height) * 2 - end - sw6, sw, (width + height) * 2 - end - sw6 + divideWidth, dp);
        }
    }

    /**
     * One block of progress: a length in progress units and a type that picks its colour, where
     * any type other than TYPE_REMOVE uses the progress colour.
     */
    public static class Segment {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_REMOVE = 1;

        public Segment() {
        }

        public Segment(int length, int type) {
            this.length = length;
            this.type = type;
        }

        public int length;
        public int type = TYPE_NORMAL;
    }
}
