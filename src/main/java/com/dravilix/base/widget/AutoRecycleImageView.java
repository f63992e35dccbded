/*
 * An ImageView that clears a bitmap image from itself when it is detached from the window, for
 * images that are not cached elsewhere.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravilix.base.utils.Log;

/**
 * 自动释放图片的ImageView，用于一些不对图片做缓存的需求
 * 调用setImageDrawable或者setImageBitmap
 */
public class AutoRecycleImageView extends ImageView {
    private static final String TAG = "AutoRecycleImageView";
    public AutoRecycleImageView(Context context) {
        super(context);
    }
    
    public AutoRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AutoRecycleImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG,"onDetachedFromWindow");
        // Runs after the superclass detach handling, so the image is cleared on each detach; a
        // view that is attached again shows nothing until a new image is set.
        recycleBitmap();
    }
    
    /** 用于释放ImageView中Bitmap */
    public void recycleBitmap() {
        Drawable d = this.getDrawable();
        // Only bitmap drawables are cleared. d still refers to the old drawable after
        // setImageBitmap(null), so the log line can name the bitmap that was removed.
        if (d instanceof BitmapDrawable) {
            this.setImageBitmap(null);
            Log.d(TAG,"recycle bitmap: " + ((BitmapDrawable)d).getBitmap());
        }
    }
}
