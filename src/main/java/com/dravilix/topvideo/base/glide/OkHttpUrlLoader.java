/*
 * Plugs OkHttp into Glide as the loader that turns a GlideUrl into an InputStream. A Factory made
 * with the public constructor takes one process-wide OkHttpClient, built lazily with custom DNS,
 * an added interceptor and fixed timeouts. Every loader it builds passes that client, with the
 * requested URL, to a new OkHttpStreamFetcher for each request.
 */
package com.dravilix.topvideo.base.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.dravilix.base.image.OkHttpStreamFetcher;
import com.dravilix.base.net.client.ClientOption;
import com.dravilix.base.net.client.ClientOptionFactory;
import com.dravilix.base.utils.Log;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private static final String TAG = "Glide";
    private static final int WRITE_TIMEOUT_SEC = 30;
    private static final int READ_TIMEOUT_SEC = 60;
    private static final int CONNECT_TIMEOUT_SEC = 60;

    /**
     * Loaders built by Factory all receive the same shared client, so connections and the
     * interceptor are common to every image load.
     */
    private final Call.Factory callFactory;

    public OkHttpUrlLoader(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        Log.d(TAG, "AppOkHttpUrlLoader getResourceFetcher()");
        return new OkHttpStreamFetcher(callFactory, model);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private static final String TAG = "Glide";
        /**
         * Volatile so a thread that skips the lock in getInternalClient sees a fully built client;
         * the second null check inside the lock stops two threads from each building one.
         */
        private static volatile Call.Factory sharedClient;
        private Call.Factory callFactory;

        public Factory() {
            this(getInternalClient());
        }

        private Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        private static Call.Factory getInternalClient() {
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    Log.d(TAG, "AppOkHttpUrlLoader.Factory getInternalClient()");
                    if (sharedClient == null) {
                        // The DNS from ClientOptionFactory and the ClientOption interceptor apply
                        // to every image request sent through this client.
                        sharedClient = new OkHttpClient.Builder()
                                .dns(ClientOptionFactory.create())
                                .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
                                .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
                                .writeTimeout(WRITE_TIMEOUT_SEC, TimeUnit.SECONDS)
                                .addInterceptor(new ClientOption())
                                .build();
                    }
                }
            }
            return sharedClient;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            Log.d(TAG, "Factory build");
            return new OkHttpUrlLoader(callFactory);
        }

        @Override
        public void teardown() {
        }
    }
}
