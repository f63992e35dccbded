/*
 * OkHttp interceptor that times each call through the rest of the chain and logs the url with
 * either the status code or the IOException.
 */
package com.dravilix.base.net.client;

import com.dravilix.base.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor of the image client: passes each request on unchanged and logs its address, the
 * answer's code and how long it took.
 */
public class ClientOption implements Interceptor {
    private static final String TAG = "ClientOption";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        try {
            // proceed returns once the response headers arrive, so the logged time leaves out
            // reading the body.
            Response response = chain.proceed(request);
            Log.d(TAG, "url=" + request.url() + " code=" + response.code()
                    + " time=" + (System.currentTimeMillis() - start));
            return response;
        } catch (IOException e) {
            Log.w(TAG, "url=" + request.url() + " failed: " + e);
            // Rethrown so callers still see the failure; exceptions other than IOException pass
            // through unlogged.
            throw e;
        }
    }
}
