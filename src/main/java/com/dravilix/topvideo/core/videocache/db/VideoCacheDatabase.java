package com.dravilix.topvideo.core.videocache.db;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;
import com.dravilix.base.utils.db.ISQLiteHelperFactory;

/**
 * Builds the helper of video_cache.db with its two tables, the cache mappings and the parse cache.
 */
public class VideoCacheDatabase implements ISQLiteHelperFactory {

    @Override
    public BasicSQLiteHelper createSQLiteHelper(Context context, Object... params) {
        VideoCacheSQLiteHelper helper = new VideoCacheSQLiteHelper(context);
        helper.registerDao(CacheMappingDao.class);
        helper.registerDao(VideoParseDao.class);
        return helper;
    }
}
