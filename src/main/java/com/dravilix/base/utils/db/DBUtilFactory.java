package com.dravilix.base.utils.db;

import android.content.Context;

import com.dravilix.base.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class DBUtilFactory {
    private static final String TAG = "DBUtilFactory";

    private static HashMap<String, DBUtil> dbUtilCache = new HashMap<String, DBUtil>();

    public static <T> DBUtil getDBUtil(Context context, Class<? extends ISQLiteHelperFactory> cls, Object... params) {
        // Each param's toString is appended, so params with equal strings share one DBUtil. A null
        // element throws here, outside the try.
        String key = cls.getName();
        if (params != null) {
            for (Object o : params) {
                key += "_" + o.toString();
            }
        }
        DBUtil dbUtil;
        // Locks on the factory class object that guards the shared cache, so the lookup and a
        // build share one lock and no duplicate is built.
        synchronized (DBUtilFactory.class) {
            dbUtil = dbUtilCache.get(key);
            if (dbUtil == null) {
                try {
                    ISQLiteHelperFactory factory = cls.newInstance();
                    BasicSQLiteHelper helper = factory.createSQLiteHelper(context, params);
                    dbUtil = new DBUtil(helper, context);
                    dbUtilCache.put(key, dbUtil);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "getDBUtil: " + e.toString());
                }
            }
        }
        Log.d(TAG, "getDBUtil: " + dbUtil + " cls: " + cls);

        return dbUtil;
    }

    public static void clearAll() {
        // Every cached entry is cleared before the cache is emptied
        synchronized (DBUtilFactory.class) {
            for (Map.Entry<String, DBUtil> entry : dbUtilCache.entrySet()) {
                DBUtil util = entry.getValue();
                util.clearAll();
            }
            dbUtilCache.clear();
        }
    }
}
