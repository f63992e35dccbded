/*
 * Serves the app's default SharedPreferences through a ContentProvider, so every caller reaches
 * one store via the content resolver. PreferenceWriter collects values in a ContentValues and
 * sends them as one insert. PreferenceReader runs one query per lookup on a URI whose two path
 * segments are the key and a type name, and the read helpers turn the returned one-column cursor
 * into a value or the caller's default. delete clears the whole store. The provider and the client
 * builders share static URI and matcher state, created on first need by onCreate or buildUri.
 */
package com.dravilix.topvideo.utils;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Map;

public class MultiProcessPreferences extends ContentProvider {

    public static final String AUTHORITY = "com.dravilix.topvideo.core.share.provider.MultiProcessPreferences";

    /**
     * Null until initUriMatcher runs; buildUri creates it on demand, so client code works before
     * or without onCreate in this process.
     */
    public static Uri CONTENT_URI;

    private static final String TYPE_COLUMN = "type";

    private static final String KEY_COLUMN = "key";

    private static final String INTEGER_TYPE = "integer";

    private static final String LONG_TYPE = "long";

    private static final String FLOAT_TYPE = "float";

    private static final String BOOLEAN_TYPE = "boolean";

    private static final String STRING_TYPE = "string";

    private static final int MATCH_PREFERENCES = 65536;

    private static UriMatcher uriMatcher;

    private static void initUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each * matches one path segment, so only URIs with exactly two segments, key then type,
        // match; any other shape gets NO_MATCH and the operation throws IllegalArgumentException.
        uriMatcher.addURI(AUTHORITY, "*/" + "*", MATCH_PREFERENCES);
        CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // Built once per process; buildUri may already have built it.
        if (uriMatcher == null) {
            initUriMatcher(getContext());
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/" + "vnd." + AUTHORITY + ".item";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case MATCH_PREFERENCES:
                // The key and type segments are ignored: every key in the default preferences is
                // removed, and the result is 0 whatever was removed.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
                sp.edit().clear().commit();
                return 0;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case MATCH_PREFERENCES:
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
                SharedPreferences.Editor editor = sp.edit();
                // Each entry's class picks the setter and a null value removes the key; any other
                // class, such as Double or Short, throws before the editor is applied, so none of
                // the batch is saved.
                for (Map.Entry<String, Object> entry : values.valueSet()) {
                    Object value = entry.getValue();
                    String key = entry.getKey();
                    if (value == null) {
                        editor.remove(key);
                    } else if (value instanceof String) {
                        editor.putString(key, (String) value);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                    } else {
                        throw new IllegalArgumentException("Unsupported type " + uri);
                    }
                }
                // apply updates memory at once and writes to disk in the background, so insert may
                // return before the write is finished; null is returned instead of a URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                return null;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case MATCH_PREFERENCES:
                // For example, a path of volume/integer reads the int stored under "volume".
                String key = uri.getPathSegments().get(0);
                String type = uri.getPathSegments().get(1);
                // The one column is named after the key; when the key is absent the cursor stays
                // empty, which the read helpers turn into the caller's default.
                MatrixCursor cursor = new MatrixCursor(new String[]{key});
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
                if (sp.contains(key)) {
                    MatrixCursor.RowBuilder rBuilder = cursor.newRow();
                    Object value;
                    if (STRING_TYPE.equals(type)) {
                        value = sp.getString(key, null);
                    } else if (BOOLEAN_TYPE.equals(type)) {
                        // Booleans travel as 1 or 0; readBoolean maps any value above 0 back to
                        // true.
                        value = sp.getBoolean(key, false) ? 1 : 0;
                    } else if (LONG_TYPE.equals(type)) {
                        value = sp.getLong(key, 0L);
                    } else if (INTEGER_TYPE.equals(type)) {
                        value = sp.getInt(key, 0);
                    } else if (FLOAT_TYPE.equals(type)) {
                        value = sp.getFloat(key, 0);
                    } else {
                        // An unknown type name throws only when the key exists; for an absent key
                        // the empty cursor is returned. A known type that doesn't match the stored
                        // value makes SharedPreferences throw ClassCastException.
                        throw new IllegalArgumentException("Unsupported type " + uri);
                    }

                    rBuilder.add(value);
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Writes go through insert instead.
        throw new UnsupportedOperationException();
    }

    /**
     * A null cursor or one with no rows yields defaultValue; the helper always closes a non-null
     * cursor, so callers must not use it afterwards. The other read helpers follow the same
     * pattern.
     */
    private static String readString(Cursor cursor, String defaultValue) {
        String result = defaultValue;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

    private static boolean readBoolean(Cursor cursor, boolean defaultValue) {
        boolean result = defaultValue;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int r = cursor.getInt(0);
                result = r > 0;
            }
            cursor.close();
        }
        return result;
    }

