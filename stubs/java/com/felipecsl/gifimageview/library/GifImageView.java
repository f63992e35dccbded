// Stand-in for GifImageView (com.felipecsl.gifimageview, not served): an ImageView that shows GIF bytes and
// animates them on demand, decoded by the platform's ImageDecoder.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

public class GifImageView extends ImageView {
    private static final String TAG = "GifImageView";

    private boolean animating;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBytes(byte[] bytes) {
        Drawable drawable;
        try {
            // ImageDecoder and AnimatedImageDrawable exist only from Android 9 (API 28), while the
            // library decodes the GIF frames with its own decoder.
            drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
        } catch (IOException e) {
            Log.e(TAG, "could not decode gif", e);
            return;
        }
        setImageDrawable(drawable);
        if (animating) {
            start();
        }
    }

    public void start() {
        animating = true;
        if (getDrawable() instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) getDrawable()).start();
        }
    }

    public void stop() {
        animating = false;
        if (getDrawable() instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) getDrawable()).stop();
        }
    }
}
