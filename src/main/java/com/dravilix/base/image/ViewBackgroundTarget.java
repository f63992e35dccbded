/*
 * Glide target that paints into a view's background rather than an image drawable; ViewTarget
 * supplies the sizing from the view.
 */
package com.dravilix.base.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Shows the loaded bitmap as the background of a view; placeholder and error drawables go there
 * too.
 */
public class ViewBackgroundTarget extends ViewTarget<View, Bitmap> {

    public ViewBackgroundTarget(View view) {
        super(view);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        // The bitmap is wrapped with the view's resources so the drawable scales for the display
        // density; the animation argument is ignored.
        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), resource));
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // A null placeholder or error drawable leaves the current background untouched.
        if (placeholder != null) {
            view.setBackgroundDrawable(placeholder);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        if (errorDrawable != null) {
            view.setBackgroundDrawable(errorDrawable);
        }
    }
}
