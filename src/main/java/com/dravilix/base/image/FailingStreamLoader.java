/*
 * Supplies Glide with a string-keyed stream loader whose fetchers never return data. Each loadData
 * call logs the model and throws an IOException, so any request routed through this loader ends on
 * its error path.
 */
package com.dravilix.base.image;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.dravilix.base.utils.Log;

import java.io.IOException;
import java.io.InputStream;

public class FailingStreamLoader implements StreamModelLoader<String> {

    private static final String TAG = "ImageLoader";

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                Log.d(TAG, "NoStreamModeLoader loadData model=" + model);
                throw new IOException("Forced Glide network failure");
            }

            @Override
            public void cleanup() {

            }

            @Override
            public String getId() {
                // The model string itself is the fetcher id, so requests for the same string share
                // one cache key.
                return model;
            }

            @Override
            public void cancel() {

            }
        };
    }
}
