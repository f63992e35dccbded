package com.dravilix.base.image;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches one URL through the OkHttp call factory; the stream and response stay open until cleanup()
 * closes them.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {

    private static final String TAG = "Glide";

    private static final String USER_AGENT_HEADER = "User-Agent";

    private final Call.Factory callFactory;

    private final GlideUrl glideUrl;

    private InputStream stream;

    private ResponseBody response;

    /**
     * Volatile because cancel() may read the call from another thread while loadData(Priority) is still
     * running.
     */
    private volatile Call call;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
        Log.d("Glide", "OkHttStreamFetcher()");
        this.callFactory = client;
        this.glideUrl = url;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            String value = headerEntry.getValue();
            // Only the User-Agent header gets cleaned; every other header is added exactly as
            // given.
            if (!USER_AGENT_HEADER.equals(key)) {
                requestBuilder.addHeader(key, value);
            } else {
                // clean the user agent first; skip it if it is still invalid
                if (StringUtils.containsInvalidChars(value)) {
                    value = StringUtils.removeInvalidChars(value);
                }

                // If cleaning still leaves invalid characters the header is dropped rather than
                // added, so the request proceeds without it.
                if (!StringUtils.containsInvalidChars(value)) {
                    Log.d("Glide", "add user-agent=" + key + " value=" + value);
                    requestBuilder.addHeader(key, value);
                }
            }
        }

        Request request = requestBuilder.build();
        call = callFactory.newCall(request);
        Response okResponse = call.execute();
        // The body is kept before the status check so cleanup() can close it even when a non-success
        // code throws below.
        this.response = okResponse.body();

        if (!okResponse.isSuccessful()) {
            throw new IOException("Request failed with code: " + okResponse.code());
        }

        long contentLength = response.contentLength();

        // The body stream is wrapped with the content length taken from the body.
        stream = ContentLengthInputStream.obtain(response.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        // Close errors are ignored so the response below is still closed.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // swallow IOException
        }
        if (response != null) {
            response.close();
        }
    }

    @Override
    public String getId() {
        return glideUrl.getCacheKey();
    }

    @Override
    public void cancel() {
        // Copied to a local so the null check and cancel act on the same call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
}
