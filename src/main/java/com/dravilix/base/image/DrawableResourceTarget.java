/*
 * Adapts Glide's drawable target callbacks to four abstract hooks that subclasses implement. A
 * loaded static bitmap, or the first frame of an animated GIF, reaches onSuccess as a
 * GlideBitmapDrawable, while start, failure and clear events are forwarded with their placeholder
 * or error drawable.
 */
package com.dravilix.base.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class DrawableResourceTarget extends SimpleTarget<GlideDrawable> {

    public DrawableResourceTarget() {
        // Integer.MIN_VALUE for both sides asks Glide to load at the source's original size rather
        // than a fixed width and height.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public DrawableResourceTarget(int width, int height) {
        super(width, height);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        // Only these two drawable kinds are handled; any other GlideDrawable subclass reaches no
        // callback at all.
        if (resource instanceof GlideBitmapDrawable) {
            onSuccess((GlideBitmapDrawable) resource);
        } else if (resource instanceof GifDrawable) {
            // A GIF is reduced to a still image by wrapping its first frame, with null passed as
            // the Resources argument.
            onSuccess(new GlideBitmapDrawable(null, ((GifDrawable) resource).getFirstFrame()));
        }
    }

    @Override
    public void onLoadCleared(Drawable errorDrawable) {
        // A cleared load is reported through onCancel, so subclasses see clearing and cancelling
        // as one event.
        onCancel(errorDrawable);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        onFailed(errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        onLoadStart(placeholder);
    }

    public abstract void onSuccess(GlideBitmapDrawable resource);

    public abstract void onLoadStart(Drawable placeholder);

    public abstract void onFailed(Drawable errorDrawable);

    public abstract void onCancel(Drawable errorDrawable);
}
