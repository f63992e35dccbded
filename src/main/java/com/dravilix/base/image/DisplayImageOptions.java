/*
 * Holds reusable Glide settings built once through Builder and read by ImageLoader.load(String,
 * DisplayImageOptions). A 0 resource id, or a null or empty transformation array, leaves that
 * option unset.
 */
package com.dravilix.base.image;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Options shared by many loads: placeholder and error images and the bitmap transformations.
 */
public class DisplayImageOptions {

    private final int placeholderId;

    private final int errorId;

    private final BitmapTransformation[] transformations;

    private DisplayImageOptions(Builder builder) {
        placeholderId = builder.placeholderId;
        errorId = builder.errorId;
        // The array is stored as given, so options built from one Builder share it, and later
        // edits to it show up in all of them.
        transformations = builder.transformations;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public int getErrorId() {
        return errorId;
    }

    public BitmapTransformation[] getTransformations() {
        return transformations;
    }

    public static class Builder {

        private int placeholderId;

        private int errorId;

        private BitmapTransformation[] transformations;

        public Builder placeholder(int resId) {
            placeholderId = resId;
            return this;
        }

        public Builder error(int resId) {
            errorId = resId;
            return this;
        }

        /**
         * Varargs: a call with no arguments stores an empty array, which ImageLoader ignores; a
         * later call replaces the earlier array.
         */
        public Builder transform(BitmapTransformation... transformations) {
            this.transformations = transformations;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
