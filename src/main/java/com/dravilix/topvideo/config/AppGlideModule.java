/*
 * Configures Glide when it builds its singleton: applyOptions places the disk cache under
 * AppPaths.IMAGES_DIR, then registerComponents routes GlideUrl loads through OkHttpUrlLoader.
 */
package com.dravilix.topvideo.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.glide.OkHttpUrlLoader;

import java.io.InputStream;

public class AppGlideModule implements GlideModule {
    private static final String TAG = "Glide";
    /**
     * The cap is 250*1024*1024 = 262,144,000 bytes, and reading IMAGES_DIR here may be what first
     * loads AppPaths.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Log.d(TAG, "AppGlideModule applyOptions()");
        // 设置缓存路径（250M）
        builder.setDiskCache(new DiskLruCacheFactory(AppPaths.IMAGES_DIR,250*1024*1024));
    }

    /**
     * Only GlideUrl models read as InputStream are affected; other model types keep their
     * registered loaders.
     */
    @Override
    public void registerComponents(Context context, Glide registry) {
        Log.d(TAG, "AppGlideModule registerComponents()");
        // 替换默认的ModelLoader
      	registry.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
