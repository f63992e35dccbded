/*
 * Builds Glide requests from string uris. load(String) chooses between resource ids, blocked
 * network images and the default path, and load(String, DisplayImageOptions) adds placeholder,
 * error and transformations on top. loadBitmap runs a request to completion on the calling thread.
 * Each instance wraps the RequestManager of one context.
 */
package com.dravilix.base.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dravilix.base.loader.ImageUris;
import com.dravilix.base.utils.Log;

/**
 * Loads images through Glide. {@link #with(Context)} gives a loader bound to the context's
 * lifecycle; {@link #load(String)} returns the Glide request to configure and start with into().
 * "drawable://id" uris ({@link ImageUris}) load the resource; while {@link ImageLoadConfig} blocks
 * images, network images only come from the cache.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private final RequestManager requestManager;

    private ImageLoader(Context context) {
        // Glide.with ties requests to the context, so for an activity or fragment they pause and
        // clear with its lifecycle.
        this.requestManager = Glide.with(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public DrawableTypeRequest<?> load(String uri) {
        if (uri != null && uri.startsWith(ImageUris.SCHEME_DRAWABLE)) {
            return requestManager.load(Integer.valueOf(uri.substring(ImageUris.SCHEME_DRAWABLE.length())));
        }
        // Only uris starting with http, which also covers https, go through FailingStreamLoader;
        // local files and content uris load normally while blocked.
        if (ImageLoadConfig.isImageBlocked() && uri != null && uri.startsWith("http")) {
            return requestManager.using(new FailingStreamLoader()).load(uri);
        }
        return requestManager.load(uri);
    }

    public DrawableTypeRequest<?> load(String uri, DisplayImageOptions options) {
        DrawableTypeRequest<?> request = load(uri);
        if (options != null) {
            // Zero ids and empty transformation arrays are skipped, so Glide's own defaults stay
            // in place.
            if (options.getPlaceholderId() != 0) {
                request.placeholder(options.getPlaceholderId());
            }
            if (options.getErrorId() != 0) {
                request.error(options.getErrorId());
            }
            if (options.getTransformations() != null && options.getTransformations().length > 0) {
                request.transform(options.getTransformations());
            }
        }
        return request;
    }

    /**
     * Loads the bitmap at the given size and waits for it; not on the main thread.
     *
     * @return the bitmap, or null if it could not be loaded.
     */
    public static Bitmap loadBitmap(Context context, String uri, int width, int height) {
        try {
            // get() blocks until the load finishes or fails. Any exception, including one from a
            // bad drawable uri, is logged and turned into null.
            return with(context).load(uri).asBitmap().into(width, height).get();
        } catch (Exception e) {
            Log.e(TAG, "loadBitmap " + uri + " failed: " + e);
            return null;
        }
    }
}
