/*
 * Animates a burst of falling icons. startRain launches one ValueAnimator per icon, spaced by the
 * launch duration. Each animator writes the y and alpha of its own drop into the shared drops
 * list, which onDraw paints. The running counter is set to the count, lowered as each animator
 * ends, and onRainFinish fires when it reaches zero. Each animation update reads fallGravity,
 * shadeToGone and fallDistance afresh, so the setters take effect on icons that are already
 * falling.
 */
package com.dravilix.topvideo.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Lets a number of icons fall from the top of the view down to the fall distance, one launched
 * every launch duration, optionally fading out as they fall and playing a sound at the start.
 */
public class IconRainView extends View {

    public interface OnIconRainFallListener {
        void onRainStart();

        void onRainFinish();
    }

    /**
     * Every icon falls for this long whatever the distance, so a larger fall distance means a
     * faster fall.
     */
    private static final long FALL_DURATION_MS = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Each entry holds x as a fraction from 0 to 1 of the free width, y in pixels of the icon's
     * bottom edge, and alpha from 0 to 1. An entry exists only while its animator runs.
     */
    private final List<float[]> drops = new ArrayList<float[]>(); // x, y, alpha
    private Bitmap icon;
    private long launchDuration = 200;
    private float fallGravity = 1;
    private boolean shadeToGone;
    private int soundResId;
    /**
     * Defaults to 0, which keeps every icon at y 0, drawn above the top edge, until a distance is
     * set.
     */
    private int fallDistance;
    private OnIconRainFallListener listener;
    /**
     * Number of icons of the current rain that have not yet landed.
     */
    private int running;

    public IconRainView(Context context) {
        super(context);
    }

    public void setIcon(int resId) {
        icon = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setLaunchDuration(long launchDuration) {
        this.launchDuration = launchDuration;
    }

    /**
     * How fast the icons speed up while falling (1 = evenly).
     */
    public void setFallGravity(float fallGravity) {
        this.fallGravity = fallGravity;
    }

    public void setShadeToGone(boolean shadeToGone) {
        this.shadeToGone = shadeToGone;
    }

    public void setSound(int soundResId) {
        this.soundResId = soundResId;
    }

    public void setFallDistance(int fallDistance) {
        this.fallDistance = fallDistance;
    }

    public void setOnIconRainFallListener(OnIconRainFallListener listener) {
        this.listener = listener;
    }

    /**
     * Lets count icons fall; the listener hears when the first starts and the last has landed.
     */
    public void startRain(int count) {
        // A count of zero or less does nothing: there is no listener call and no sound.
        if (count <= 0) {
            return;
        }
        if (listener != null) {
            listener.onRainStart();
        }
        playSound();
        running = count;
        for (int i = 0; i < count; i++) {
            // Example: count 3 with launchDuration 200 starts the icons at 0, 200 and 400 ms. Each
            // falls for 800 ms, so onRainFinish comes at about 1200 ms.
            launch(i * launchDuration);
        }
    }

    private void launch(long delay) {
        // x is picked at random once per icon; y starts at 0 and alpha at 1.
        final float[] drop = new float[]{random.nextFloat(), 0, 1};
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(FALL_DURATION_MS);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                // The exponent is fallGravity / 3, but never below 1, so a gravity of 3 or less
                // falls evenly. Example: gravity 6 gives t squared, so halfway through the time
                // the icon has covered a quarter of fallDistance.
                drop[1] = (float) Math.pow(t, Math.max(1f, fallGravity / 3f)) * fallDistance;
                drop[2] = shadeToGone ? 1 - t : 1;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The drop is added only once its delay is over, so icons still waiting are not
                // drawn at the top.
                drops.add(drop);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                drops.remove(drop);
                // Redraws so the removed icon disappears even when no other animation is still
                // running.
                invalidate();
                running--;
                if (running == 0 && listener != null) {
                    listener.onRainFinish();
                }
            }
        });
        animator.start();
    }

    private void playSound() {
        // 0 means no sound was set.
        if (soundResId == 0) {
            return;
        }
        // create returns null when no player can be made, and the rain then runs silently;
        // otherwise each player releases itself when its sound completes.
        MediaPlayer player = MediaPlayer.create(getContext(), soundResId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon == null) {
            return;
        }
        // range is the width left beside the icon, clamped at 0 for icons wider than the view, and
        // x = fraction * range keeps the icon inside horizontally. Example: width 1080, icon width
        // 80 and fraction 0.5 put the icon at x 500. The loop walks a copy of drops, so changes to
        // the list cannot disturb it.
        int range = Math.max(0, getWidth() - icon.getWidth());
        for (float[] drop : new ArrayList<float[]>(drops)) {
            paint.setAlpha((int) (255 * drop[2]));
            // Subtracting the icon height puts the icon's bottom edge at drop y, so each icon
            // enters from above the top edge.
            canvas.drawBitmap(icon, drop[0] * range, drop[1] - icon.getHeight(), paint);
        }
    }
}
