package com.dravilix.base.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.k;
import com.bumptech.glide.request.b.j;

/**
 * Forwards each target callback to one of four abstract hooks, so a subclass handles only the
 * display steps and never the callback signatures.
 */
public abstract class DrawableResourceTarget extends j<k> {

    public DrawableResourceTarget() {
        // Integer.MIN_VALUE for both sides is passed as the target size when none is given.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public DrawableResourceTarget(int width, int height) {
        super(width, height);
    }

    @Override
    public void a(k resource, com.bumptech.glide.request.a.c<? super k> glideAnimation) {
        showResource(resource);
    }

    @Override
    public void b(Drawable errorDrawable) {
        clearImage(errorDrawable);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        showError(errorDrawable);
    }

    @Override
    public void a(Drawable placeholder) {
        showPlaceholder(placeholder);
    }

    public abstract void showResource(k resource);

    public abstract void showPlaceholder(Drawable placeholder);

    public abstract void showError(Drawable errorDrawable);

    public abstract void clearImage(Drawable errorDrawable);
}
