package com.dravilix.base.image;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.b.d;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.e;
import okhttp3.z;

/**
 * Fetches one URL through the OkHttp call factory; the stream and response stay open until a()
 * closes them.
 */
public class OkHttpStreamFetcher implements c<InputStream> {

    private static final String TAG = "Glide";

    private static final String USER_AGENT_HEADER = "User-Agent";

    private final e.a callFactory;

    private final d glideUrl;

    private InputStream stream;

    private ac response;

    /**
     * Volatile because c() may read the call from another thread while a(Priority) is still
     * running.
     */
    private volatile e call;

    public OkHttpStreamFetcher(e.a client, d url) {
        Log.d("Glide", "OkHttStreamFetcher()");
        this.callFactory = client;
        this.glideUrl = url;
    }

    @Override
    public InputStream a(Priority priority) throws Exception {
        z.a requestBuilder = new z.a().a(glideUrl.b());
        for (Map.Entry<String, String> headerEntry : glideUrl.c().entrySet()) {
            String key = headerEntry.getKey();
            String value = headerEntry.getValue();
            // Only the User-Agent header gets cleaned; every other header is added exactly as
            // given.
            if (!USER_AGENT_HEADER.equals(key)) {
                requestBuilder.b(key, value);
            } else {
                // clean the user agent first; skip it if it is still invalid
                if (StringUtils.containsInvalidChars(value)) {
                    value = StringUtils.removeInvalidChars(value);
                }

                // If cleaning still leaves invalid characters the header is dropped rather than
                // added, so the request proceeds without it.
                if (!StringUtils.containsInvalidChars(value)) {
                    Log.d("Glide", "add user-agent=" + key + " value=" + value);
                    requestBuilder.b(key, value);
                }
            }
        }

        z request = requestBuilder.d();
        call = callFactory.a(request);
        ab okResponse = call.b();
        // The body is kept before the status check so a() can close it even when a non-success
        // code throws below.
        this.response = okResponse.h();

        if (!okResponse.d()) {
            throw new IOException("Request failed with code: " + okResponse.c());
        }

        long contentLength = response.b();

        // The body stream is wrapped with the content length taken from the body.
        stream = com.bumptech.glide.g.b.a(response.d(), contentLength);
        return stream;
    }

    @Override
    public void a() {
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
    public String b() {
        return glideUrl.d();
    }

    @Override
    public void c() {
        // Copied to a local so the null check and cancel act on the same call.
        e local = call;
        if (local != null) {
            local.c();
        }
    }
}