    private static int readInt(Cursor cursor, int defaultValue) {
        int result = defaultValue;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    private static long readLong(Cursor cursor, long defaultValue) {
        long result = defaultValue;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }

    private static float readFloat(Cursor cursor, float defaultValue) {
        float result = defaultValue;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getFloat(0);
            }
            cursor.close();
        }
        return result;
    }

    public static PreferenceWriter createWriter(Context context) {
        return new PreferenceWriter(context);
    }

    public static PreferenceReader createReader(Context context) {
        return new PreferenceReader(context);
    }

    private static final Uri buildUri(Context context, String key, String type) {
        if (CONTENT_URI == null) {
            initUriMatcher(context);
        }
        // appendPath encodes each segment, so a key containing '/' stays one segment and the URI
        // keeps its two-segment shape.
        return CONTENT_URI.buildUpon().appendPath(key).appendPath(type).build();
    }

    /**
     * Each getter is a separate provider query; nothing is cached on this side.
     */
    public static class PreferenceReader {
        private Context context;

        private PreferenceReader(Context context) {
            this.context = context;
        }

        public PreferenceWriter toWriter() {
            return new PreferenceWriter(context);
        }

        public String getString(String key, String defaultValue) {
            return readString(
                    context.getContentResolver().query(buildUri(context, key, STRING_TYPE), null, null, null, null),
                    defaultValue);
        }

        public long getLong(String key, long defaultValue) {
            return readLong(context.getContentResolver().query(buildUri(context, key, LONG_TYPE), null, null, null, null),
                    defaultValue);
        }

        public float getFloat(String key, float defaultValue) {
            return readFloat(context.getContentResolver().query(buildUri(context, key, FLOAT_TYPE), null, null, null, null),
                    defaultValue);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return readBoolean(
                    context.getContentResolver().query(buildUri(context, key, BOOLEAN_TYPE), null, null, null, null),
                    defaultValue);
        }

        public int getInt(String key, int defaultValue) {
            return readInt(context.getContentResolver().query(buildUri(context, key, INTEGER_TYPE), null, null, null,
                    null), defaultValue);
        }

    }

    /**
     * Values pile up in one ContentValues until apply; it is not cleared afterwards, so a later
     * apply sends every earlier value again. A key put twice keeps only its last value.
     */
    public static class PreferenceWriter {
        private ContentValues values;
        Context context;

        private PreferenceWriter(Context context) {
            this.values = new ContentValues();
            this.context = context;
        }

        public void apply() {
            // The two segments only make the URI match; insert takes keys and types from the
            // values, not from the path.
            context.getContentResolver().insert(buildUri(context, "key", "type"), values);
        }

        @SuppressLint("NewApi")
        public void commit() {
            // Same as apply: one insert, and the provider decides how the write reaches disk.
            apply();
        }

        public PreferenceWriter putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public PreferenceWriter putLong(String key, long value) {
            values.put(key, value);
            return this;
        }

        public PreferenceWriter putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        public PreferenceWriter putInt(String key, int value) {
            values.put(key, value);
            return this;
        }

        public PreferenceWriter putFloat(String key, float value) {
            values.put(key, value);
            return this;
        }

        /**
         * Returns nothing, so it ends a chain; the null entry makes insert remove the key.
         */
        public void putNull(String key) {
            values.putNull(key);
        }

        public void clear() {
            // Acts at once and wipes every key in the default preferences, not only those in this
            // writer; values already put here stay pending.
            context.getContentResolver().delete(buildUri(context, "key", "type"), null, null);
        }

    }
}
