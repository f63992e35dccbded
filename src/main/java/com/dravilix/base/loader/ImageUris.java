package com.dravilix.base.loader;

/**
 * Image uris that stand for app resources; {@link com.dravilix.base.image.ImageLoader} loads them.
 */
public class ImageUris {

    public static final String SCHEME_DRAWABLE = "drawable://";

    public static String getResourceUri(int resId) {
        return SCHEME_DRAWABLE + resId;
    }
}
