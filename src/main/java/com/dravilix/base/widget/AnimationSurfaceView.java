/*
 * Plays a frame animation from drawable resource ids on a transparent surface layered above the
 * window. startAnim marks the view as animating, and once the surface has a nonzero size
 * startDrawing launches two threads: ReadThread decodes each frame into bitmapQueue and notifies
 * on the paint object, while DrawThread polls the queue, waits on that same monitor when it is
 * empty, and draws each bitmap scaled to the surface before recycling it. stopAnim interrupts both
 * threads, joins the drawer and recycles what is still queued. Playback runs once and ends on a
 * cleared frame.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravilix.base.utils.Log;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class AnimationSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "AnimationSurfaceView";
    private DrawThread drawThread;
    private ReadThread readThread;
    /**
     * Hands decoded frames from the reader thread to the draw thread; it is unbounded, so put
     * never waits for space.
     */
    private LinkedBlockingQueue<Bitmap> bitmapQueue;
    private int[] frameIds;
    /**
     * Besides drawing, this paint is the monitor the reader notifies and the drawer waits on.
     */
    private Paint paint;
    /**
     * Set by startAnim, cleared when the surface is destroyed or the draw thread finishes;
     * volatile because the draw thread writes it.
     */
    private volatile boolean animating = false;
    
    /**
     * Surface size from surfaceChanged, read on the draw thread as the destination rectangle.
     */
    private volatile int width;
    private volatile int height;

    public AnimationSurfaceView(Context context) {
        this(context, null);
    }

    public AnimationSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "ScreenCleftAnimView create");
        bitmapQueue = new LinkedBlockingQueue<Bitmap>();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        // Puts the surface above the window and makes its pixels transparent, so cleared areas
        // show the views beneath.
        setZOrderOnTop(true);
        setBackgroundColor(0x00000000);
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged width: " + width + " height: " + height + " mStartAnim: " + animating);
        this.width = width;
        this.height = height;
        // Covers startAnim running before the surface had a size; every later size change restarts
        // playback from the first frame, because startDrawing stops the running threads.
        if(this.width > 0 && this.height > 0) {
            if(animating) {
                startDrawing();
            }
        }
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // Cleared first so a later surfaceChanged does not restart playback.
        animating = false;
        stopAnim();
    }

    private void drawCanvas(Bitmap bitmap) {
        Log.d(TAG, "drawCanvas bitmap: " + bitmap + " getWidth(): " + getWidth() + 
                " getHeight(): " + getHeight());
        SurfaceHolder holder = getHolder();
        // lockCanvas returns null when no surface is available; that frame is then skipped.
        Canvas canvas = holder.lockCanvas();
        if(canvas == null) {
            Log.d(TAG, "drawCanvas canvas is null");
        }else {
            // Clears the whole surface to transparent so nothing of the previous frame remains
            // under this one.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if(bitmap != null) { 
                // Scales the whole bitmap to the surface, e.g. a 200x100 frame is stretched to
                // fill a 1080x540 surface.
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
            }
            holder.unlockCanvasAndPost(canvas);
            if(bitmap != null) { 
                bitmap.recycle();
            }
        }
    }
    
    private void startDrawing() {
        Log.d(TAG, "startDrawAnim");
        // Stops any running pair first so two drawers never take from the same queue.
        stopAnim();
        if(frameIds != null && frameIds.length > 0) {
            readThread = new ReadThread();
            readThread.start();
            drawThread = new DrawThread();
            drawThread.start();
        }
    }
    
    public void stopAnim() {
        if(readThread != null) {
            // The reader is not joined: once interrupted, its next bitmapQueue.put throws
            // InterruptedException, which ends its loop.
            readThread.interrupt();
            readThread = null;
        }
        if(drawThread != null) {
            drawThread.interrupt();
            // Waits for the drawer to end, so it draws no bitmap recycled below and shares the
            // queue with no new drawer.
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drawThread = null;
        }
        // Recycles frames the reader queued but the drawer never took.
        Iterator<Bitmap> it = bitmapQueue.iterator();
        while(it.hasNext()) {
            Bitmap b = it.next();
            b.recycle();
            it.remove();
        }
    }

    public void startAnim() {
        Log.d(TAG, "startAnim mWidth: " + width + " mHeight: " + height);
        // Without frame ids nothing happens and animating stays unchanged.
        if(frameIds != null && frameIds.length > 0) {
            animating = true;
            // With no surface size yet, playback begins from surfaceChanged instead.
            if(width > 0  && height > 0) { 
                startDrawing();
            }
        }
    }

    /**
     * Takes effect at the next start; running threads keep the array they read when they began.
     */
    public void setAnimFrameIds(int[] ids) {
        frameIds = ids;
    }
    
    class ReadThread extends Thread {
        @Override
        public void run() {
            // Read once, so a later setAnimFrameIds does not change a running playback.
            int[] tempIds = frameIds;
            if (tempIds == null || tempIds.length <= 0) {
                return;
            }
            Log.d(TAG, "ReadThread mWidth: " + width + " mHeight: " + height);
            for (int id : tempIds) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                Log.d(TAG, "ReadThread bitmap: " + bitmap);
                try {
                    // The queue takes no null: a frame that fails to decode goes in as an empty
                    // bitmap, which the draw thread counts and draws as a cleared frame.
                    bitmapQueue.put(bitmap != null ? bitmap
                            : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                    // Wakes the draw thread if it is waiting on an empty queue.
                    synchronized (paint) {
                        paint.notifyAll();
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "ReadThread: " + e.toString());
                    e.printStackTrace();
                    break;
                }
            }
            Log.d(TAG, "ReadThread finish");
        }
    }

    class DrawThread extends Thread {
        /**
         * Frames drawn so far; the loop ends when it reaches the id count, e.g. after 12 frames
         * for 12 ids.
         */
        private int frameIndex = 0;
        @Override
        public void run() {
            int[] tempIds = frameIds;
            if (tempIds == null || tempIds.length <= 0) {
                return;
            }
            // An interrupt from stopAnim ends the loop also while frames are still queued.
            while (frameIndex < tempIds.length && !isInterrupted()) {
                // poll does not block, so an empty queue falls through to the wait below.
                Bitmap b = bitmapQueue.poll();
                if (b != null) {
                    drawCanvas(b);
                    frameIndex++;
                } else {
                    Log.d(TAG, "DrawThread bitmap null");
                    try {
                        synchronized (paint) {
                            // Checked under the lock: a bitmap put after the poll is not waited past.
                            if (bitmapQueue.isEmpty()) {
                                paint.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "DrawThread: " + e.toString());
                        break;
                    }
                }
            }
            // Clears the surface whether every frame was shown or the loop was interrupted.
            drawCanvas(null);
            // Lets a later surfaceChanged pass without restarting the finished animation.
            animating = false;
            Log.d(TAG, "DrawThread finish: " + frameIndex);
        }
    }
}
